package com.syrerio.agent.log;

import com.ibm.log.ConsoleHandler;
import com.ibm.log.CorporateLevelLogger;
import com.ibm.log.FileHandler;
import com.ibm.log.Level;
import com.ibm.log.LevelLogger;
import com.ibm.log.XMLFormatter;
import com.syrerio.agent.utils.ConfigurationConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Hands out the agent's loggers and tracers, one of each per name, set up from the logging
 * configuration file (ConfigurationConstants.getDataStoreFile()). It needs no framework, so static
 * initializers and the CLI client can use it. For a name n the file gives n.level, n.fileName and
 * n.logging; the handler.file.* settings give the directory, the number of files and their size.
 * Without the file, messages go to standard error and traces are off.
 */
public class LogMgr {
	private static final String MESSAGE_FILE = "com.syrerio.agent.log.coreMsgs";
	private static final String PRODUCT_ID = "BTC";

	private static Hashtable loggers = new Hashtable();
	private static Hashtable tracers = new Hashtable();
	private static Vector jlogLoggers = new Vector();
	private static Properties config = null;

	public static synchronized Logger getEndpointLogger(String name) {
		Logger logger = (Logger) loggers.get(name);
		if (logger == null) {
			LevelLogger l = new LevelLogger(name);
			jlogLoggers.addElement(l);
			setUp(l, false);
			logger = new JLogLogger(l);
			loggers.put(name, logger);
		}
		return logger;
	}

	public static synchronized Tracer getEndpointTracer(String name) {
		Tracer tracer = (Tracer) tracers.get(name);
		if (tracer == null) {
			CorporateLevelLogger l = new CorporateLevelLogger(name);
			jlogLoggers.addElement(l);
			setUp(l, true);
			tracer = new JLogTracer(l);
			tracers.put(name, tracer);
		}
		return tracer;
	}

	/**
	 * Reads the configuration file again and sets up every logger and tracer handed out so far.
	 */
	static synchronized void configure() {
		config = null;
		for (Enumeration e = jlogLoggers.elements(); e.hasMoreElements();) {
			LevelLogger l = (LevelLogger) e.nextElement();
			setUp(l, l instanceof CorporateLevelLogger);
		}
	}

	/**
	 * Closes the files of every logger and tracer. They write nothing until configure is called.
	 */
	static synchronized void close() {
		for (Enumeration e = jlogLoggers.elements(); e.hasMoreElements();)
			((LevelLogger) e.nextElement()).removeAllHandlers();
	}

	private static void setUp(LevelLogger l, boolean trace) {
		l.removeAllHandlers();
		l.setMessageFile(MESSAGE_FILE);
		Properties p = getConfig();
		if (p == null) {
			l.setLevel(Level.INFO);
			l.setLogging(!trace);
			l.addHandler(new ConsoleHandler());
			return;
		}
		String name = l.getName();
		Level level = Level.getLevel(p.getProperty(name + ".level", trace ? "DEBUG_MIN" : "INFO"));
		l.setLevel(level != null ? level : Level.INFO);
		l.setLogging(Boolean.valueOf(p.getProperty(name + ".logging", "true").trim()).booleanValue());
		File dir = new File(p.getProperty("handler.file.fileDir", "logs").trim());
		if (!dir.isAbsolute())
			dir = new File(ConfigurationConstants.getBaseDirectory(), dir.getPath());
		try {
			FileHandler h = new FileHandler(dir.getPath(), p.getProperty(name + ".fileName", name + ".log").trim(),
			                                Integer.parseInt(p.getProperty("handler.file.maxFiles", "3").trim()),
			                                Integer.parseInt(p.getProperty("handler.file.maxFileSize", "1024").trim()));
			h.setFormatter(new XMLFormatter(PRODUCT_ID));
			l.addHandler(h);
		} catch (Exception e) {
			e.printStackTrace();
			l.addHandler(new ConsoleHandler());
		}
	}

	private static Properties getConfig() {
		if (config == null) {
			File f = new File(ConfigurationConstants.getDataStoreFile());
			if (!f.isFile())
				return null;
			Properties p = new Properties();
			try {
				InputStream in = new FileInputStream(f);
				try {
					p.load(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			config = p;
		}
		return config;
	}
}
