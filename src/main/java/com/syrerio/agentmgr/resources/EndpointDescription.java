/*
 * A bean that describes the host an agent runs on, with int codes for the operating system type
 * and CPU architecture. The static helpers toOsType and toOsArch turn the os.name and os.arch
 * strings into those codes: they lower-case the text, test prefixes, exact names or a pattern in a
 * fixed order, and fall back to the OTHER code. Their results suit setOsType and
 * setOsArchitecture, but both setters accept any int. The other fields are plain values stored as
 * given.
 */
package com.syrerio.agentmgr.resources;

import java.io.Serializable;
import java.util.Date;

/**
 * Describes the machine an agent runs on: its operating system, time zone, locale, addresses and
 * names.
 */
public class EndpointDescription implements Serializable {
    /**
     * The type codes toOsType returns; 0 is the fallback for any name that matches no case.
     */
    public static final int OS_TYPE_OTHER = 0;
    public static final int OS_TYPE_WINDOWS = 1;
    public static final int OS_TYPE_LINUX = 2;
    public static final int OS_TYPE_AIX = 3;
    public static final int OS_TYPE_SOLARIS = 4;
    public static final int OS_TYPE_HPUX = 5;
    public static final int OS_TYPE_MACOS = 6;

    /**
     * The architecture codes toOsArch returns, again with 0 as the fallback.
     */
    public static final int OS_ARCH_OTHER = 0;
    public static final int OS_ARCH_X86 = 1;
    public static final int OS_ARCH_X86_64 = 2;
    public static final int OS_ARCH_PPC = 3;
    public static final int OS_ARCH_SPARC = 4;
    public static final int OS_ARCH_AARCH64 = 5;

    private String endpointID;
    private Date osInstallDate;
    /**
     * One of the OS_TYPE codes when it comes from toOsType, though nothing here limits it to them.
     */
    private int osType;
    /**
     * One of the OS_ARCH codes when it comes from toOsArch; the setter does not check it.
     */
    private int osArchitecture;
    private int osVersion;
    private int osMajorReleaseNum;
    private int osMinorReleaseNum;
    private String timeZoneName;
    private String locale;
    /**
     * The IPInfo array passed to the setter, stored without copying.
     */
    private IPInfo[] reportedIPAddress;
    private String canonicalHostName;
    private String hostName;
    private String label;

    /**
     * @param osName the os.name system property, e.g. "Windows XP" or "Linux"
     * @return one of the OS_TYPE constants; OS_TYPE_OTHER for a null or unknown name
     */
    public static int toOsType(String osName) {
        // Null becomes an empty string, which matches no prefix and gives OS_TYPE_OTHER; after
        // lower-casing, both "Windows 10" and "WINDOWS" match the first test.
        String name = (osName == null ? "" : osName.toLowerCase());
        if (name.startsWith("windows")) {
            return OS_TYPE_WINDOWS;
        } else if (name.startsWith("linux")) {
            return OS_TYPE_LINUX;
        } else if (name.startsWith("aix")) {
            return OS_TYPE_AIX;
        } else if (name.startsWith("sunos") || name.startsWith("solaris")) {
            return OS_TYPE_SOLARIS;
        } else if (name.startsWith("hp-ux")) {
            return OS_TYPE_HPUX;
        } else if (name.startsWith("mac")) {
            // This is a prefix test, so "Mac OS X" gives OS_TYPE_MACOS; the tests run in order and
            // the first match wins.
            return OS_TYPE_MACOS;
        }
        return OS_TYPE_OTHER;
    }

    /**
     * @param osArch the os.arch system property, e.g. "x86", "amd64" or "ppc64"
     * @return one of the OS_ARCH constants; OS_ARCH_OTHER for a null or unknown name
     */
    public static int toOsArch(String osArch) {
        // As in toOsType, null becomes an empty string and ends at the fallback.
        String arch = (osArch == null ? "" : osArch.toLowerCase());
        if (arch.equals("amd64") || arch.equals("x86_64")) {
            return OS_ARCH_X86_64;
        } else if (arch.equals("x86") || arch.matches("i[3-6]86")) {
            return OS_ARCH_X86;
        } else if (arch.startsWith("ppc") || arch.startsWith("power")) {
            return OS_ARCH_PPC;
        } else if (arch.startsWith("sparc")) {
            return OS_ARCH_SPARC;
        } else if (arch.equals("aarch64") || arch.equals("arm64")) {
            // Only these two exact names count; other ARM strings such as "arm" fall through to
            // OS_ARCH_OTHER.
            return OS_ARCH_AARCH64;
        }
        return OS_ARCH_OTHER;
    }

    public String getEndpointID() {
        return endpointID;
    }

    public void setEndpointID(String endpointID) {
        this.endpointID = endpointID;
    }

    public Date getOsInstallDate() {
        return osInstallDate;
    }

    public void setOsInstallDate(Date osInstallDate) {
        this.osInstallDate = osInstallDate;
    }

    public int getOsType() {
        return osType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public int getOsArchitecture() {
        return osArchitecture;
    }

    public void setOsArchitecture(int osArchitecture) {
        this.osArchitecture = osArchitecture;
    }

    public int getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(int osVersion) {
        this.osVersion = osVersion;
    }

    public int getOsMajorReleaseNum() {
        return osMajorReleaseNum;
    }

    public void setOsMajorReleaseNum(int osMajorReleaseNum) {
        this.osMajorReleaseNum = osMajorReleaseNum;
    }

    public int getOsMinorReleaseNum() {
        return osMinorReleaseNum;
    }

    public void setOsMinorReleaseNum(int osMinorReleaseNum) {
        this.osMinorReleaseNum = osMinorReleaseNum;
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }

    public void setTimeZoneName(String timeZoneName) {
        this.timeZoneName = timeZoneName;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public IPInfo[] getReportedIPAddress() {
        return reportedIPAddress;
    }

    public void setReportedIPAddress(IPInfo[] reportedIPAddress) {
        this.reportedIPAddress = reportedIPAddress;
    }

    public String getCanonicalHostName() {
        return canonicalHostName;
    }

    public void setCanonicalHostName(String canonicalHostName) {
        this.canonicalHostName = canonicalHostName;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
