/*
 * Collects a snapshot of the running agent so it can register with a manager. The static
 * getAgentDescription reads configuration properties, instance identifiers, the keystore
 * certificate, one network access point and a description of every installed OSGi bundle, then
 * packs them into one AgentDescription. The instance method forwards the bundle context kept from
 * construction, so callers holding the registered service need no context of their own. Install
 * date and certificate lookups may fail: each failure is logged under its message key and that
 * field stays null, while errors elsewhere reach the caller.
 */
package com.syrerio.agent.mgrclient;

import com.syrerio.agent.configurator.ConfigurationService;
import com.syrerio.agent.log.LogMgr;
import com.syrerio.agent.log.Logger;
import com.syrerio.agent.log.Tracer;
import com.syrerio.agentmgr.resources.AgentAccessPoint;
import com.syrerio.agentmgr.resources.AgentDescription;
import com.syrerio.agentmgr.resources.DescriptionHelper;
import com.syrerio.agentmgr.resources.GUIDHelper;
import com.syrerio.agentmgr.resources.OSGiBundleDescription;
import com.syrerio.agentmgr.resources.RegistrationConfiguration;
import com.syrerio.agentmgr.util.security.FileKeyStore;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Dictionary;
import java.util.Properties;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * <p>
 * This class provides registration capabilities to the manager client bundle.
 * </p>
 */

public class MgrClientService {

	/**
	 * Manifest header keys looked up in each bundle's header dictionary by getBundleDescription.
	 */
	private static final String B_DESC        = "Bundle-Description";
	private static final String B_VENDOR      = "Bundle-Vendor";
	private static final String B_VERSION     = "Bundle-Version";
	private static final String B_URL         = "Bundle-DocURL";
	private static final String B_NAME        = "Bundle-Name";

	static Logger logger = null;
	static Tracer tracer = null;
	static {
		// The static block runs at class load, so every static method below can use logger and
		// tracer without checking for null.
		logger = LogMgr.getEndpointLogger("logger.core");
		tracer = LogMgr.getEndpointTracer("tracer.core");
	}


	private static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n" + "(C)Copyright Example Vendor 2004.\n" + "All Rights Reserved.\n" + "US Government Users Restricted Rights - Use, duplication \n" + "or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

	/**
	 * Context supplied at construction; only the no-argument getAgentDescription reads it.
	 */
	private BundleContext ctx = null;
	
	/** Constructor */
	public MgrClientService(BundleContext context) {
		this.ctx = context;
	}
	   
	/**
	 * <p>
	 * This method returns an AgentDescription object containing the data of the endpoint.
	 * </p>
	 * @return     AgentDescription object
	 */
	   
	public AgentDescription getAgentDescription() throws CertificateEncodingException {
		return getAgentDescription(ctx);
	}

	private static OSGiBundleDescription[] getInstalledBundles(BundleContext ctx) {

		OSGiBundleDescription[] obd = null;

		// One description is built per bundle, in the order getBundles returns them, so the result
		// array has exactly bundles.length entries.
		Bundle[] bundles = ctx.getBundles();
		obd = new OSGiBundleDescription[bundles.length];

		for(int i=0; i < bundles.length; i++) {
			obd[i] = getBundleDescription(bundles[i]);
		}

		return obd;
	}

	private static OSGiBundleDescription getBundleDescription(Bundle b) {

		OSGiBundleDescription desc = new OSGiBundleDescription();

		// A header missing from a manifest comes back from the dictionary as null, and that null
		// is stored as the name, description or vendor.
		Dictionary d = b.getHeaders();

		desc.setBundleID(b.getBundleId());
		desc.setState(b.getState());
		desc.setSourceLocation(b.getLocation());

		desc.setName((String)d.get(B_NAME));
		desc.setDescription((String)d.get(B_DESC));
		desc.setVendorName((String)d.get(B_VENDOR));

		// The parsed array is read at indexes 0, 1 and 2 as version, major release and minor
		// release.
		int[] vArr = DescriptionHelper.parseVersion((String)d.get(B_VERSION));
		desc.setVersion(vArr[0]);
		desc.setMajorReleaseNum(vArr[1]);
		desc.setMinorReleaseNum(vArr[2]);

		return desc;
	}

	/**
	 * <p>
	 * This method retrieves and returns an AgentDescription object containing the configuration data of the endpoint.
	 * </p>
	 * @param     ctx BundleContext
	 * @return AgentDescription object containing the data of the endpoint
	 * @exception CertificateEncodingException
	 */

	public static AgentDescription getAgentDescription(BundleContext ctx) throws CertificateEncodingException {
	
		// Tracing state is sampled once, so the entry, exception and exit traces of one call agree
		// with each other.
		boolean traceEnabled = tracer.isTracing();
		if (traceEnabled)
			tracer.traceEntry(CLASS, GETAGENTDESCRIPTION, ctx);
	
		AgentDescription desc          = null;
		Properties       resources     = ConfigurationService.getProperties();
		RegistrationConfiguration config = new RegistrationConfiguration(resources);
		
		String           agentId       = GUIDHelper.getInstanceId();
		String           agentIdFormat = GUIDHelper.getInstanceIdFormat();
		int              agentType     = 1;
		
		// Version, label and install date all come from the agent's configuration properties, not
		// from bundle headers.
		String           version         = resources.getProperty("agent.version");
		int[] ver                        = DescriptionHelper.parseVersion(version);
		int agentVersion             = ver[0];
		int majorReleaseNum          = ver[1];
		int              minorReleaseNum = ver[2];
		Date             installDate     = null;
		String           label           = resources.getProperty("agent.label");
		X509Certificate  credentials     = null;
		AgentAccessPoint[] agentAccessPoints = null;
		String           jvmVendor       = JVM_VENDOR;
		String           jvmVersion      = JVM_VERSION;
		String           creatorName     = null;
		OSGiBundleDescription[] installedBundles = null;

		try {
			String installDateText = resources.getProperty("agent.install.date");
			// If the property is missing, Long.parseLong receives null and throws
			// NumberFormatException. The catch below logs it, and installDate stays null instead
			// of aborting the whole description.
			long installDateMillis = Long.parseLong(installDateText);
			installDate = new Date(installDateMillis);
		} catch(Exception e) {
			logger.logException(3, CLASS, GETAGENTDESCRIPTION, "BTC2205E", null, e);
			if (traceEnabled)
				tracer.traceException(CLASS, GETAGENTDESCRIPTION, e);
		}

		try {
			// Any failure opening the keystore or finding the alias is caught below, including a
			// null password that makes toCharArray throw, and credentials then stays null.
			FileKeyStore fks = new FileKeyStore(config.getKeyRingName(), config.getKeyRingPW().toCharArray());
		   	credentials = fks.getCertificate(config.getKeyAlias());
		} catch(Exception e) {
			logger.logException(3, CLASS, GETAGENTDESCRIPTION, "BTC2207E", null, e);
			if (traceEnabled)
				tracer.traceException(CLASS, GETAGENTDESCRIPTION, e);
		}

		// The agent advertises exactly one access point, built from the same bundle context.
		agentAccessPoints = new AgentAccessPoint[] {getAgentAccessPoint(ctx)};
		creatorName       = null;
		installedBundles  = getInstalledBundles(ctx);

		desc = new AgentDescription(
			agentId, agentIdFormat, agentType, 
			agentVersion, majorReleaseNum, minorReleaseNum, 
			installDate, label,
			jvmVendor, jvmVersion,
			creatorName, credentials, agentAccessPoints,
			installedBundles
		);

		if (traceEnabled)
			tracer.traceExit(CLASS, GETAGENTDESCRIPTION, desc);
		return desc;
	}
	
	/**
	 * Defaults to SSL with both client and server authentication. Only com.syrerio.agent.net.secure
	 * set to "false", in any case, leaves plain SOAP. "FALSE" disables SSL; "no" or an unset
	 * property keeps it.
	 */
	static AgentAccessPoint getAgentAccessPoint(BundleContext ctx) {

		AgentAccessPoint point = null;
	
		point = new AgentAccessPoint();
		point.setActive(true);
	
		// SOAP is only the starting protocol; the secure branch below replaces it with SSL.
		point.setProtocol(AgentAccessPoint.PROTOCOL_SOAP);
		point.setContactPort(ConfigurationService.getPort());
	
		boolean secure = true;
	
		// The switch is read from JVM system properties on every call, not from the
		// ConfigurationService properties used for the port.
		String val = System.getProperty("com.syrerio.agent.net.secure");
		if (val != null && val.equalsIgnoreCase("false"))
		secure = false;	
	
		if (secure) {
			point.setClientAuth(true);
			point.setServerAuth(true);
			point.setProtocol(AgentAccessPoint.PROTOCOL_SSL);
		}
	
		return point;
	
	}
	
	/**
	 * These names tag the log and trace records written by getAgentDescription.
	 */
	private static final String CLASS             = MgrClientService.class.getName();
	private static final String GETAGENTDESCRIPTION = "getAgentDescription";
	
	/**
	 * Read once at class initialization, so later changes to these system properties are not
	 * reflected in descriptions.
	 */
	private static final String JVM_VENDOR          = System.getProperty("java.vendor");
	private static final String JVM_VERSION          = System.getProperty("java.version");
}
