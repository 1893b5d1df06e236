// Stand-in for PolyScope, the host program that loads URCaps: starts an OSGi framework with the
// URCap bundle, builds its installation node and one node of each program node service from the
// services the bundle registers, and shows them in tabs.
package standin.host;

import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.program.structure.TreeNode;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

import standin.controller.RtdeServerStandIn;
import standin.host.HostAPIs.HostInstallationAPIProvider;
import standin.host.HostAPIs.HostProgramAPIProvider;
import standin.host.HostAPIs.HostSystemAPI;
import standin.host.HostAPIs.HostUserInterfaceAPI;
import standin.host.HostAPIs.HostViewAPIProvider;
import standin.host.HostAPIs.InstallationConfiguration;
import standin.host.HostAPIs.InstallationCreation;
import standin.host.HostAPIs.ProgramConfiguration;
import standin.host.HostAPIs.ProgramCreation;
import standin.host.HostAPIs.Provider;

/**
 * Settings (system properties): standin.bundle (the URCap jar, default
 * target/BotaFTInterface-1.0.jar), standin.installation (the saved installation, default
 * standin-installation.properties), standin.version (software major version, default 5),
 * standin.daemonRoot (where the daemon executable is found when the bundle lacks it, default
 * stubs), standin.wrench (the wrench the controller stand-in streams).
 */
public class PolyScopeHost {

	private final SystemAPI systemAPI = new HostSystemAPI();
	private final KeypadFactory keyboardInputFactory = new KeypadFactory();
	private final HostUserInterfaceAPI userInterfaceAPI = new HostUserInterfaceAPI(keyboardInputFactory);
	private final HostViewAPIProvider viewAPIProvider = new HostViewAPIProvider(systemAPI, userInterfaceAPI);
	private final HostFunctionModel functionModel = new HostFunctionModel();
	private final HostProgramNodeFactory programNodeFactory = new HostProgramNodeFactory();
	private final HostDaemonContribution daemonContribution;
	private final File installationFile;
	private final MemoryDataModel installationModel;

	private String installationTitle;
	private InstallationNodeContribution installationContribution;
	private final JPanel installationPanel = new JPanel();
	private final List<ProgramNodeContribution> programContributions = new ArrayList<ProgramNodeContribution>();
	private final List<JPanel> programPanels = new ArrayList<JPanel>();
	private final List<String> programTitles = new ArrayList<String>();
	private final List<TreeNode> programTreeRoots = new ArrayList<TreeNode>();

	public static void main(String[] args) throws IOException {
		new RtdeServerStandIn(RtdeServerStandIn.DEFAULT_PORT, RtdeServerStandIn.wrenchFromSetting()).start();
		Framework framework = startFramework(new File(System.getProperty("standin.bundle", "target/BotaFTInterface-1.0.jar")));
		new PolyScopeHost(framework.getBundleContext()).showWindow();
	}

	/**
	 * Starts Apache Felix with a fresh storage folder, the system bundle exporting every
	 * com.ur.urcap.api package of the stand-in (version 1.0.0), and installs and starts bundleJar
	 * unless it is null.
	 */
	public static Framework startFramework(File bundleJar) {
		try {
			Map<String, String> config = new HashMap<String, String>();
			config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("standin-felix").toString());
			config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
			config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, apiPackages());
			Framework framework = new FrameworkFactory().newFramework(config);
			framework.start();
			if (bundleJar != null) {
				framework.getBundleContext().installBundle(bundleJar.toURI().toString()).start();
			}
			return framework;
		} catch (Exception e) {
			throw new IllegalStateException("Could not start the OSGi framework", e);
		}
	}

	/** The packages of the API stand-in, found in the jar or folder its classes come from. */
	private static String apiPackages() throws Exception {
		File source = new File(DaemonService.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<String> classFiles = new ArrayList<String>();
		if (source.isDirectory()) {
			try (Stream<Path> files = Files.walk(source.toPath())) {
				for (Path file : (Iterable<Path>) files::iterator) {
					classFiles.add(source.toPath().relativize(file).toString().replace(File.separatorChar, '/'));
				}
			}
		} else {
			try (JarFile jar = new JarFile(source)) {
				for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
					classFiles.add(entries.nextElement().getName());
				}
			}
		}
		Set<String> packages = new TreeSet<String>();
		for (String name : classFiles) {
			if (name.startsWith("com/ur/urcap/api/") && name.endsWith(".class")) {
				packages.add(name.substring(0, name.lastIndexOf('/')).replace('/', '.') + ";version=1.0.0");
			}
		}
		StringBuilder list = new StringBuilder();
		for (String p : packages) {
			list.append(list.length() == 0 ? "" : ",").append(p);
		}
		return list.toString();
	}

	/**
	 * Builds the installation node and one node of each program node service (in registration
	 * order) from the services registered in context, and starts the daemon service's side.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public PolyScopeHost(BundleContext context) {
		// Construction fails without a registered DaemonService, and likewise without a
		// SwingInstallationNodeService or any SwingProgramNodeService further on. PolyScope also
		// loads URCaps that offer only some of these contributions.
		ServiceReference<DaemonService> daemonReference = context.getServiceReference(DaemonService.class);
		DaemonService daemonService = context.getService(daemonReference);
		daemonContribution = new HostDaemonContribution(daemonService, daemonReference.getBundle());
		daemonService.init(daemonContribution);

		installationFile = new File(System.getProperty("standin.installation", "standin-installation.properties"));
		final boolean load = installationFile.exists();
		try {
			installationModel = load ? MemoryDataModel.load(installationFile) : new MemoryDataModel();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

		final SwingInstallationNodeService installationService = context.getService(context.getServiceReference(SwingInstallationNodeService.class));
		final List<SwingProgramNodeService> programServices = new ArrayList<SwingProgramNodeService>();
		try {
			List<ServiceReference<SwingProgramNodeService>> references = new ArrayList<ServiceReference<SwingProgramNodeService>>(
					context.getServiceReferences(SwingProgramNodeService.class, null));
			Collections.sort(references, new Comparator<ServiceReference<?>>() {
				@Override
				public int compare(ServiceReference<?> a, ServiceReference<?> b) {
					return Long.compare((Long) a.getProperty(Constants.SERVICE_ID), (Long) b.getProperty(Constants.SERVICE_ID));
				}
			});
			for (ServiceReference<SwingProgramNodeService> reference : references) {
				programServices.add(context.getService(reference));
			}
		} catch (org.osgi.framework.InvalidSyntaxException e) {
			throw new IllegalStateException(e);
		}

		onEdt(new Runnable() {
			@Override
			public void run() {
				installationTitle = installationService.getTitle(Locale.getDefault());
				installationService.configureContribution(new InstallationConfiguration());
				SwingInstallationNodeView view = installationService.createView(viewAPIProvider);
				installationContribution = installationService.createInstallationNode(
						new HostInstallationAPIProvider(systemAPI, userInterfaceAPI, functionModel), view, installationModel,
						new InstallationCreation(load ? InstallationCreation.NodeCreationType.LOAD : InstallationCreation.NodeCreationType.NEW));
				view.buildUI(installationPanel, installationContribution);

				// Program nodes are built once at startup, one per service, always as NEW.
				// PolyScope builds them when the user inserts them, as many times as wanted.
				for (SwingProgramNodeService service : programServices) {
					HostTreeNode root = new HostTreeNode(null);
					service.configureContribution(new ProgramConfiguration());
					SwingProgramNodeView programView = service.createView(viewAPIProvider);
					// Each program node gets a fresh in-memory data model that is neither saved
					// nor loaded, so its settings are lost on restart. PolyScope keeps program
					// node data with the program.
					ProgramNodeContribution contribution = service.createNode(
							new HostProgramAPIProvider(systemAPI, userInterfaceAPI, new HostProgramModel(programNodeFactory, root)),
							programView, new MemoryDataModel(), new ProgramCreation(ProgramCreation.NodeCreationType.NEW));
					JPanel panel = new JPanel();
					programView.buildUI(panel, new Provider<ProgramNodeContribution>(contribution));
					programTitles.add(service.getTitle(Locale.getDefault()));
					programContributions.add(contribution);
					programPanels.add(panel);
					programTreeRoots.add(root);
				}
			}
		});
	}

	public InstallationNodeContribution getInstallationContribution() {
		return installationContribution;
	}

	public JPanel getInstallationPanel() {
		return installationPanel;
	}

	public List<ProgramNodeContribution> getProgramContributions() {
		return Collections.unmodifiableList(programContributions);
	}

	public List<JPanel> getProgramPanels() {
		return Collections.unmodifiableList(programPanels);
	}

	public HostDaemonContribution getDaemonContribution() {
		return daemonContribution;
	}

	public HostFunctionModel getFunctionModel() {
		return functionModel;
	}

	public MemoryDataModel getInstallationModel() {
		return installationModel;
	}

	public KeypadFactory getKeyboardInputFactory() {
		return keyboardInputFactory;
	}

	/** The tree node of program node i, whose children the node added. */
	public TreeNode getProgramTreeRoot(int i) {
		return programTreeRoots.get(i);
	}

	/** The installation's script, then each program node's in tab order. */
	public String programScript() {
		StringBuilder script = new StringBuilder();
		HostScriptWriter writer = new HostScriptWriter(null);
		installationContribution.generateScript(writer);
		script.append(writer);
		for (int i = 0; i < programContributions.size(); i++) {
			writer = new HostScriptWriter(programTreeRoots.get(i));
			programContributions.get(i).generateScript(writer);
			script.append(writer);
		}
		return script.toString();
	}

	/** Saves the installation's data model to the file named by standin.installation. */
	public void saveInstallation() {
		try {
			installationModel.save(installationFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.out.println("Installation saved to " + installationFile.getAbsolutePath());
	}

	/**
	 * Shows the window: the installation tab (opened at once), a tab per program node and a
	 * "Program script" button. Changing tabs closes the view left and opens the one selected.
	 * Closing the window saves the installation and exits.
	 */
	public JFrame showWindow() {
		final JFrame[] frame = new JFrame[1];
		onEdt(new Runnable() {
			@Override
			public void run() {
				final JTabbedPane tabs = new JTabbedPane();
				tabs.addTab(installationTitle, new JScrollPane(installationPanel));
				for (int i = 0; i < programPanels.size(); i++) {
					tabs.addTab(programTitles.get(i), new JScrollPane(programPanels.get(i)));
				}
				tabs.addChangeListener(new ChangeListener() {
					private int open = 0;

					@Override
					public void stateChanged(ChangeEvent e) {
						int selected = tabs.getSelectedIndex();
						if (selected != open) {
							setViewOpen(open, false);
							open = selected;
							setViewOpen(open, true);
						}
					}
				});

				JButton scriptButton = new JButton("Program script");
				scriptButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						System.out.println(programScript());
					}
				});
				JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				buttons.add(scriptButton);

				JFrame window = new JFrame("PolyScope stand-in");
				window.add(tabs, BorderLayout.CENTER);
				window.add(buttons, BorderLayout.SOUTH);
				window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				window.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						saveInstallation();
						System.exit(0);
					}
				});
				window.setSize(1280, 800);
				window.setVisible(true);
				installationContribution.openView();
				frame[0] = window;
			}
		});
		return frame[0];
	}

	/** Tab 0 is the installation, tab i the program node i - 1. */
	private void setViewOpen(int tab, boolean open) {
		if (tab == 0) {
			if (open) {
				installationContribution.openView();
			} else {
				installationContribution.closeView();
			}
		} else if (open) {
			programContributions.get(tab - 1).openView();
		} else {
			programContributions.get(tab - 1).closeView();
		}
	}

	/** Runs work on the Swing event thread and waits for it. */
	static void onEdt(Runnable work) {
		if (EventQueue.isDispatchThread()) {
			work.run();
			return;
		}
		try {
			EventQueue.invokeAndWait(work);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new IllegalStateException(cause);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}
}
