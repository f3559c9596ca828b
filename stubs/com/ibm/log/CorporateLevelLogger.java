// Stand-in for the JLog logging toolkit (com.ibm.log): a logger whose messages and traces also
// name the object and method that wrote them. Traces are plain texts, not message keys.
package com.ibm.log;

public class CorporateLevelLogger extends LevelLogger {
	public CorporateLevelLogger(String name) {
		super(name);
	}

	public void message(Level level, Object source, String method, String key, Object[] inserts) {
		write(level, key, inserts, null, source, method, getMessageFile());
	}

	public void text(Level level, Object source, String method, String text, Object... params) {
		write(level, text, params, null, source, method, null);
	}

	public void entry(Level level, Object source, String method, Object... args) {
		write(level, "Entry", args, null, source, method, null);
	}

	public void exit(Level level, Object source, String method, Object... result) {
		write(level, "Exit", result, null, source, method, null);
	}

	public void exception(Level level, Object source, String method, Throwable t) {
		write(level, String.valueOf(t), null, t, source, method, null);
	}
}
