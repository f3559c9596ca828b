package com.syrerio.agentmgr.resources;

import java.io.Serializable;

/**
 * A way to reach the agent: its protocol, its port and the authentication it asks for.
 */
public class AgentAccessPoint implements Serializable {
    /** Web services over plain sockets. */
    public static final String PROTOCOL_SOAP = "SOAP";
    /** Web services over SSL. */
    public static final String PROTOCOL_SSL = "SSL";

    private boolean active;
    private String protocol;
    private int contactPort;
    private boolean clientAuth;
    private boolean serverAuth;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public int getContactPort() {
        return contactPort;
    }

    public void setContactPort(int contactPort) {
        this.contactPort = contactPort;
    }

    public boolean isClientAuth() {
        return clientAuth;
    }

    public void setClientAuth(boolean clientAuth) {
        this.clientAuth = clientAuth;
    }

    public boolean isServerAuth() {
        return serverAuth;
    }

    public void setServerAuth(boolean serverAuth) {
        this.serverAuth = serverAuth;
    }
}
