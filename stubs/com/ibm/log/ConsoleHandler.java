// Stand-in for the JLog logging toolkit (com.ibm.log): writes records, one plain line each, to the
// standard error stream in use at the time.
package com.ibm.log;

public class ConsoleHandler extends java.util.logging.Handler implements Handler {
	public ConsoleHandler() {
		setFormatter(new Formatter());
	}

	public void publish(java.util.logging.LogRecord record) {
		if (isLoggable(record)) {
			System.err.print(getFormatter().format(record));
			System.err.flush();
		}
	}

	public void flush() {
		System.err.flush();
	}

	/** Leaves standard error open. */
	public void close() {
		flush();
	}
}
