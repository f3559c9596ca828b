// Stand-in for the JLog logging toolkit (com.ibm.log): writes records to standard error.
package com.ibm.log;

public class ConsoleHandler extends java.util.logging.StreamHandler implements Handler {
	public ConsoleHandler() {
		super(System.err, new Formatter());
		setLevel(java.util.logging.Level.ALL);
	}

	public synchronized void publish(java.util.logging.LogRecord record) {
		super.publish(record);
		flush();
	}

	/** Flushes but leaves standard error open. */
	public void close() {
		flush();
	}
}
