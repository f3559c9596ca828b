package com.syrerio.agent.connector.common;

import java.rmi.RemoteException;

/**
 * Hands a typed command to the CLI provider registered under the service's alias.
 */
public interface CLIService {

    /**
     * @param service - Alias of the service that handles the command.
     * @param cmd - The CLI command.
     * @param args - The command's arguments.
     * @param locale - The locale for the response.
     * @return String [] - The lines of the response.
     */
    public String[] handleCLIRequest( String service, String cmd, String[] args, String locale )
            throws RemoteException;
}
