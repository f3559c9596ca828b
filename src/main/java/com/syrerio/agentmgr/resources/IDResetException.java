package com.syrerio.agentmgr.resources;

/**
 * The agent manager has reset the ID of this agent.
 */
public class IDResetException extends AgentManagerException {
    public IDResetException(String message) {
        super(message);
    }
}
