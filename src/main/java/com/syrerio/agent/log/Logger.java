/*
 * Declares the message logging the agent uses, and LogMgr hands out one implementation per logger
 * name.
 */
package com.syrerio.agent.log;

/**
 * Writes the agent's messages. Level codes: 1 information, 2 warning, 3 error.
 */
public interface Logger {
	String getName();

	boolean isLogging();

	boolean setMessageFile(String messageFileLocation, String messageFilename);

	/**
	 * The overloads differ only in how many parameters go with the key: none, one, two or an
	 * array.
	 */
	void log(int level, Object loggingClass, String loggingMethod, String key);

	void log(int level, Object loggingClass, String loggingMethod, String key, Object param1);

	void log(int level, Object loggingClass, String loggingMethod, String key, Object param1, Object param2);

	void log(int level, Object loggingClass, String loggingMethod, String key, Object[] params);

	/**
	 * The two logException overloads take the same arguments in a different order.
	 */
	void logException(Object loggingClass, String loggingMethod, int level, Throwable e);

	void logException(int level, Object loggingClass, String loggingMethod, Throwable e);

	void logException(int level, Object loggingClass, String loggingMethod, String key, Object[] params, Throwable e);
}
