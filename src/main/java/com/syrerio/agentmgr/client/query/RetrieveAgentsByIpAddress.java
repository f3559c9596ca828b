package com.syrerio.agentmgr.client.query;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Build the query to return a collection of agents based upon one or more IP
 * addresses.
 * 
 */
public class RetrieveAgentsByIpAddress extends AQueryBuilder {

	private static final String CLASSNAME = RetrieveAgentsByIpAddress.class
			.getName();

	private static final String COPYRIGHT = "\n" //$NON-NLS-1$
			+ "\n" //$NON-NLS-1$
			+ "Licensed Materials - Property of Examplesoft\n" //$NON-NLS-1$
			+ "(C)Copyright Examplesoft Corporation 2004.\n" //$NON-NLS-1$
			+ "All Rights Reserved.\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication \n" //$NON-NLS-1$
			+ "or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n" //$NON-NLS-1$
			+ "\n"; //$NON-NLS-1$

	/**
	 * The set drops duplicate addresses. HashSet order is not fixed, so the order of the or terms
	 * can differ between runs.
	 */
	private Set ipAddress_ = new HashSet();
	
	private StringBuffer whereClause_ = null;
	
	private String wildcard_ = null;
	
	/**
	 * Default constructor.  The addition of an IP address filter must be done using
	 * after construction using <code>addIpAddressFilter</code>.
	 */
	public RetrieveAgentsByIpAddress() {
	}
	
	/**
	 * @param ipAddress  The IP address to be matched.
	 */
	public RetrieveAgentsByIpAddress(String ipAddress) {
		ipAddress_.add(ipAddress);
	}

	/**
	 * @param ipAddress  An array of IP addresses to be matched.
	 */
	public RetrieveAgentsByIpAddress(String[] ipAddress) {
		// A null array leaves the set empty, just as the default constructor does.
		if (ipAddress == null) {
			return;
		}
		
		for (int i=0; i<ipAddress.length; i++) {
			ipAddress_.add(ipAddress[i]);
		}
	}

	public synchronized void addIpAddressFilter(String ipAddress) {
		ipAddress_.add(ipAddress);
	}

	/**
	 * Set the filter for IP address matching.  The wildcard filter can have
	 * sql-like "%" characters to match multiple characters. This filter will
	 * override any individual filters set via <code>addIpAddressFilter</code>. 
	 * 
	 * 
	 * @param wildcardFilter The wildcard filter to be applied.
	 */
	public synchronized void setIpAddressWildcardFilter(String wildcardFilter) {
		wildcard_ = wildcardFilter;
	}
	
	// IP.IP_ADDR = '$addr_1' or IP.IP_ADDR = '$addr_2', or a single LIKE match on the wildcard
	public synchronized String getWhereClause() {
		
		// The clause is rebuilt on every call, so repeated calls never pile up address terms.
		whereClause_ = new StringBuffer(getAllAgentsString());
		whereClause_.append(deletedFilter_);

		// When a wildcard is set, it replaces every address in the set, and the set is not read at
		// all.
		if (wildcard_ == null) {
			String addr = null;
			Iterator it = ipAddress_.iterator();
			  // With an empty set and no wildcard, no IP condition is added, so every agent that
			  // passes the deleted filter matches.
			  if (it.hasNext()) {
				addr = (String)it.next();
				// Each address is its own parenthesised term joined by or, and the whole group is
				// wrapped once so the or stays inside the preceding ands. For {a, b} this gives
				// and ( (...'a') or (...'b') ).
				whereClause_.append(
    				" and ( " + 
    				"(IP.ME_GUID = OS.ME_GUID and IP.IP_ADDR = '").append(quoteLiteral(addr))
				    .append("') ");
				while (it.hasNext()) {
					addr = (String)it.next();
					whereClause_.append(
							" or " +
							"(IP.ME_GUID = OS.ME_GUID and IP.IP_ADDR = '").append(quoteLiteral(addr))
							.append("') ");
				}
				whereClause_.append(") ");
			}
		} else {
			// Quotes are doubled, but % and _ are left as they are, so they still act as LIKE
			// wildcards.
			whereClause_.append(" and (IP.ME_GUID = OS.ME_GUID and IP.IP_ADDR like '").append(quoteLiteral(wildcard_)).append("') ");
		}
		
		return whereClause_.toString();
	}

	// Doubles single quotes so the value stays inside its SQL string literal.
	private static String quoteLiteral(String value) {
		if (value == null) {
			return null;
		}
		// O'Neil becomes O''Neil.
		return value.replace("'", "''");
	}

}
