package com.syrerio.agent.id;

import com.syrerio.agent.log.LogMgr;
import com.syrerio.agent.log.Logger;
import com.syrerio.agent.log.Tracer;
import com.syrerio.agent.utils.CLIProvider;
import com.syrerio.agent.utils.MessageFormatter;
import com.syrerio.agentmgr.resources.GUIDHelper;

import java.rmi.RemoteException;
import java.util.ResourceBundle;

/**
 * This class provides the unique IDs of the Endpoint and the Agent.
 * 
 *
 */
public class IDServiceImpl implements IDService, CLIProvider {
	private static final String COPYRIGHT =
	    "\n\nLicensed Materials - Property of IBM\n(C)Copyright IBM Corporation 2004.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	private static final String CLASS = IDServiceImpl.class.getName();
	private static String missingparams;
	private static String unknownparam;
	private static String errorstr;

	// Resource bundle
	private static ResourceBundle resbundle = MessageFormatter.getResourceBundleInDefaultDir("com.syrerio.agent.log.coreMsgs");

	// Loggers and tracers
	private Logger logger = LogMgr.getEndpointLogger("logger.core");
	private Tracer tracer = LogMgr.getEndpointTracer("tracer.core");

	private static final String CHECKFOROEMINSTALL = "checkForOEMInstall";
	private static final String GETENDPOINTID = "getEndpointId";
	private static final String REGENERATEENDPOINTID = "regenerateEndpointId";

	static {
		// Built once when the class loads. Each CLI error text is the shared errorstr prefix, a
		// space, then the specific message.
		errorstr = MessageFormatter.getLocalizedMessage(resbundle, "BTC4017I");
		missingparams = errorstr + " " + MessageFormatter.getLocalizedMessage(resbundle, "BTC3156I");
		unknownparam = errorstr + " " + MessageFormatter.getLocalizedMessage(resbundle, "BTC3153I");
	}

	/**
	 * Regenerates the endpoint ID if the OEM GUID is in use.
	 */
	void checkForOEMInstall() {
		// Read once, so the entry and exit traces of one call are either both written or both
		// skipped.
		boolean traceEnabled = tracer.isTracing();
		if (traceEnabled) {
			tracer.traceEntry(CLASS, CHECKFOROEMINSTALL);
		}

		String guid = null;
		try {
			// A failure to read the ID is only traced. guid stays null and no regeneration is
			// tried.
			guid = getEndpointId();
		} catch (IDException e1) {
			if (traceEnabled) {
				tracer.traceException(CLASS, CHECKFOROEMINSTALL, e1);
			}
		}

		// Compared ignoring case, because the constant is lowercase hex. Only the all-ones OEM ID
		// triggers regeneration.
		if (guid != null && guid.equalsIgnoreCase(OEM_GUID_STRING)) {
			// info level
			logger.log(1, CLASS, CHECKFOROEMINSTALL, "BTC2301I");
			// generate a new endpoint ID
			try {
				// A failure here is traced only, so this method never throws. The new ID it
				// returns is not used.
				regenerateEndpointId();
			} catch (IDException e) {
				if (traceEnabled) {
					tracer.traceException(CLASS, CHECKFOROEMINSTALL, e);
				}
			}
		}

		if (traceEnabled) {
			tracer.traceExit(CLASS, CHECKFOROEMINSTALL);
		}
	}

	/**
	 * Get the unique ID for the Agent.
	 * 
	 * @return The Agent's Unique ID
	 */
	public String getAgentId() {
		return GUIDHelper.getInstanceId();
	}

	/**
	 * Get the unique ID for this Endpoint.
	 * 
	 * @return The Endpoint Unique ID
	 */
	public String getEndpointId() throws IDException {
		String guid = null;
		try {
			// Any exception from GUIDHelper is logged at error level 3 under BTC2300E. It is then
			// rethrown as an IDException that keeps the cause.
			guid = GUIDHelper.getHostId();
		} catch (Exception e) {
			// error level
			logger.logException(3, CLASS, GETENDPOINTID, "BTC2300E", null, e); //$NON-NLS-1$
			if (tracer.isTracing()) {
				tracer.traceException(CLASS, GETENDPOINTID, e);
			}
			throw new IDException(e.getLocalizedMessage(), e);
		}
		return guid;
	}

	/**
	 * Get the format for the Agent's unique ID
	 * 
	 * @return The Agent's Unique ID Format
	 */
	public String getAgentIdFormat() {
		return GUIDHelper.getInstanceIdFormat();
	}

	/**
	 * Get the format for the Endpoint's unique ID
	 * 
	 * @return The endpoint's Unique ID Format
	 */
	public String getEndpointIdFormat() {
		return GUIDHelper.getHostIdFormat();
	}

	/**
	 * Regenerate the endpoint id if the endpoint was installed using the OEM
	 * scenario.
	 */
	private String regenerateEndpointId() throws IDException {
		String guid = null;
		try {
			// Failures are handled the same way as in getEndpointId, under the same message key.
			guid = GUIDHelper.regenerateHostId();
		} catch (Exception e) {
			// error level
			logger.logException(3, CLASS, REGENERATEENDPOINTID, "BTC2300E", null, e); //$NON-NLS-1$
			if (tracer.isTracing()) {
				tracer.traceException(CLASS, REGENERATEENDPOINTID, e);
			}
			throw new IDException(e.getLocalizedMessage(), e);
		}
		return guid;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrerio.agent.utils.CLIProvider#handleCLICommand(java.lang.String,
	 *      java.lang.String[], java.lang.String)
	 */
	public String[] handleCLICommand(String command, String[] params, String lang)
	    throws RemoteException {
		// command must not be null. Any command other than "get", including unknown ones, returns
		// the help text.
		if (command.equalsIgnoreCase("get")) { //$NON-NLS-1$
			return cliGet(params, lang);
		} else {
			// process help commands
			return handleCLIHelp(lang);
		}
	}

	/**
	 * Returns the help output for this provider.
	 * 
	 * @param lang The language for this help text
	 * 
	 * @return The help output as an array of strings
	 */
	public String[] handleCLIHelp(String lang) throws RemoteException
	{
		return new String[] {
		    MessageFormatter.getLocalizedMessage(resbundle, "BTC4019I"), //$NON-NLS-1$
		            "\t" + "get endpoint" + " - " + MessageFormatter.getLocalizedMessage(resbundle, "BTC4029I"), //$NON-NLS-1$
		            "\t" + "get agent" + " - " + MessageFormatter.getLocalizedMessage(resbundle, "BTC4030I") //$NON-NLS-1$
		};
	}

	/**
	 * Implements the "get" command for this provider.
	 * 
	 * @param params The parameters for the "get" command
	 * 
	 * @return The results of the "get" command
	 */
	private String[] cliGet(String[] params, String lang) throws RemoteException {
		String[] retval;
		try {
			// Missing parameters return a message rather than an exception. Only params[0] is
			// read, and any further entries are ignored.
			if (params == null || params.length == 0) {
				retval = new String[] { missingparams };
			} else if (params[0].equalsIgnoreCase("agent")) {
				retval = new String[] { getAgentId() };
			} else if (params[0].equalsIgnoreCase("endpoint")) {
				retval = new String[] { getEndpointId() };
			} else {
				retval = new String[] { unknownparam };
			}
		} catch (Exception e) {
			if (tracer.isTracing()) {
				tracer.traceException(CLASS, "cliGet", e);
			}
			// The caller receives only the message text of the failure.
			throw new RemoteException(e.getMessage());
		}
		return retval;
	}

	/**
	 * Gets the logger for this service.
	 * 
	 * @return logger
	 */
	public Logger getLogger() {
		return logger;
	}

	/**
	 * Gets the tracer for this service.
	 * 
	 * @return tracer
	 */
	public Tracer getTracer() {
		return tracer;
	}
}
