package com.syrerio.agent.controller;

/**
 * Stops or restarts the endpoint.
 */
public interface ControllerService {
	public void restartEndpoint();

	public void stopEndpoint();
}
