// Stand-in for PolyScope's daemon handling (DaemonContribution): runs the URCap's daemon
// executable as a child process of this JVM.
package standin.host;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.DaemonService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.osgi.framework.Bundle;

/**
 * Runs the executable named by {@link DaemonService#getExecutable()} (a path relative to the
 * bundle). It is taken from the bundle when the bundle holds that entry (copied out and made
 * executable), else from the folder named by system property {@code standin.daemonRoot} (default
 * {@code stubs}). Its output goes to this JVM's output.
 */
public class HostDaemonContribution implements DaemonContribution {

	private final DaemonService service;
	private final Bundle bundle;
	private Process process; // null before start() and after stop()
	private boolean startFailed;

	public HostDaemonContribution(DaemonService service, Bundle bundle) {
		this.service = service;
		this.bundle = bundle;
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				stop();
			}
		}, "daemon stand-in shutdown"));
	}

	/** Nothing to copy: start() takes the executable from the bundle or from standin.daemonRoot. */
	@Override
	public void installResource(URL url) {
	}

	@Override
	public synchronized void start() {
		if (process != null && process.isAlive()) {
			return;
		}
		startFailed = false;
		try {
			process = new ProcessBuilder(executable().getAbsolutePath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			// start() returns once the child has said it is up, its first line of output, or has
			// ended; the rest of its output is passed through.
			final BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = output.readLine();
			if (line == null) {
				process.waitFor();
			} else {
				System.out.println(line);
				Thread passThrough = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							for (String next; (next = output.readLine()) != null;) {
								System.out.println(next);
							}
						} catch (IOException ended) {
						}
					}
				}, "daemon output");
				passThrough.setDaemon(true);
				passThrough.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
			process = null;
			startFailed = true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public synchronized void stop() {
		startFailed = false;
		if (process == null) {
			return;
		}
		process.destroy();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		process = null;
	}

	@Override
	public synchronized State getState() {
		if (process == null) {
			return startFailed ? State.ERROR : State.STOPPED;
		}
		return process.isAlive() ? State.RUNNING : State.ERROR;
	}

	private File executable() throws IOException {
		String path = service.getExecutable().getPath();
		URL entry = bundle.getEntry(path);
		if (entry == null) {
			return new File(System.getProperty("standin.daemonRoot", "stubs"), path);
		}
		File file = new File(Files.createTempDirectory("standin-daemon").toFile(), new File(path).getName());
		try (InputStream in = entry.openStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		file.setExecutable(true);
		return file;
	}
}
