package com.syrerio.agentmgr.client.query;

import com.ibm.cdm.CDMRelationships;
import com.syrerio.agentmgr.client.QueryClient;
import com.syrerio.agentmgr.resources.Agent;
import com.syrerio.agentmgr.resources.AgentDetailLevel;
import com.syrerio.agentmgr.util.AmUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base class for the AgentManager UI querying capability. All the user queries
 * needs to extend this class. QueryClient then uses the query created by the
 * user of this class to retrieve Endpoint objects from the database.
 * 
 */
public abstract class AQueryBuilder implements QueryBuilder {

	private static final String CLASSNAME = AQueryBuilder.class.getName();

	private static final String COPYRIGHT = "\n" //$NON-NLS-1$
			+ "\n" //$NON-NLS-1$
			+ "Licensed Materials - Property of Examplesoft\n" //$NON-NLS-1$
			+ "(C)Copyright Examplesoft Corporation 2004.\n" //$NON-NLS-1$
			+ "All Rights Reserved.\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication \n" //$NON-NLS-1$
			+ "or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n" //$NON-NLS-1$
			+ "\n"; //$NON-NLS-1$

	/** All endpoints managed by agent manager server will be queried. */
	public static final int ALL_AGENTS       = 0;
	
	/** Only endpoints logically deleted from agent manager server will be queried. */
	public static final int DELETED_AGENTS   = 1;
	
	/** Only endpoints not logically deleted from agent manager server will be queried. */
	public static final int NOT_DELETED_AGENTS  = 2;
	
	private static final String ALL_STRING = "";
	private static final String DELETED_STRING = " and ME.ME_DELETE_TS is not NULL ";
	private static final String NOT_DELETED_STRING  = " and ME.ME_DELETE_TS is NULL ";

	/**
	 * Starts as the not-deleted clause, so a builder whose filter was never set leaves out
	 * logically deleted endpoints.
	 */
	protected String deletedFilter_ = " and ME.ME_DELETE_TS is NULL ";
	private AgentDetailLevel detail_ = null;

	/**
	 * Returns the WHERE clause that will query ALL agents from te agent manager
	 * database.
	 * 
	 * @throws IllegalStateException
	 *             if QueryClient has not been initialized.
	 */
	public static String getAllAgentsString() throws IllegalStateException {
		// The clause uses the aliases R, OS, A and ME, so the FROM clause it is joined with must
		// define them. It ends with a space so that later fragments starting with "and" can be
		// appended directly.
		String allAgents = "where R.RT_GUID = "
				+ formatBinaryData(CDMRelationships.installedOn)
				+ " and R.ME_TRG_GUID = OS.ME_GUID"
				+ " and R.ME_SRC_GUID = A.ME_GUID"
				+ " and ME.ME_GUID = A.ME_GUID ";
		return allAgents;
	}

	/**
	 * Formats byte[] data into compatible woth the database type currently
	 * connected. <code>QueryClient</code> <i>must</i> be initialized before
	 * this method is called.
	 * 
	 * @param data the binary data to format
	 * @return the data as a hex literal for the current database type
	 * @throws IllegalStateException
	 */
	public static String formatBinaryData(byte [] data) throws IllegalStateException {
		String hex = AmUtils.toHexString(data);
		String dbType = QueryClient.getDatabaseType();

		// Oracle gets the hex text as a plain quoted string, while db2, cloudscape and default get
		// a binary literal. For hex text H that is 'H' or x'H'.
		if ("oracle".equals(dbType)) { 
			hex = "'" + hex + "'";
		} else if ("db2".equals(dbType) ||
				"cloudscape".equals(dbType) ||
				"default".equals(dbType)) { 
			hex = "x'" + hex + "'";
		} else {
			// Any other type goes here, including a null type before QueryClient is initialized,
			// because "oracle".equals(null) is false.
			String msg = "Invalid database type (" + dbType + ").  " +
			"QueryClient must be initialized before call " + 
			"ing this method."; 
			throw new IllegalStateException(msg);
		}
		
		return hex;
	}

	/**
	 * Formats Date data  into compatible woth the database type currently
	 * connected. <code>QueryClient</code> <i>must</i> be initialized before
	 * this method is called.
	 * @throws IllegalStateException
	 */
	public static String formatDateData(Date targetDate) throws IllegalStateException {
		String dbType = QueryClient.getDatabaseType();
		String dateString = null;

		if ("db2".equals(dbType) ||
				"cloudscape".equals(dbType) ||
				"default".equals(dbType)) { 
			// The literal 000 after the milliseconds gives six fractional digits, so 14:07:09.123
			// becomes ...-14.07.09.123000. A new formatter is built on each call, so no
			// SimpleDateFormat state is shared between threads.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS000");
			dateString = df.format(targetDate);
		} else if ("oracle".equals(dbType)) {
			// This uses a 12-hour clock with an AM/PM marker and a month abbreviation from the
			// default locale, so 14:07:09.123 becomes ...02.07.09.123000 PM.
			DateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh.mm.ss.SSS000 aa");
			dateString = df.format(targetDate);
		} else {
			String msg = "Invalid database type (" + dbType + ").  " +
			"QueryClient must be initialized before call " + 
			"ing this method."; 
			throw new IllegalStateException(msg);
		}
		
		return dateString;
	}

	/* (non-Javadoc)
	 * @see com.syrerio.agentmgr.client.query.QueryBuilder#getDetailLevels()
	 */
	public String [] getDetailLevels() {
		// set the default if not previously set by user.
		if (detail_ == null) {
			// The default is created on first use. Passing null to setDetailLevel brings the
			// default back on the next call.
			detail_ = new AgentDetailLevel();
		}
		return detail_.getDetails();
	}

	/* (non-Javadoc)
	 * @see com.syrerio.agentmgr.client.query.QueryBuilder#getWhereClause()
	 */
	public abstract String getWhereClause();

	/* (non-Javadoc)
	 * @see com.syrerio.agentmgr.client.query.QueryBuilder#setDetailLevel(com.syrerio.agentmgr.resources.AgentDetailLevel)
	 */
	public void setDetailLevel(AgentDetailLevel detail) {
		this.detail_ = detail;
	}

	protected AgentDetailLevel getDetailLevel() {
		return detail_;
	}
	
	/* (non-Javadoc)
	 * @see com.syrerio.agentmgr.client.query.QueryBuilder#setDeletedFilter(int)
	 */
	public void setDeletedFilter(int filter) {
		// Any value other than ALL_AGENTS or DELETED_AGENTS gives the not-deleted clause,
		// including out-of-range numbers.
		if (filter == ALL_AGENTS) {
			deletedFilter_ = ALL_STRING;
		} else if (filter == DELETED_AGENTS) {
			deletedFilter_ = DELETED_STRING;
		} else {
			deletedFilter_ = NOT_DELETED_STRING;  // default
		}
	}

	/* (non-Javadoc)
	 * @see com.syrerio.agentmgr.client.query.QueryBuilder#postProcessQuery(com.syrerio.agentmgr.resources.Agent[])
	 */
	public Agent[] postProcessQuery(Agent[] targets) {
		// This hook returns the same array unchanged. Subclasses may filter the results after the
		// query.
		return targets;
	}
	
	public String toString() {
		String cn = getClass().getName();
		// getWhereClause implementations that call getAllAgentsString throw IllegalStateException
		// here if QueryClient has not been initialized.
		return cn
		+ " (" + QueryClient.getDatabaseType() + ")\n"
		+ "query: " + getWhereClause()		
		+ "\ndetail: " + detail_;
	}

}
