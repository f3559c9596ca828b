package com.syrerio.agent.id;

/**
 * This interface provides access to Unique Agent Id and Unique Endpoint Id values.
 * 
 *
 */
public interface IDService {
	public static final String COPYRIGHT =
	    "\n\nLicensed Materials - Property of IBM\n(C)Copyright IBM Corporation 2004.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	// The endpoint ID used by OEM installations. If the endpoint ID matches
	// this value, a new ID is generated.
	public static int[] OEM_GUID = { 255, 255, 255, 255, 255, 255, 255, 255,
	                                255, 255, 255, 255, 255, 255, 255, 255 };

	/**
	 * Hex text of OEM_GUID: 16 bytes of 255 give 32 "f" characters. Compare it ignoring case.
	 */
	public static String OEM_GUID_STRING = "ffffffffffffffffffffffffffffffff";

	public String getEndpointId() throws IDException;

	public String getEndpointIdFormat();

	public String getAgentId();

	public String getAgentIdFormat();
}
