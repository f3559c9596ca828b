/*
 * A bean that carries an agent's identity, release levels, JVM details, certificate, access points
 * and installed bundles. It is filled either by the full constructor or by the setters. The
 * certificate is kept only as its encoded bytes and crosses the bean interface as hex text, so
 * getCredentials and setCredentials pass a string back and forth while the constructor takes an
 * X509Certificate. Arrays and the Date are stored as given, so the caller and the bean share them.
 */
package com.syrerio.agentmgr.resources;

import com.syrerio.agentmgr.wsdl.util.X509SerializationHelper;

import java.io.Serializable;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Describes an agent: its ID, version, JVM, credentials, access points and installed bundles.
 */
public class AgentDescription implements Serializable {
    private String agentID;
    /**
     * Names the form agentID is written in; it is free text and is not checked against agentID.
     */
    private String agentIDFormat;
    /**
     * A plain int code with no constants defined here, so any value is accepted.
     */
    private int agentType;
    /**
     * Version, major and minor release are three separate ints; none is range-checked.
     */
    private int version;
    private int majorReleaseNum;
    private int minorReleaseNum;
    /**
     * Stored as the same Date object the caller passes, so later changes to it by the caller show
     * through.
     */
    private Date installDate;
    private String label;
    private String jvmVendor;
    private String jvmVersion;
    private String creatorName;
    /**
     * The certificate is held as its encoded bytes, as in AgentOperationalStatus.
     */
    private byte[] credentials;
    /**
     * Stored as the array passed in and may be null; the array is shared, not copied.
     */
    private AgentAccessPoint[] agentAccessPoints;
    private OSGiBundleDescription[] installedBundles;

    public AgentDescription() {
    }

    /**
     * A null certificate leaves credentials null, which getCredentials then reports as null; an
     * encoding failure throws CertificateEncodingException.
     */
    public AgentDescription(String agentID, String agentIDFormat, int agentType,
                            int version, int majorReleaseNum, int minorReleaseNum,
                            Date installDate, String label,
                            String jvmVendor, String jvmVersion,
                            String creatorName, X509Certificate credentials, AgentAccessPoint[] agentAccessPoints,
                            OSGiBundleDescription[] installedBundles) throws CertificateEncodingException {
        this.agentID = agentID;
        this.agentIDFormat = agentIDFormat;
        this.agentType = agentType;
        this.version = version;
        this.majorReleaseNum = majorReleaseNum;
        this.minorReleaseNum = minorReleaseNum;
        this.installDate = installDate;
        this.label = label;
        this.jvmVendor = jvmVendor;
        this.jvmVersion = jvmVersion;
        this.creatorName = creatorName;
        this.agentAccessPoints = agentAccessPoints;
        this.installedBundles = installedBundles;
        if (credentials != null) {
            // Encoded at once, so only the bytes are kept and the certificate object is not held.
            this.credentials = credentials.getEncoded();
        }
    }

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public String getAgentIDFormat() {
        return agentIDFormat;
    }

    public void setAgentIDFormat(String agentIDFormat) {
        this.agentIDFormat = agentIDFormat;
    }

    public int getAgentType() {
        return agentType;
    }

    public void setAgentType(int agentType) {
        this.agentType = agentType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getMajorReleaseNum() {
        return majorReleaseNum;
    }

    public void setMajorReleaseNum(int majorReleaseNum) {
        this.majorReleaseNum = majorReleaseNum;
    }

    public int getMinorReleaseNum() {
        return minorReleaseNum;
    }

    public void setMinorReleaseNum(int minorReleaseNum) {
        this.minorReleaseNum = minorReleaseNum;
    }

    public Date getInstallDate() {
        return installDate;
    }

    public void setInstallDate(Date installDate) {
        this.installDate = installDate;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getJvmVendor() {
        return jvmVendor;
    }

    public void setJvmVendor(String jvmVendor) {
        this.jvmVendor = jvmVendor;
    }

    public String getJvmVersion() {
        return jvmVersion;
    }

    public void setJvmVersion(String jvmVersion) {
        this.jvmVersion = jvmVersion;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    /**
     * @return the encoded certificate as hex text, or null if there is none
     */
    public String getCredentials() {
        // The hex text is rebuilt from the stored bytes on every call.
        return (credentials == null ? null : X509SerializationHelper.byteArrayToHex(credentials));
    }

    public void setCredentials(String hex) {
        // Null clears the certificate; any other text is decoded back to bytes, the reverse of
        // getCredentials.
        credentials = (hex == null ? null : X509SerializationHelper.hexToByteArray(hex));
    }

    public AgentAccessPoint[] getAgentAccessPoints() {
        return agentAccessPoints;
    }

    public void setAgentAccessPoints(AgentAccessPoint[] agentAccessPoints) {
        this.agentAccessPoints = agentAccessPoints;
    }

    public OSGiBundleDescription[] getInstalledBundles() {
        return installedBundles;
    }

    public void setInstalledBundles(OSGiBundleDescription[] installedBundles) {
        this.installedBundles = installedBundles;
    }
}
