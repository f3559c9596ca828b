package com.syrerio.agentmgr.client;

import com.syrerio.agentmgr.resources.AgentManagerException;

/**
 * The agent manager to report to is not configured (Config.Server.Host, Config.URI,
 * Config.Server.Port).
 */
public class NotRegisteredException extends AgentManagerException {
    public NotRegisteredException() {
        super("The agent manager is not configured");
    }
}
