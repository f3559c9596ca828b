package com.syrerio.agent.configurator;

import com.syrerio.agent.log.LogMgr;
import com.syrerio.agent.log.Logger;
import com.syrerio.agent.log.Tracer;
import com.syrerio.agent.utils.CLIProvider;
import com.syrerio.agent.utils.ConfigurationConstants;
import com.syrerio.agent.utils.MessageFormatter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Provides the CLI interface for reading and setting
 * endpoint configuration parameters.
 */
public class ConfigurationService implements CLIProvider {
	static Logger logger = LogMgr.getEndpointLogger("logger.core"); //$NON-NLS-1$
	static Tracer tracer = LogMgr.getEndpointTracer("tracer.core"); //$NON-NLS-1$

	// the actual agent properties
	private static Properties epProperties = null;
	
	static String errorstr = null;
	static String missingparams = null;
	private static ResourceBundle resbundle = null;
	

	private static final String CLASS = ConfigurationService.class.getName();
	
	public static final String 

		// well known property names for the entire endpoint
		LAST_CONTACT_TIME = "status.lastContactTime", //$NON-NLS-1$
		LAST_CONTACT_ID = "status.lastContactID", //$NON-NLS-1$
		TIME_STARTED = "status.timeStarted", //$NON-NLS-1$
		LAST_ERROR = "agent.lastError", //$NON-NLS-1$
		PORT = "ep.port", //$NON-NLS-1$
		VERSION = "agent.version", //$NON-NLS-1$
		INSTALL_DATE = "agent.install.date", //$NON-NLS-1$
		LABEL = "agent.label", //$NON-NLS-1$

		// well known system properties
		JVM_VENDOR = System.getProperty("java.vendor"), //$NON-NLS-1$
		JVM_VERSION = System.getProperty("java.version"), //$NON-NLS-1$

		// agent registration properties
		REGISTRATION_SERVER_HOST = "Registration.Server.Host", //$NON-NLS-1$
		REGISTRATION_SERVER_PORT = "Registration.Server.Port", //$NON-NLS-1$
		REGISTRATION_SERVER_PW = "Registration.Server.PW", //$NON-NLS-1$
		REGISTRATION_URI = "Registration.URI", //$NON-NLS-1$
		REGISTRATION_RETRIES = "Registration.Retries", //$NON-NLS-1$
		REGISTRATION_RETRY_INTERVAL = "Registration.Retry.Interval", //$NON-NLS-1$
		REGISTRATION_WAIT = "Registration.MaxWaitSeconds", //$NON-NLS-1$
		SSL_KEY_RING_NAME = "SSL.KeyRing.Name", //$NON-NLS-1$
		SSL_KEY_RING_PW = "SSL.KeyRing.PW", //$NON-NLS-1$
		SSL_TRUST_STORE_NAME = "SSL.TrustStore.Name", //$NON-NLS-1$
		SSL_KEY_ALIAS = "SSL.Key.Alias", //$NON-NLS-1$
		SSL_CERT_ALIAS = "SSL.Certificate.Alias", //$NON-NLS-1$
		CA_KEY_SIZE = "CA.Key.Size", //$NON-NLS-1$
		CA_CRL_FILENAME = "CA.CRL.Filename", //$NON-NLS-1$
		SSL_CERT_EXPIRE_TOLERANCE = "SSL.Certificate.ExpireTolerance", //$NON-NLS-1$

		// properties that specify the locale
		PROP_LANGUAGE = "Locale.language",  //$NON-NLS-1$
		PROP_COUNTRY = "Locale.country"; //$NON-NLS-1$

	public static final String
	
		DEFAULT_HOST = "localhost"; //$NON-NLS-1$
	public static final int
	
		DEFAULT_PORT = 9510;
	
	// method and cli command names
	private static final String
		GETCONFIGKEYS = "getConfigKeys", //$NON-NLS-1$
		GETPORT = "getPort", //$NON-NLS-1$
		GETHOST = "getHost", //$NON-NLS-1$
		
		GETPROPERTIES = "getProperties", //$NON-NLS-1$
		STOREPROPERTIES = "storeProperties"; //$NON-NLS-1$
		
	static {
		// The bundle has to load before the two messages below are built from it. Both are
		// resolved once, at class load, so CLI replies stay in that locale whatever locale a later
		// call passes.
		resbundle  = MessageFormatter.getResourceBundleInDefaultDir("com.syrerio.agent.log.coreMsgs"); //$NON-NLS-1$
		errorstr = MessageFormatter.getLocalizedMessage(resbundle, "BTC4017I"); //$NON-NLS-1$
		missingparams = errorstr + " " + MessageFormatter.getLocalizedMessage(resbundle, "BTC3156I"); //$NON-NLS-1$ //$NON-NLS-2$
	}	
	
	/**
	 * @return the agent port
	 */
	public int getAgentPort() {

		return getPort();
	}

	/**
	 * @return the value of the specified configuration property
	 */
	public String getConfig(String key) {

		return getProperty(key);
	}

	/**
	 * Sets and stores the specified configuration property.
	 * 
	 * @return false if the property could not be stored.
	 */
	public boolean setConfig(String key, String value) {

		return setProperty(key, value);
	}

	/**
	 * @return the names of all configuration properties
	 */
	public String[] getConfigKeys() {

		// The keys come from the shared Properties, so their order is the hash table's and may
		// change between calls.
		Set set = getProperties().keySet();
		Object[] objs = set.toArray();

		String[] keys = new String[objs.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = (String) objs[i];
		}
		return keys;
	}

	/**
	 * Gets the agent port from the configuration, or the default port
	 * if the configured value is not a valid number.
	 * 
	 * @return the agent port.
	 */
	public static int getPort() {

		boolean traceEnabled = tracer.isTracing();

		if (traceEnabled)
			tracer.traceEntry(CLASS, GETPORT);

		int port = -1;

		try {
			// A missing ep.port yields null, and parseInt throws NumberFormatException for it as
			// well, so both a missing and a non-numeric port fall back to 9510. The value is not
			// range-checked: "70000" is returned as is.
			port = Integer.parseInt(getProperties().getProperty(PORT));

		} catch (NumberFormatException e) {
			// Set before logging so that the logged message carries the fallback port.
			port = DEFAULT_PORT;
			logger.logException(
				3,
				CLASS,
				GETPORT,
				"BTC2203E", //$NON-NLS-1$
				new Object[] { new Integer(port)},
				e);

			if (traceEnabled)
				tracer.traceException(CLASS, GETPORT, e);
		}
		if (traceEnabled)
			tracer.traceExit(CLASS, GETPORT, new Integer(port));

		return port;
	}
	/**
	 * Gets the host name of this machine.
	 * 
	 * @return the host name of this machine.
	 */
	public static String getHost() {

		boolean traceEnabled = tracer.isTracing();

		if (traceEnabled)
			tracer.traceEntry(CLASS, GETHOST);

		String host = null;
		InetAddress inet = null;

		try {
			// If the local host cannot be resolved, host stays null and callers receive null.
			inet = InetAddress.getLocalHost();
			host = inet.getHostName();
			if (host == null)
				host = inet.getHostAddress();

		} catch (UnknownHostException e) {

			logger.logException(
				3,
				CLASS,
				GETHOST,
				"BTC2202E", //$NON-NLS-1$
				null,
				e);
			if (traceEnabled)
				tracer.traceException(CLASS, GETHOST, e);
		}

		if (traceEnabled)
			tracer.traceExit(CLASS, GETHOST, host);

		return host;
	}
	
	
	/**
		 * Returns the value of the specified property.
		 */
	public static String getProperty(String key) {
		return getProperties().getProperty(key);
	}

	public static Properties getProperties() 
	{
		// The file is read only on first use. If reading fails, the error is logged and whatever
		// was read is kept. It is never reloaded, so later lookups of keys that were not read
		// return null.
		if (epProperties == null)
		{
			epProperties = new Properties();
			try (FileInputStream fis = new FileInputStream(ConfigurationConstants.getAgentConfigFile())) {
				epProperties.load(fis);
			} catch (Exception e) 
			{
				logger.logException(
					3,
					CLASS,
					GETPROPERTIES,
					"BTC2201E", //$NON-NLS-1$
					new Object[] { ConfigurationConstants.getAgentConfigFile() },
					e);
				if (tracer.isTracing())
					tracer.traceException(CLASS, GETPROPERTIES, e);
			}
		}
		return epProperties;
	}

	/**
	 *  Sets the properties. 
	 */
	public static boolean setProperties(Properties properties) 
	{
		// Keys are merged into the current set, and keys absent from the argument keep their old
		// values. Every key must be a String or the cast throws. The file is written once, after
		// the whole merge.
		Enumeration enumeration = properties.keys();
		while (enumeration.hasMoreElements()) 
		{
			String key = (String) enumeration.nextElement();
			String value = properties.getProperty(key);
			getProperties().setProperty(key, value);
		}
		return storeProperties();
	}
	
	/**
	 * Store the properties.
	 * 
	 * @return false if the file could not be written.
	 */
	static boolean storeProperties() 
	{
		FileOutputStream fos = null;	
		try 
		{
			// Opening the stream truncates the file, and store rewrites every in-memory property,
			// including ones loaded earlier. A failure is logged and returned as false, while the
			// in-memory value stays changed.
			fos = new FileOutputStream(ConfigurationConstants.getAgentConfigFile());
			getProperties().store(fos, "Agent Properties"); //$NON-NLS-1$
			return true;
			
		} catch (Exception e) 
		{
			e.printStackTrace();
			logger.log( 
				3, 
				CLASS, 
				STOREPROPERTIES, 
				"BTC2201E", //$NON-NLS-1$
				ConfigurationConstants.getAgentConfigFile());
			return false;
		} finally
		{
			if (fos != null)
				try {
					fos.close();
				} catch (Exception e) 
				{}
		}
	}

	public static boolean setProperty(String key, String value) 
	{
		// Memory is updated before the write, so the new value is visible even if storing fails.
		getProperties().setProperty(key, value);
		return storeProperties();
	}

	public String[] handleCLICommand(String cmd, String[] args, String locale) throws RemoteException
	{

		// Command names match ignoring case. Any unrecognised command falls through to the help
		// text.
		if (cmd.equalsIgnoreCase("getConfig")) { //$NON-NLS-1$

			if (args == null || args.length == 0)
				return new String[] { missingparams };

			try {
				// An unknown key returns a one-element array holding null.
				return new String[] { getConfig(args[0])};
			} catch (Exception e) 
			{
			  return new String[] { errorstr };
			}
		
		} else if (cmd.equalsIgnoreCase("setConfig")) { //$NON-NLS-1$

			if (args == null || args.length < 2)
				return new String[] { missingparams };

			try {
				if (!setConfig(args[0], args[1]))
					return new String[] { errorstr };
				// The reply echoes the pair, e.g. key "ep.port" and value "9511" give
				// "ep.port/9511".
				return new String[] { args[0] + "/" + args[1] };						//$NON-NLS-1$
			} catch (Exception e) 
			{
					return new String[] { errorstr};			}
			
		} else if (cmd.equalsIgnoreCase(ConfigurationService.GETPORT)) {

			try {
				int p = getAgentPort();
				return new String[] { p + "" }; //$NON-NLS-1$
			} catch (Exception e) {
				return new String[] {  errorstr};
			}
		
		} else if (cmd.equalsIgnoreCase(ConfigurationService.GETCONFIGKEYS)) {
			
			try {
				return getConfigKeys();
			} catch (Exception e) 
			{
				return new String[] { errorstr};
			}
		}
		return handleCLIHelp(locale);
	}

	/**
	 * Returns an array containing CLI help for this service.
	 * 
	 * @return an array containing CLI help for this service.
	 */
	public String[] handleCLIHelp(String locale) throws RemoteException {

		return new String[] { MessageFormatter.getLocalizedMessage(resbundle, "BTC4019I"), //$NON-NLS-1$
			"\tgetConfig - x", 
			"\tsetConfig - x,y",
			"   " + ConfigurationService.GETCONFIGKEYS+" ",
			"   " + ConfigurationService.GETPORT+" "};
	}

}
