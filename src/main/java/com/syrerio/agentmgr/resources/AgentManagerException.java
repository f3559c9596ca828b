package com.syrerio.agentmgr.resources;

/**
 * A failure reported by, or in reaching, the agent manager.
 */
public class AgentManagerException extends Exception {
    public AgentManagerException() {
        super();
    }

    public AgentManagerException(String message) {
        super(message);
    }

    public AgentManagerException(Throwable cause) {
        super(cause);
    }
}
