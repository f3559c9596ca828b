package com.syrerio.agent.connector.common;

/**
 * Lets a remote client see the services registered in the agent's OSGI framework.
 */
public interface OSGIServiceBridge {

    /**
     * Returns a String[] with the string form of each registered service reference.
     */
    public String[] listOSGIServices();
}
