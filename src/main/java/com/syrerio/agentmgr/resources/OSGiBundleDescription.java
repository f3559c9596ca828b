/*
 * A bean that describes one bundle in the OSGi framework: its ID, state, install location, name,
 * description, vendor and a version split into three ints. Every field is set through its setter
 * and nothing is validated.
 */
package com.syrerio.agentmgr.resources;

import java.io.Serializable;

/**
 * Describes one bundle installed in the agent's OSGi framework.
 */
public class OSGiBundleDescription implements Serializable {
    /**
     * A long, the same width as the ID that Bundle.getBundleId() returns.
     */
    private long bundleID;
    /**
     * A state code that is not checked against the Bundle state constants, so any int is stored.
     */
    private int state;
    /**
     * The location the bundle was installed from, for example a reference:file: path like the ones
     * SMFLauncher builds.
     */
    private String sourceLocation;
    private String name;
    private String description;
    private String vendorName;
    /**
     * The version is split into three int fields with no qualifier field, so a version's qualifier
     * text has no place here.
     */
    private int version;
    private int majorReleaseNum;
    private int minorReleaseNum;

    public long getBundleID() {
        return bundleID;
    }

    public void setBundleID(long bundleID) {
        this.bundleID = bundleID;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSourceLocation() {
        return sourceLocation;
    }

    public void setSourceLocation(String sourceLocation) {
        this.sourceLocation = sourceLocation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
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
}
