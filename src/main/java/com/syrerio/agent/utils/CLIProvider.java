package com.syrerio.agent.utils;

import java.rmi.RemoteException;

/**
 * A service that answers CLI commands. The CLI service hands each command to the provider
 * registered under the command's alias.
 */
public interface CLIProvider {
	String[] handleCLICommand(String cmd, String[] args, String locale) throws RemoteException;

	String[] handleCLIHelp(String locale) throws RemoteException;
}
