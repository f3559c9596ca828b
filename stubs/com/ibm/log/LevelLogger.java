// Stand-in for the JLog logging toolkit (com.ibm.log): a named logger that writes messages (keys
// of its message file, with inserts) at or above its level to its handlers. The records go
// through a java.util.logging logger of its own.
package com.ibm.log;

import java.util.logging.LogRecord;

public class LevelLogger {
	private final java.util.logging.Logger jul;
	private final String name;
	private String messageFile;
	private boolean logging = true;

	public LevelLogger(String name) {
		jul = java.util.logging.Logger.getAnonymousLogger();
		jul.setUseParentHandlers(false);
		jul.setLevel(Level.INFO);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setLevel(Level level) {
		jul.setLevel(level);
	}

	public void setLogging(boolean logging) {
		this.logging = logging;
	}

	/** True when logging is on and some handler takes the records. */
	public boolean isLogging() {
		return logging && jul.getHandlers().length > 0;
	}

	public boolean isLoggable(Level level) {
		return isLogging() && jul.isLoggable(level);
	}

	public void setMessageFile(String messageFile) {
		this.messageFile = messageFile;
	}

	public String getMessageFile() {
		return messageFile;
	}

	public void addHandler(Handler handler) {
		jul.addHandler((java.util.logging.Handler) handler);
	}

	/** Closes and drops every handler. */
	public void removeAllHandlers() {
		java.util.logging.Handler[] h = jul.getHandlers();
		for (int i = 0; i < h.length; i++) {
			jul.removeHandler(h[i]);
			h[i].close();
		}
	}

	public LogEventListener[] getLogEventListeners() {
		java.util.logging.Handler[] h = jul.getHandlers();
		LogEventListener[] l = new LogEventListener[h.length];
		for (int i = 0; i < h.length; i++)
			l[i] = (LogEventListener) h[i];
		return l;
	}

	/** Logs the message of the given key of the message file, with its inserts. */
	public void message(Level level, String key, Object... inserts) {
		write(level, key, inserts, null, null, null, messageFile);
	}

	/** Logs the exception as a message without a key. */
	public void exception(Level level, Throwable t) {
		write(level, null, null, t, null, null, messageFile);
	}

	protected void write(Level level, String text, Object[] params, Throwable t, Object source,
	                     String method, String messageFile) {
		if (!isLoggable(level))
			return;
		LogRecord r = new LogRecord(level, text);
		r.setLoggerName(name);
		r.setParameters(params);
		r.setThrown(t);
		r.setResourceBundleName(messageFile);
		if (source != null)
			r.setSourceClassName(source instanceof String ? (String) source
			                     : (source instanceof Class ? (Class) source : source.getClass()).getName());
		r.setSourceMethodName(method);
		jul.log(r);
	}
}
