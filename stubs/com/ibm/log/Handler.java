// Stand-in for the JLog logging toolkit (com.ibm.log): a listener that writes records out
// through its formatter. Implemented over java.util.logging handlers.
package com.ibm.log;

public interface Handler extends LogEventListener {
	java.util.logging.Formatter getFormatter();

	void publish(java.util.logging.LogRecord record);

	void close();
}
