/*
 * Supplies the serial-to-network daemon to the framework. The init method keeps the contribution
 * and installs the my_binary resource folder, and getExecutable names the client binary inside
 * that folder.
 */
package com.renrinex.BotaFTInterface.impl;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.DaemonService;

import java.net.MalformedURLException;
import java.net.URL;

public class BotaSerialDaemonRTDEService implements DaemonService {

	private DaemonContribution daemonContribution;

	@Override
	public void init(DaemonContribution daemonContribution) {
		this.daemonContribution = daemonContribution;
		try
		{
			// Installs the whole my_binary folder. The executable path below lives inside it.
			daemonContribution.installResource(new URL("file:my_binary/"));
		}
		catch (MalformedURLException e)
		{
			//This will never happen because the string is valid
		}
	}

	@Override
	public URL getExecutable() {
		try
		{
			return new URL("file:my_binary/static_serial2network_client");
		}
		catch (MalformedURLException e)
		{
			return null;
		}
	}

	/**
	 * Returns null until init has been called.
	 */
	public DaemonContribution getDaemon() {
		return daemonContribution;
	}
}
