/*
 * Builds the installation screen for the sensor interface. It returns a fixed title, leaves the
 * contribution configuration at its defaults, and picks a view style from the robot software's
 * major version. Each installation node it creates gets the daemon service that was passed to the
 * constructor, so the node can reach the serial daemon.
 */
package com.renrinex.BotaFTInterface.impl;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class BotaFTInstallationNodeService implements SwingInstallationNodeService<BotaFTInstallationNodeContribution, BotaFTInstallationNodeView> {

	/**
	 * This is the same instance the Activator registers as the DaemonService.
	 */
	private final BotaSerialDaemonRTDEService daemonRTDEService;

	public BotaFTInstallationNodeService(BotaSerialDaemonRTDEService daemonRTDEService) {
		this.daemonRTDEService = daemonRTDEService;
	}

	@Override
	public String getTitle(Locale locale) {
		return "BOTA F/T Interface";
	}

	@Override
	public void configureContribution(ContributionConfiguration configuration) {

	}

	@Override
	public BotaFTInstallationNodeView createView(ViewAPIProvider apiProvider) {
		SystemAPI systemAPI = apiProvider.getSystemAPI();
		Style style;
		// A major version of 5 or higher selects V5Style, for example 5.x. Anything lower, such as
		// 3.x, selects V3Style.
		if (systemAPI.getSoftwareVersion().getMajorVersion() >= 5) {
			style = new V5Style();
		} else {
			style = new V3Style();
		}

		return new BotaFTInstallationNodeView(apiProvider, style);
	}

	@Override
	public BotaFTInstallationNodeContribution createInstallationNode(InstallationAPIProvider apiProvider,
																	 BotaFTInstallationNodeView view,
																	 DataModel model,
																	 CreationContext context) {
		// The stored daemon service is passed on so the installation node can control the daemon.
		return new BotaFTInstallationNodeContribution(apiProvider, view, model, daemonRTDEService, context);
	}

}
