package com.syrerio.agentmgr.wsdl.util;

import com.syrerio.agentmgr.resources.AgentManagerException;

/**
 * A failure in the communication with the agent manager.
 */
public class AgentMgrCommException extends AgentManagerException {
    public AgentMgrCommException(String message) {
        super(message);
    }

    public AgentMgrCommException(Throwable cause) {
        super(cause);
    }
}
