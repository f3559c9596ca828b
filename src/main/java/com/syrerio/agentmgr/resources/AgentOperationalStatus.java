/*
 * Holds the status an agent reports: report, start, boot and contact times, a status code, the
 * last contact attempt's ID and the last error. The last successful contact certificate is stored
 * only as its encoded bytes. The constructor and setLastSuccessfulContactIDCert fill it from an
 * X509Certificate, and setLastSuccessfulContactID fills it from a hex string.
 * getLastSuccessfulContactID returns it as hex, and lastSuccessfulContactID rebuilds a certificate
 * from it. In each of these conversions a null input leaves the field null, and a null field gives
 * a null result.
 */
package com.syrerio.agentmgr.resources;

import com.syrerio.agentmgr.wsdl.util.X509SerializationHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * The <b>AgentOperationalStatus</b> class represents the status information
 * an Agent reports to the server.
 *
 */
public class AgentOperationalStatus implements Serializable 
{

    private static final String CLASSNAME = AgentOperationalStatus.class.getName();

    private static final String COPYRIGHT = "\n" //$NON-NLS-1$
        + "\n" //$NON-NLS-1$
        + "Licensed Materials - Property of Examplesoft\n" //$NON-NLS-1$
        + "(C)Copyright Examplesoft Corporation 2004.\n" //$NON-NLS-1$
        + "All Rights Reserved.\n" //$NON-NLS-1$
        + "US Government Users Restricted Rights - Use, duplication \n" //$NON-NLS-1$
        + "or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n" //$NON-NLS-1$
        + "\n"; //$NON-NLS-1$

    private Date reportTime;
    /**
     * Kept as an int while the STATUS_ constants are shorts, which widen on assignment; neither
     * the constructor nor setStatus checks that the value is one of those constants.
     */
    private int status;
    private Date lastSuccessfulContactTime;
    /**
     * Encoded certificate bytes rather than a certificate object; every accessor for the contact
     * ID converts to or from this array, so it is the one copy of that value.
     */
    private byte [] lastSuccessfulContactID;
    private Date lastContactAttemptTime;
    private String lastContactAttemptID;
    private Date timeStarted;
    private Date lastBoot;
    private ErrorMessage lastError;                // the entire error message

    
    // Status values
    public static final short STATUS_UNKNOWN       = 0;
    /**
     * The status codes run from 0 to 10, and the no-argument constructor starts at STATUS_UNKNOWN
     * (0).
     */
    public static final short STATUS_OTHER         = 1;
    public static final short STATUS_STARTING      = 2;
    public static final short STATUS_STOPPING      = 3;
    public static final short STATUS_SHUTTING_DOWN = 4;
    public static final short STATUS_RUNNING       = 5;
    public static final short STATUS_OFFLINE       = 6;
    public static final short STATUS_STOPPED       = 7;
    public static final short STATUS_ABORTED       = 8;
    public static final short STATUS_COMPLETE      = 9;
    public static final short STATUS_BLOCKED       = 10;
    
    /**
     * Starts with every date, ID and error null, so each getter returns null until the matching
     * setter is called.
     */
    public AgentOperationalStatus() {
        reportTime = null;
        status = STATUS_UNKNOWN;
        lastSuccessfulContactTime = null;
        lastSuccessfulContactID = null;
        lastContactAttemptTime = null;
        lastContactAttemptID = null;
        timeStarted = null;
        lastBoot = null;
        lastError = null;
    }
    
    /**
     * Dates and the error message are stored as the references passed in. Only a non-null
     * certificate is encoded, and getEncoded may throw CertificateEncodingException before the
     * constructor finishes; a null certificate leaves the contact ID null.
     */
    public AgentOperationalStatus(Date reportTime,
                                 int status,
                                 Date lastSuccessfulContactTime,
                                 X509Certificate lastSuccessfulContactID,
                                 Date lastContactAttemptTime,
                                 String lastContactAttemptID,
                                 Date timeStarted,
                                 Date lastBoot,
                                 ErrorMessage lastError) throws CertificateEncodingException
    {
        this.reportTime = reportTime;
        this.status = status;
        this.lastSuccessfulContactTime = lastSuccessfulContactTime;
        this.lastContactAttemptTime = lastContactAttemptTime;
        this.lastContactAttemptID = lastContactAttemptID;
        this.timeStarted = timeStarted;
        this.lastBoot = lastBoot;
        this.lastError = lastError;
        if (lastSuccessfulContactID != null) {
            this.lastSuccessfulContactID = lastSuccessfulContactID.getEncoded();
        }
    }


    public Date getLastBoot() {
        return lastBoot;
    }

    public String getLastContactAttemptID() {
        return lastContactAttemptID;
    }

    public Date getLastContactAttemptTime() {
        return lastContactAttemptTime;
    }

    public ErrorMessage getLastError() {
        return lastError;
    }

    /**
     * Converts the stored bytes with X509SerializationHelper.byteArrayToHex on each call, and
     * returns null rather than a hex string when no certificate is stored.
     */
    public String getLastSuccessfulContactID() throws UnsupportedEncodingException 
    {
        if (lastSuccessfulContactID != null) {
            return X509SerializationHelper.byteArrayToHex(lastSuccessfulContactID);
        } else {
            return null;
        }
    }

    public Date getLastSuccessfulContactTime() {
        return lastSuccessfulContactTime;
    }

    public Date getReportTime() {
        return reportTime;
    }

    public int getStatus() {
        return status;
    }

    public Date getTimeStarted() {
        return timeStarted;
    }

    public void setLastBoot(Date lastBoot) {
        this.lastBoot = lastBoot;
    }

    public void setLastContactAttemptID(String name) {
        lastContactAttemptID = name;
    }

    public void setLastContactAttemptTime(Date contactTime) {
        lastContactAttemptTime = contactTime;
    }

    public void setLastError(ErrorMessage message) {
        lastError = message;
    }

    /**
     * Replaces the stored bytes with the certificate's encoding, or clears them on null, so the
     * hex getter and lastSuccessfulContactID both reflect the new value.
     */
    public void setLastSuccessfulContactIDCert( X509Certificate cert ) throws CertificateEncodingException {
        if ( cert != null ) {
            lastSuccessfulContactID = cert.getEncoded();
        } else {
            lastSuccessfulContactID = null;
        }
    }

    /**
     * Takes hex text, the same form that getLastSuccessfulContactID returns, and decodes it with
     * hexToByteArray; null clears the stored ID.
     */
    public void setLastSuccessfulContactID(String cert) throws UnsupportedEncodingException {
        if (cert != null) {
            lastSuccessfulContactID = X509SerializationHelper.hexToByteArray(cert);
        } else {
            lastSuccessfulContactID = null;
        }
    }

    public void setLastSuccessfulContactTime(Date contactTime) {
        lastSuccessfulContactTime = contactTime;
    }

    public void setReportTime(Date reportTime) {
        this.reportTime = reportTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimeStarted(Date timeStarted) {
        this.timeStarted = timeStarted;
    }

    /**
     * Builds a certificate from the stored bytes through makeCertificate on each call, so any
     * CertificateException from the decoding surfaces here rather than when the bytes were set.
     */
    public X509Certificate lastSuccessfulContactID() throws CertificateException {

        if ( lastSuccessfulContactID == null ) {
            return null;
        }

        return X509SerializationHelper.makeCertificate(lastSuccessfulContactID);
    }
    
    
    /**
     * Produces one line of "name = value; " pairs in field order. The contact ID is appended as
     * the raw byte array, so it prints Java's default array text rather than hex;
     * getLastSuccessfulContactID gives the hex form.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("Report Time = " + reportTime + "; ");
        buf.append("Status = " + status + "; ");
        buf.append("Last Successful Contact Time = " + lastSuccessfulContactTime + "; ");
        buf.append("Last Successful Contact ID = " + lastSuccessfulContactID + "; ");
        buf.append("Last Contact Attempt Time = " + lastContactAttemptTime + "; ");
        buf.append("Last Contact Attempt ID = " + lastContactAttemptID + "; ");
        buf.append("Time Started = " + timeStarted + "; ");
        buf.append("Last Boot = " + lastBoot + "; ");
        buf.append("Last Error = " + lastError + "; ");

        return buf.toString();
    }
}
