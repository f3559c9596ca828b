package com.syrerio.agent.connector.common;

/**
 * The agent's connector, which makes its OSGI services reachable from other processes.
 */
public interface ConnectorService {

    /**
     * Is the connector alive
     */
    public boolean isAlive();
}
