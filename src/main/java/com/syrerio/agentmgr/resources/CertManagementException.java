package com.syrerio.agentmgr.resources;

/**
 * A failure in handling the agent's certificates, keys or their passwords.
 */
public class CertManagementException extends Exception {
    public CertManagementException(Throwable cause) {
        super(cause);
    }
}
