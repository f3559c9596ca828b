/*
 * Builds a snapshot of the local machine's non-loopback IP addresses and the host names they
 * resolve to. getInstance walks every network interface and each of its addresses, wraps each
 * address in an IPInfo tagged as v4 or v6, and adds it to a set. While doing so it tracks one
 * candidate short name and one candidate fully qualified name. Each name is kept only if every
 * address that resolves to a name agrees on it, ignoring case; otherwise it is null.
 */
package com.syrerio.agentmgr.resources;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashSet;

public class EndpointIPData {
    private static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
                                            "(C)Copyright IBM Corporation 2004.\n" +
                                            "All Rights Reserved.\n" +
                                            "US Government Users Restricted Rights - Use, duplication \n" +
                                            "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
    private static final String CLASSNAME = EndpointIPData.class.getName();

    /**
     * Holds IPInfo objects, which compare and hash by their address string, so an address found on
     * two interfaces is stored once.
     */
    private HashSet m_ipAddresses;
    private String m_fqHostName;
    private String m_hostName;

    /**
     * Package-private, so code outside this package gets instances through getInstance.
     */
    EndpointIPData() {
        m_ipAddresses = new HashSet();
    }

    public void addIPAddress(IPInfo ipInfo) {
        if (ipInfo != null) {
            m_ipAddresses.add(ipInfo);
        }
    }

    /**
     * Returns a new array in the set's iteration order, which need not match the order of the
     * interfaces.
     */
    public IPInfo[] getIPAddresses() {
        return (IPInfo[]) m_ipAddresses.toArray(new IPInfo[m_ipAddresses.size()]);
    }

    public String getHostName() {
        return m_hostName;
    }

    public String getFQHostName() {
        return m_fqHostName;
    }

    public void setHostName(String hostName) {
        m_hostName = hostName;
    }

    public void setFQHostName(String fqHostName) {
        m_fqHostName = fqHostName;
    }

    public static EndpointIPData getInstance() throws SocketException {
        EndpointIPData ipData = new EndpointIPData();

        String pHostName = null;
        String pFqHostName = null;
        // set once two named addresses disagree; the name then stays null
        boolean hostNamesDiffer = false;
        boolean fqHostNamesDiffer = false;

        NetworkInterface ni;
        Enumeration niEnum = NetworkInterface.getNetworkInterfaces();
        while (niEnum.hasMoreElements()) {
            ni = (NetworkInterface)niEnum.nextElement();
            InetAddress ip;
            Enumeration ipEnum = ni.getInetAddresses();
            while (ipEnum.hasMoreElements()) {
                ip = (InetAddress)ipEnum.nextElement();
                // ignore the loopback address
                if (!ip.isLoopbackAddress()) {
                    IPInfo ipInfo = new IPInfo();
                    String ipAddress = ip.getHostAddress();
                    ipInfo.setIpAddress(ipAddress);

                    // When the lookup yields no name, getHostName returns the literal address, so
                    // the check below skips that address for naming.
                    String hostname = ip.getHostName();
                    if (!hostname.equals(ipAddress)) {
                        // Keeps the part before the first dot, so "app.corp.example" gives "app".
                        // A name starting with a dot has idx 0 and is kept whole.
                        int idx = hostname.indexOf('.');
                        if (idx > 0) {
                            hostname = hostname.substring(0, idx);
                        }

                        // if there isn't a protential hostname yet assign it
                        // if there is a possible hostname then it must match this
                        if (pHostName == null) {
                            // If "app" and then "web" were seen, the flag keeps a later "app" from
                            // becoming the candidate again.
                            if (!hostNamesDiffer) {
                                pHostName = hostname;
                            }
                        } else {
                            // Compared case-insensitively; a mismatch clears the candidate for good.
                            if (!pHostName.equalsIgnoreCase(hostname)) {
                                // different names so no hostname
                                pHostName = null;
                                hostNamesDiffer = true;
                            }
                        }
                    }

                    // The canonical name is compared whole, so "APP.corp.example" matches
                    // "app.corp.example", but "app.other.example" does not.
                    String canonicalHostname = ip.getCanonicalHostName();
                    if (!canonicalHostname.equals(ipAddress)) {
                        if (pFqHostName == null) {
                            if (!fqHostNamesDiffer) {
                                pFqHostName = canonicalHostname;
                            }
                        } else {
                            // if the hostnames are not equal set the potential hostname to null
                            if (!pFqHostName.equalsIgnoreCase(canonicalHostname)) {
                                pFqHostName = null;
                                fqHostNamesDiffer = true;
                            }
                        }
                    }

                    // The type comes from the address class, not from the text, unlike
                    // IPInfo.toIpAddressType.
                    ipInfo.setIpAddressType(ip instanceof Inet6Address ? IPInfo.V6_ADDRESS : IPInfo.V4_ADDRESS);
                    ipData.addIPAddress(ipInfo);
                }

                // set the current potential hostnames on the data (null if none or ambiguous)
                ipData.setFQHostName(pFqHostName);
                ipData.setHostName(pHostName);
            }
        }

        // With no named or non-loopback addresses, both names stay null and the set is empty.
        return ipData;
    }
}
