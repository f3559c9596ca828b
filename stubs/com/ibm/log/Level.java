// Stand-in for the JLog logging toolkit (com.ibm.log): the levels of messages and traces,
// placed on the java.util.logging scale.
package com.ibm.log;

public class Level extends java.util.logging.Level {
	public static final Level DEBUG_MAX = new Level("DEBUG_MAX", 300);
	public static final Level DEBUG_MID = new Level("DEBUG_MID", 400);
	public static final Level DEBUG_MIN = new Level("DEBUG_MIN", 500);
	public static final Level INFO = new Level("INFO", 800);
	public static final Level WARN = new Level("WARN", 900);
	public static final Level ERROR = new Level("ERROR", 950);
	public static final Level FATAL = new Level("FATAL", 1000);

	private static final Level[] ALL = { DEBUG_MAX, DEBUG_MID, DEBUG_MIN, INFO, WARN, ERROR, FATAL };

	protected Level(String name, int value) {
		super(name, value);
	}

	/** The level of the given name (any case), or null. */
	public static Level getLevel(String name) {
		for (int i = 0; i < ALL.length; i++)
			if (ALL[i].getName().equalsIgnoreCase(name.trim()))
				return ALL[i];
		return null;
	}
}
