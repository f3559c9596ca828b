package com.syrerio.agentmgr.client.query;

import java.util.Date;

/**
 * Retrieves Endpoints whose latest status report is before (or, with the before
 * switch false, after) the target date.
 * 
 */
public class RetrieveAgentsByStatusDate extends AQueryBuilder {
	
	private static final String CLASSNAME = RetrieveAgentsByStatusDate.class.getName();

    private static final String COPYRIGHT = "\n" //$NON-NLS-1$
        + "\n" //$NON-NLS-1$
        + "Licensed Materials - Property of Examplesoft\n" //$NON-NLS-1$
        + "(C)Copyright Examplesoft Corporation 2004.\n" //$NON-NLS-1$
        + "All Rights Reserved.\n" //$NON-NLS-1$
        + "US Government Users Restricted Rights - Use, duplication \n" //$NON-NLS-1$
        + "or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n" //$NON-NLS-1$
        + "\n"; //$NON-NLS-1$

    private Date targetDate_ = null;

    /**
     * true compares with a strict <, and false with a strict >. A report whose time equals the
     * target date matches neither.
     */
    private boolean before_ = true;

    private StringBuffer whereClause_ = new StringBuffer(256);

    /**
     * The caller's Date is kept as given, so changing it later changes the next query.
     */
    public RetrieveAgentsByStatusDate( Date reportDate, boolean before ) {
        targetDate_ = reportDate;
        before_ = before;
    }

    public RetrieveAgentsByStatusDate( long reportTimestamp, boolean before ) {
        targetDate_ = new Date( reportTimestamp );
        before_ = before;
    }

    public synchronized String getWhereClause()
    {
        whereClause_ = new StringBuffer(getAllAgentsString());
        // Both the base clause and deletedFilter_ end with a space or are empty. That is why the
        // fragments below can start with "and" and no leading space.
        whereClause_.append(deletedFilter_);

        // Throws IllegalStateException if QueryClient has not been initialized.
        String dateString = formatDateData(targetDate_);
        String before = before_ ? "<" : ">";

        // only the most recent status report of each agent is compared
        whereClause_
                .append("and AOS.ME_GUID = A.ME_GUID ")
                .append("and AOS.AGST_REPORT_TS " + before + "'" + dateString + "' ")
                .append("and AOS.AGST_REPORT_TS = (select max(AGST_REPORT_TS) from CDB.AGENT_OPER_STATE AOS2 where AOS2.ME_GUID = AOS.ME_GUID) ");

        return whereClause_.toString();
    }
}
