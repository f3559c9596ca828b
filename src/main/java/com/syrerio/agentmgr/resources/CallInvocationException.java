package com.syrerio.agentmgr.resources;

import com.syrerio.agentmgr.wsdl.util.AgentMgrCommException;

/**
 * The agent manager answered a call with no usable result.
 */
public class CallInvocationException extends AgentMgrCommException {
    public CallInvocationException(String message) {
        super(message);
    }
}
