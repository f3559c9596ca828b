/*
 * Declares the tracing calls the agent uses, and LogMgr hands out one implementation per tracer
 * name.
 */
package com.syrerio.agent.log;

/**
 * Writes the agent's traces.
 */
public interface Tracer {
	/**
	 * Level values for the level argument of trace.
	 */
	int DEBUG_MINOR = 8;
	int DEBUG_NORMAL = 9;
	int DEBUG_MAJOR = 10;

	String getName();

	boolean isTracing();

	void trace(int level, Object classObj, String methodName, String text);

	void trace(int level, Object classObj, String methodName, String text, Object param1);

	void trace(int level, Object classObj, String methodName, String text, Object param1, Object param2);

	void trace(int level, Object classObj, String methodName, String text, Object[] params);

	/**
	 * traceEntry and traceExit bracket a method, with its arguments on entry and its result on
	 * exit.
	 */
	void traceEntry(Object classObj, String methodName);

	void traceEntry(Object classObj, String methodName, Object arg1);

	void traceEntry(Object classObj, String methodName, Object arg1, Object arg2);

	void traceEntry(Object classObj, String methodName, Object[] args);

	void traceExit(Object classObj, String methodName);

	void traceExit(Object classObj, String methodName, Object result);

	/**
	 * Records a throwable caught in the named method.
	 */
	void traceException(Object classObj, String methodName, Throwable e);
}
