package com.syrerio.agent.utils;

import java.rmi.RemoteException;

/**
 * A service that answers CLI commands. It is found by the alias it is registered with
 * (see OSGIUtils.registerService).
 */
public interface CLIProvider {
	public String[] handleCLICommand(String cmd, String[] args, String locale) throws RemoteException;

	public String[] handleCLIHelp(String locale) throws RemoteException;
}
