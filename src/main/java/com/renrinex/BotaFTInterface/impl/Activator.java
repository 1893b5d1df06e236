/*
 * Sets up the bundle when it starts: it builds one serial daemon service, one installation node
 * service and five program node services, and registers each with the OSGi framework. The
 * installation node service is built from the same daemon service object that is registered as the
 * DaemonService, so both share one daemon. The stop method only prints a message.
 */
package com.renrinex.BotaFTInterface.impl;

import com.renrinex.BotaFTInterface.impl.program.CompensationService;
import com.renrinex.BotaFTInterface.impl.program.HandGuideProgramNodeService;
import com.renrinex.BotaFTInterface.impl.program.InsertionService;
import com.renrinex.BotaFTInterface.impl.program.MoveUntilDetectionService;
import com.renrinex.BotaFTInterface.impl.program.SetWrenchProgramNodeService;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
		// The daemon service is created first because the installation node service constructor
		// takes it.
		BotaSerialDaemonRTDEService botaSerialDaemonRTDEService = new BotaSerialDaemonRTDEService();
		BotaFTInstallationNodeService botaFTInstallationNodeService = new BotaFTInstallationNodeService(botaSerialDaemonRTDEService);
		SetWrenchProgramNodeService setWrenchProgramNodeService = new SetWrenchProgramNodeService();
		HandGuideProgramNodeService handGuideProgramNodeService = new HandGuideProgramNodeService();
		MoveUntilDetectionService moveUntilDetectionService = new MoveUntilDetectionService();
		CompensationService compensationService = new CompensationService();
		InsertionService insertionService = new InsertionService();

		// The null property dictionaries register each service without extra OSGi properties. The
		// five program nodes are all registered under SwingProgramNodeService.
		context.registerService(SwingInstallationNodeService.class, botaFTInstallationNodeService, null);
		context.registerService(DaemonService.class, botaSerialDaemonRTDEService, null);
		context.registerService(SwingProgramNodeService.class, setWrenchProgramNodeService, null);
		context.registerService(SwingProgramNodeService.class, handGuideProgramNodeService, null);
		context.registerService(SwingProgramNodeService.class, moveUntilDetectionService, null);
		context.registerService(SwingProgramNodeService.class, compensationService, null);
		context.registerService(SwingProgramNodeService.class, insertionService, null);
	}


	/**
	 * OSGi unregisters a bundle's services when the bundle stops, so nothing is undone here.
	 */
	public void stop(BundleContext context) throws Exception {
		System.out.println("BOTA FT interface unregistered");
	}

}
