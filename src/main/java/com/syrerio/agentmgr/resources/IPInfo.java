package com.syrerio.agentmgr.resources;

/**
 * Value holder for one address. Equality and hash use the address string only, so the type takes
 * no part in them.
 */
public class IPInfo {
    private static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
                                            "(C)Copyright IBM Corporation 2004.\n" +
                                            "All Rights Reserved.\n" +
                                            "US Government Users Restricted Rights - Use, duplication \n" +
                                            "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
    private static final String CLASSNAME = IPInfo.class.getName();

    /**
     * An IPInfo whose type was never set holds 0, which is neither constant.
     */
    public static final int V4_ADDRESS = 1;
    public static final int V6_ADDRESS = 2;

    private String ipAddress;
    private int ipAddressType;

    /**
     * An IPv4 address example is: 192.168.1.125<p>
     *
     * @return The IP address for this IPInfo object. If an address is not set,
     *         then null is returned.
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * @return The type of the IP address. This value can be either V4_ADDRESS
     *         or V6_ADDRESS.
     */
    public int getIpAddressType() {
        return ipAddressType;
    }

    /**
     * The IP address associated with this object. An IPv4 address example is:
     * 192.168.1.125<p>
     *
     * @param address the IP address that needs to be set for this object
     */
    public void setIpAddress(String address) {
        ipAddress = address;
    }

    /**
     * The flag specifying the type of this address. This value can be either
     * V4_ADDRESS or V6_ADDRESS.
     *
     * @param type the flag indicating the address type
     */
    public void setIpAddressType(int type) {
        ipAddressType = type;
    }

    public String toString() {
        return ipAddress;
    }

    public static int toIpAddressType(String ipAddress) {
        int type = V4_ADDRESS;

        if (ipAddress != null) {
            if (ipAddress.indexOf(":") != -1) {
                type = V6_ADDRESS;
            }
        }

        return type;
    }

    /**
     * Two objects with the same address string but different types are equal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof IPInfo) {
            IPInfo ipinfo = (IPInfo)obj;
            if (ipinfo.ipAddress.equals(ipAddress)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches equals by hashing the address string only.
     */
    public int hashCode() {
        return ipAddress.hashCode();
    }
}
