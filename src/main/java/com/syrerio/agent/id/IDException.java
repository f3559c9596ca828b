package com.syrerio.agent.id;

/**
 * Thrown when a unique ID cannot be read or made; the cause is kept.
 */
public class IDException extends Exception {

	public IDException(String message, Throwable cause) {
		super(message, cause);
	}
}
