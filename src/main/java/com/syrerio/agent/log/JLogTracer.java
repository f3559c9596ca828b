package com.syrerio.agent.log;

import com.ibm.log.CorporateLevelLogger;
import com.ibm.log.Level;
import com.syrerio.agent.configurator.ConfigurationService;

/**
 * This class wraps a JLog CorporateLevelLogger with the Tracer interface.
 * 
 *
 */
public class JLogTracer implements Tracer {
	private static final String COPYRIGHT =
	    "\n\nLicensed Materials - Property of IBM\n(C)Copyright IBM Corporation 2004.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	/**
	 * Every trace call checks isLoggable for its own level, so the Tracer level codes 8 to 10
	 * control what is written.
	 */
	private CorporateLevelLogger tracer;

	/**
	 * Wraps the given JLog logger.
	 */
	protected JLogTracer(CorporateLevelLogger jlogLogger) {
		this.tracer = jlogLogger;
	}

	/**
	 * Get the name of this Tracer.
	 * 
	 * @return The Tracer's name
	 */
	public String getName()
	{
		return tracer.getName();
	}

	/**
	 * Indicates if this Tracer is actually writing to anything.
	 * 
	 * @return <code>true</code> if the Tracer is writing to a file or console
	 */
	public boolean isTracing()
	{
		// Reports only whether the wrapped logger writes at all. Each trace call still checks its
		// own level, so true does not mean every level is written.
		return tracer.isLogging();
	}

	/**
	 * Write out a trace message, but only if the specified level is enabled in
	 * the current Tracer.
	 * 
	 * @param level The level of message to trace, which can be one of:
	 *              Tracer.DEBUG_MINOR, Tracer.DEBUG_NORMAL, Tracer.DEBUG_MAJOR
	 * @param classObj The class making the request to trace, used to include the
	 *             name of the class that requested a message to be traced
	 * @param methodName The method making the request to trace, used to include
	 *             the name of the method which requested a message to be traced
	 * @param text The message to trace
	 */
	public void trace(int level, Object classObj, String methodName, String text)
	{
		// DEBUG_MINOR, DEBUG_NORMAL and DEBUG_MAJOR are mapped by getLevel below. Any other code is
		// traced at DEBUG_MAX.
		Level l = getLevel(level);
		if (tracer.isLoggable(l))
			tracer.text(l, classObj, methodName, text);
	}

	/**
	 * Write out a trace message, but only if the specified level is enabled in
	 * the current Tracer.
	 * 
	 * @param level The level of message to trace, which can be one of:
	 *          Tracer.DEBUG_MINOR, Tracer.DEBUG_NORMAL, Tracer.DEBUG_MAJOR
	 * @param classObj The class making the request to trace, used to include the
	 *          name of the class that requested trace
	 * @param methodName The method making the request to trace, used to include
	 *          the name of the method which requested a message to be traced
	 * @param text The base text message to write into the trace
	 * @param param1 The first parameter to write as part of the given text Message
	 */
	public void trace(int level, Object classObj, String methodName, String text, Object param1)
	{
		Level l = getLevel(level);
		if (tracer.isLoggable(l))
			tracer.text(l, classObj, methodName, text, param1);
	}

	/**
	 * Write out a trace message, but only if the specified level is enabled in
	 * the current Tracer.
	 * 
	 * @param level The level of message to trace, which can be one of:
	 *          Tracer.DEBUG_MINOR, Tracer.DEBUG_NORMAL, Tracer.DEBUG_MAJOR
	 * @param classObj The class making the request to trace, used to include the
	 *          name of the class that requested a message to be traced
	 * @param methodName The method making the request to trace, used to include
	 *          the name of the method which requested a message to be traced
	 * @param text The base text message to write into the trace
	 * @param param1 The first parameter to write as part of the given text Message
	 * @param param2 The second parameter to write as part of the given text Message
	 */
	public void trace(int level,
	                  Object classObj,
	                  String methodName,
	                  String text,
	                  Object param1,
	                  Object param2)
	{
		Level l = getLevel(level);
		if (tracer.isLoggable(l))
			tracer.text(l, classObj, methodName, text, param1, param2);
	}

	/**
	 * Write out a trace message, but only if the specified level is enabled in
	 * the current Tracer.
	 * 
	 * @param level The level of message to trace, which can be one of:
	 *          Tracer.DEBUG_MINOR, Tracer.DEBUG_NORMAL, Tracer.DEBUG_MAJOR
	 * @param classObj The class making the request to trace, used to include the
	 *          name of the class that requested a message to be traced
	 * @param methodName The method making the request to trace, used to include
	 *          the name of the method which requested a message to be traced
	 * @param text The base text message to write into the trace
	 * @param params <code>Object</code> array of data to write as parameters to
	 *          the given text message
	 */
	public void trace(int level, Object classObj, String methodName, String text, Object[] params)
	{
		Level l = getLevel(level);
		if (tracer.isLoggable(l))
			tracer.text(l, classObj, methodName, text, params);
	}

	/**
	 * Log the entry to a method using a fully type-safe argument list.
	 * 
	 * @param classObj The source object making the request to trace
	 * @param methodName The name of the method making the request to trace
	 */
	public void traceEntry(Object classObj, String methodName)
	{
		// Entry and exit traces always use DEBUG_MAX, whatever level the caller uses for its other
		// traces.
		if (tracer.isLoggable(Level.DEBUG_MAX))
			tracer.entry(Level.DEBUG_MAX, classObj, methodName);
	}

	/**
	 * Log the entry to a method using a fully type-safe argument list.
	 * 
	 * @param classObj The source object making the request to trace
	 * @param methodName The name of the method making the request to trace
	 * @param arg1 The first argument to include in the entry trace
	 */
	public void traceEntry(Object classObj, String methodName, Object arg1)
	{
		if (tracer.isLoggable(Level.DEBUG_MAX))
			tracer.entry(Level.DEBUG_MAX, classObj, methodName, arg1);
	}

	/**
	 * Log the entry to a method using a fully type-safe argument list.
	 * 
	 * @param classObj The source object making the request to trace
	 * @param methodName The name of the method making the request to trace
	 * @param arg1 The first argument to include in the entry trace
	 * @param arg2 The second argument to include in the entry trace
	 */
	public void traceEntry(Object classObj, String methodName, Object arg1, Object arg2)
	{
		if (tracer.isLoggable(Level.DEBUG_MAX))
			tracer.entry(Level.DEBUG_MAX, classObj, methodName, arg1, arg2);
	}

	/**
	 * Log the entry to a method using an array of arguments. The entry data will
	 * only be included in the trace if the maximum debug level is enabled.
	 * 
	 * @param classObj The source object making the request to trace
	 * @param methodName The name of the method making the request to trace
	 * @param args <code>Object</code> array of arguments from the method that
	 *          requested the trace
	 */
	public void traceEntry(Object classObj, String methodName, Object[] args)
	{
		if (tracer.isLoggable(Level.DEBUG_MAX))
			tracer.entry(Level.DEBUG_MAX, classObj, methodName, args);
	}

	/**
	 * Log the exit of a method. The exit data will only be included in the trace
	 * if the maximum debug level is enabled.
	 * 
	 * @param classObj The source object making the request to trace
	 * @param methodName The name of the method making the request to trace
	 */
	public void traceExit(Object classObj, String methodName)
	{
		if (tracer.isLoggable(Level.DEBUG_MAX))
			tracer.exit(Level.DEBUG_MAX, classObj, methodName);
	}

	/**
	 * Log the exit of a method. The exit data will only be included in the trace
	 * if the maximum debug level is enabled.
	 * 
	 * @param classObj The source object making the request to trace
	 * @param methodName The name of the method making the request to trace
	 * @param result The result from the method that requested the trace
	 */
	public void traceExit(Object classObj, String methodName, Object result)
	{
		if (tracer.isLoggable(Level.DEBUG_MAX))
			tracer.exit(Level.DEBUG_MAX, classObj, methodName, result);
	}

	/**
	 * Log an exception.
	 * 
	 * @param classObj The source object making the request to trace
	 * @param methodName The name of the method making the request to trace
	 * @param e The exception to log, which is logged only if the current trace
	 *          level is at least Tracer.DEBUG_MINOR
	 */
	public void traceException(Object classObj, String methodName, Throwable e)
	{
		// agent.lastError is set on every call, before the level test and whether or not tracing
		// is on. It is stored as "Trace+<class>+<message>", for example
		// "Trace+com.syrerio.agent.id.IDServiceImpl+x". e must not be null.
		ConfigurationService.setProperty("agent.lastError",
		                               "Trace" + "+" + classObj + "+" + e.getLocalizedMessage());
		// Exceptions use DEBUG_MIN, while entry and exit use DEBUG_MAX.
		if (tracer.isLoggable(Level.DEBUG_MIN))
			tracer.exception(Level.DEBUG_MIN, classObj, methodName, e);
	}

	/**
	 * DEBUG_MINOR maps to DEBUG_MIN, DEBUG_NORMAL to DEBUG_MID and DEBUG_MAJOR to DEBUG_MAX. Any
	 * other value is treated as major.
	 */
	private static Level getLevel(int level) {
		Level l = null;
		switch (level) {
			case DEBUG_MINOR:
				l = Level.DEBUG_MIN;
				break;
			case DEBUG_NORMAL:
				l = Level.DEBUG_MID;
				break;
			case DEBUG_MAJOR:
				l = Level.DEBUG_MAX;
				break;
			default:
				l = Level.DEBUG_MAX;
				break;
		}
		return l;
	}
}
