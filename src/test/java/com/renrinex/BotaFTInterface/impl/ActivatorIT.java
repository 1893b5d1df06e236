/*
 * Starts an OSGi framework through PolyScopeHost with the packaged jar and checks what the bundle
 * registers. It expects one installation node service, five program node services with the
 * expected ids, and a daemon service with a fixed executable and resource. It then builds a full
 * program script through the host, which shows that the embedded libraries load and that every
 * node writes its script. The jar must already exist at target/BotaFTInterface-1.0.jar, so this
 * test runs after packaging.
 */
package com.renrinex.BotaFTInterface.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

import standin.host.PolyScopeHost;

/**
 * The packaged bundle, loaded by Felix as PolyScope loads it.
 */
public class ActivatorIT {

	@Test
	public void theBundleRegistersTheInstallationNodeTheDaemonAndFiveProgramNodes() throws Exception {
		// A new file path for each run keeps an earlier saved installation from being loaded.
		System.setProperty("standin.installation", new File(System.getProperty("java.io.tmpdir"), "it-" + System.nanoTime()).getPath());
		Framework framework = PolyScopeHost.startFramework(new File("target/BotaFTInterface-1.0.jar"));
		try {
			BundleContext context = framework.getBundleContext();
			// Index 0 is the system bundle, so index 1 is taken as the project bundle.
			assertEquals(Bundle.ACTIVE, context.getBundles()[1].getState());
			assertEquals(1, context.getServiceReferences(SwingInstallationNodeService.class, null).size());
			List<String> ids = new ArrayList<String>();
			for (ServiceReference<SwingProgramNodeService> reference : context.getServiceReferences(SwingProgramNodeService.class, null)) {
				ids.add(context.getService(reference).getId());
			}
			// The size check together with containsAll pins the exact set of five ids, so an extra
			// or duplicate node fails.
			assertEquals(5, ids.size());
			assertTrue(ids.containsAll(java.util.Arrays.asList("botaOffsetNode", "botaHandGuideNode",
					"botaMoveUntilDetectionNode", "botaCompensateNode", "botaInsertionNode")));

			DaemonService daemonService = context.getService(context.getServiceReference(DaemonService.class));
			assertEquals("file:my_binary/static_serial2network_client", daemonService.getExecutable().toString());
			final List<String> installed = new ArrayList<String>();
			// This contribution only records resource URLs, so init can be checked without
			// starting any process.
			daemonService.init(new DaemonContribution() {
				@Override
				public void installResource(URL url) {
					installed.add(url.toString());
				}

				@Override
				public void start() {
				}

				@Override
				public void stop() {
				}

				@Override
				public State getState() {
					return State.STOPPED;
				}
			});
			assertEquals("[file:my_binary/]", installed.toString());

			// The embedded libraries load: the installation node builds its XML-RPC and RTDE
			// clients, and every node writes its script.
			String script = new PolyScopeHost(context).programScript();
			assertTrue(script.contains("bota_insertion(False,2.000000,\"Z_MINUS\""));
		} finally {
			// Stopped in finally, so a failed assertion does not leave the framework running. The
			// wait is capped at 5 seconds.
			framework.stop();
			framework.waitForStop(5000);
		}
	}
}
