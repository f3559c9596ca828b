package com.syrerio.agent.log;

import com.ibm.log.Formatter;
import com.ibm.log.Handler;
import com.ibm.log.Level;
import com.ibm.log.LevelLogger;
import com.ibm.log.LogEventListener;
import com.ibm.log.util.LogUtil;
import com.syrerio.agent.configurator.ConfigurationService;
import com.syrerio.agent.utils.ConfigurationConstants;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * This class wraps a JLog LevelLogger with the Logger interface.
 * 
 *
 */
public class JLogLogger implements Logger {
	private static final String COPYRIGHT =
	    "\n\nLicensed Materials - Property of IBM\n(C)Copyright IBM Corporation 2004.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	private LevelLogger logger;
	/**
	 * Passed as the insert when a message has no parameters, so the key-only log() uses the same
	 * message(level, key, insert) call as the one-parameter form.
	 */
	private String DUMMY_INSERT = "";

	/**
	 * Wraps the given JLog logger.
	 */
	protected JLogLogger(LevelLogger jlogLogger) {
		this.logger = jlogLogger;
	}

	/**
	 * Get the name of this Logger.
	 * 
	 * @return The Logger's name
	 */
	public String getName() {
		return logger.getName();
	}

	/**
	 * Indicates if this Logger is actually writing to anything.
	 * 
	 * @return <code>true</code> if the Logger is writing to a file or console
	 */
	public boolean isLogging() {
		return logger.isLogging();
	}

	/**
	 * This API will allow some JLog based clients to give their own location
	 * where the Message Catalog is present. An implicit assumption is that the
	 * clients are using only one Message Catalog across the whole application.
	 */
	public boolean setMessageFile(String messageFileLocation, String messageFilename) {
		String location;
		LogEventListener[] loglisteners;

		URLClassLoader urlLoader = null;

		// messageFileLocation goes through changeBackslashToSlash and is appended to a file URL on
		// localhost. The loader uses that URL as its base.
		location =
		    "file://localhost/" +
		            ConfigurationConstants.changeBackslashToSlash(messageFileLocation);

		/*
		 * Remove any classloader that was already present with the same name
		 */
		LogUtil.removeClassLoaderForResource(messageFilename);

		boolean retValue = false;
		try {
			// Create an instance of that class loader with the base URL
			// Use this call only for the message catalog which needs to
			// be accessed from some other directory.
			urlLoader = new URLClassLoader(new URL[] { new URL(location) });
		} catch (MalformedURLException mue) {
			/*
			 * Ignore this exception - Action to be taken to indicate the message has
			 * not been set
			 */
			retValue = false;
		}
		// The loader is registered before the formatters are touched and before the logger
		// switches files.
		LogUtil.setClassLoaderForResource(urlLoader, messageFilename);

		/*
		 * Getting the listeners to change the Formatter
		 */
		loglisteners = logger.getLogEventListeners();

		// Only listeners that are Handlers are touched. Each handler's formatter is cast to
		// Formatter, so any other formatter type throws ClassCastException.
		for (int i = 0; i < loglisteners.length; i++) {
			LogEventListener listener = loglisteners[i];

			if (listener instanceof Handler) {
				Handler handler = ((Handler) listener);
				Formatter formatter = (Formatter) handler.getFormatter();
				// The maximum catalog count is set back to its own current value. The number does
				// not change.
				formatter.setMaxMessageCatalogs(formatter.getMaxMessageCatalogs());
			}
		}

		// The logger switches to the new message file last, after its loader is registered and the
		// formatters updated.
		logger.setMessageFile(messageFilename);
		urlLoader = null;

		retValue = true;

		return retValue;
	}

	/**
	 * Log a message with a specific log level.
	 * 
	 * @param level The level of message to log
	 * @param loggingClass The class making the request to log, used to include
	 *          the name of the class that requested a message to be logged
	 * @param loggingMethod The method making the request to log, used to include
	 *          the name of the method which requested a message to be logged
	 * @param key The message catalog key
	 */
	public void log(int level, Object loggingClass, String loggingMethod, String key) {
		// The level is tested before the message call, so a disabled level writes nothing.
		Level l = getLevel(level);
		if (logger.isLoggable(l))
			logger.message(l, key, DUMMY_INSERT);
	}

	/**
	 * Log a message with a specific log level.
	 * 
	 * @param level The level of message to log
	 * @param loggingClass The class making the request to log, used to include
	 *          the name of the class that requested a message to be logged
	 * @param loggingMethod The method making the request to log, used to include
	 *          the name of the method which requested a message to be logged
	 * @param key The message catalog key
	 * @param param1 The first inserted parameter used with the given message key
	 */
	public void log(int level, Object loggingClass, String loggingMethod, String key, Object param1) {
		Level l = getLevel(level);
		if (logger.isLoggable(l))
			logger.message(l, key, param1);
	}

	/**
	 * Log a message with a specific log level.
	 * 
	 * @param level The level of message to log
	 * @param loggingClass The class making the request to log, used to include
	 *          the name of the class that requested a message to be logged
	 * @param loggingMethod The method making the request to log, used to include
	 *          the name of the method which requested a message to be logged
	 * @param key The message catalog key
	 * @param param1 The first inserted parameter used with the given message key
	 * @param param2 The second inserted parameter used with the given message
	 *          key
	 */
	public void log(int level,
	                Object loggingClass,
	                String loggingMethod,
	                String key,
	                Object param1,
	                Object param2)
	{
		Level l = getLevel(level);
		if (logger.isLoggable(l))
			logger.message(l, key, param1, param2);
	}

	/**
	 * Log a message with a specific log level.
	 * 
	 * @param level The level of message to log
	 * @param loggingClass The class making the request to log, used to include
	 *          the name of the class that requested a message to be logged
	 * @param loggingMethod The method making the request to log, used to include
	 *          the name of the method which requested a message to be logged
	 * @param key The message catalog key
	 * @param params <code>Object</code> array of data to write as parameters for
	 *          the given message key
	 */
	public void log(int level, Object loggingClass, String loggingMethod, String key, Object[] params) {
		Level l = getLevel(level);
		if (logger.isLoggable(l))
			logger.message(l, key, params);
	}

	/**
	 * Log an exception message.
	 * 
	 * @param level The level of the message to log
	 * @param loggingClass The class making the request to log, used to include
	 *          the name of the class that requested a message to be logged
	 * @param loggingMethod The method making the request to log, used to include
	 *          the name of the method which requested a message to be logged
	 * @param e The exception to log
	 */
	public void logException(Object loggingClass, String loggingMethod, int level, Throwable e) {
		// This overload only reorders its arguments. The property is set again, to the same value,
		// by the overload it calls.
		ConfigurationService.setProperty("agent.lastError", "NO_ID" + "+" + loggingClass + "+" + e.getLocalizedMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		logException(level, loggingClass, loggingMethod, e);
	}

	/**
	 * Log an exception message.
	 * 
	 * @param level The level of the message to log
	 * @param loggingClass The class making the request to log, used to include
	 *          the name of the class that requested a message to be logged
	 * @param loggingMethod The method making the request to log, used to include
	 *          the name of the method which requested a message to be logged
	 * @param e The exception to log
	 */
	public void logException(int level, Object loggingClass, String loggingMethod, Throwable e) {
		Level l = getLevel(level);
		// agent.lastError is updated before the level test, so it changes even when the message is
		// filtered out. e must not be null.
		ConfigurationService.setProperty("agent.lastError", "NO_ID" + "+" + loggingClass + "+" + e.getLocalizedMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		if (logger.isLoggable(l)) {
			logger.exception(l, e);
		}
	}

	/**
	 * Log an exception message with an associated message key.
	 * 
	 * @param level The level of the message to log
	 * @param loggingClass The class making the request to log, used to include
	 *          the name of the class that requested a message to be logged
	 * @param loggingMethod The method making the request to log, used to include
	 *          the name of the method which requested a message to be logged
	 * @param key A key for a message catalog to associate a message with the Exception
	 * @param params The parameters to write along with the message for the given key
	 * @param e The exception to log
	 */
	public void logException(int level, Object loggingClass, String loggingMethod, String key,
	                         Object[] params, Throwable e) {
		Level l = getLevel(level);
		// Stored as "<key>+<class>+<message>". For example, key BTC2300E from IDServiceImpl with
		// message "x" gives "BTC2300E+com.syrerio.agent.id.IDServiceImpl+x".
		ConfigurationService.setProperty("agent.lastError", key + "+" + loggingClass + "+" + e.getLocalizedMessage()); //$NON-NLS-1$
		if (logger.isLoggable(l)) {
			// The exception is written before the keyed message.
			logger.exception(l, e);
			logger.message(l, key, params);
		}
	}

	/**
	 * Maps the codes used by callers: 1 is INFO, 2 is WARN, 3 is ERROR. Any other value, including
	 * 0 or a negative, is logged as INFO.
	 */
	private static Level getLevel(int level) {
		Level l = null;
		switch (level) {
			case 1: // info
				l = Level.INFO;
				break;
			case 2: // warning
				l = Level.WARN;
				break;
			case 3: // error
				l = Level.ERROR;
				break;
			default:
				l = Level.INFO;
				break;
		}
		return l;
	}
}
