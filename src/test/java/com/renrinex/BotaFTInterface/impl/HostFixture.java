package com.renrinex.BotaFTInterface.impl;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.osgi.framework.launch.Framework;

import standin.host.PolyScopeHost;

/**
 * Joins the project as PolyScope does: the Activator registers its services in a Felix framework,
 * and the host stand-in builds the installation node and one node of each program node service
 * from that registry.
 */
public class HostFixture {

	public final Framework framework;
	public final PolyScopeHost host;

	public HostFixture() throws Exception {
		this(new File(System.getProperty("java.io.tmpdir"), "installation-" + System.nanoTime() + ".properties"));
	}

	/** The installation is loaded from the file when it exists, and saved to it. */
	public HostFixture(File installation) throws Exception {
		System.setProperty("standin.installation", installation.getPath());
		framework = PolyScopeHost.startFramework(null);
		new Activator().start(framework.getBundleContext());
		host = new PolyScopeHost(framework.getBundleContext());
		// The new installation node stops the daemon from a thread of its own; let it finish first.
		Thread.sleep(300);
	}

	public BotaFTInstallationNodeContribution installation() {
		return (BotaFTInstallationNodeContribution) host.getInstallationContribution();
	}

	@SuppressWarnings("unchecked")
	public <T> T programNode(Class<T> type) {
		for (Object contribution : host.getProgramContributions()) {
			if (type.isInstance(contribution)) {
				return (T) contribution;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Types the text into the keypad opened last and presses OK: the message shown, or null when taken. */
	public String keypad(String text) {
		return host.getKeyboardInputFactory().getLastKeypad().enter(text);
	}

	public JPanel programPanel(Class<?> type) {
		return host.getProgramPanels().get(host.getProgramContributions().indexOf(programNode(type)));
	}

	public void close() throws Exception {
		host.getDaemonContribution().stop();
		framework.stop();
		framework.waitForStop(5000);
	}

	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	public static <T extends Component> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	public static JLabel label(Container container, String prefix) {
		for (JLabel label : all(container, JLabel.class)) {
			if (label.getText() != null && label.getText().startsWith(prefix)) {
				return label;
			}
		}
		throw new AssertionError("no label " + prefix);
	}

	public static AbstractButton button(Container container, String text) {
		for (AbstractButton button : all(container, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The input field that follows the label with the given text, the n-th such label counting from 0. */
	public static JTextField field(Container container, String labelText, int n) {
		for (JLabel label : all(container, JLabel.class)) {
			if (labelText.equals(label.getText()) && n-- == 0) {
				Container row = label.getParent();
				for (int i = 0; i < row.getComponentCount() - 1; i++) {
					if (row.getComponent(i) == label && row.getComponent(i + 1) instanceof JTextField) {
						return (JTextField) row.getComponent(i + 1);
					}
				}
				n++;
			}
		}
		throw new AssertionError("no field " + labelText);
	}

	/** A press on the component, as the project's own mouse listeners see it. */
	public static void press(Component component) {
		MouseEvent event = new MouseEvent(component, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false);
		for (MouseListener listener : component.getMouseListeners()) {
			if (listener.getClass().getName().startsWith("com.renrinex")) {
				listener.mousePressed(event);
			}
		}
	}
}
