package com.syrerio.agent.service;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Gathers facts about the host and Java runtime, works out which operating system family it runs
 * on, and uses that to choose a binary directory name and the diagnostic commands to run.
 * getSystemInfo must come first: it fills the 11-slot array that HtmlFile.writeSystemInfo prints
 * and sets osName and cpuArchString, which isWindows, isHP, getOSBinDir and buildCommandList read.
 * buildCommandList also records whether the system information tool exists and where its report
 * goes, read back through getMsReportPath and doesMsInfoExist.
 */
public class PlatformInformation {
    
    /**
     * Family codes stored in osName; ERROR_OS marks an os.name that no prefix matches.
     */
    public static final int WINDOWS_OS   = 0;
    public static final int AIX_OS       = 1;
    public static final int SOLARIS_OS   = 2;
    public static final int LINUX_OS     = 3;
    public static final int HP_OS        = 4;
    public static final int ERROR_OS     = -999;

    /**
     * Prefixes that setOS tests against the start of the os.name property.
     */
    public static final String WINDOWS = "Windows";
    public static final String AIX = "AIX";
    public static final String SOLARIS = "SunOS";
    public static final String LINUX = "Linux";
    public static final String HP = "HP-UX";

    /**
     * Directory names returned by getOSBinDir, one per family plus one for Linux on s390.
     */
    public static final String WINDOWS_BINDIR = "WIN32_I386";
    public static final String AIX_BINDIR = "aix_power";
    public static final String SOLARIS_BINDIR = "solaris_sparc";
    public static final String LINUX_BINDIR = "linux_i386";
    public static final String MAINFRAME_LINUX_BINDIR = "linux_s390";
    public static final String HP_BINDIR = "hp-ux_pa-risc";
    
    public static final String MSINFO32_EXE_PATH = "C:\\Program Files\\Common Files\\Microsoft Shared\\MSInfo\\msinfo32.exe";
    
    /**
     * Starts at -1, which is none of the codes above, until getSystemInfo classifies the OS; while
     * it stays -1, isWindows and isHP return false and getOSBinDir falls to its default.
     */
    public int osName = -1;
    private String cpuArchString; 
    private String msReportPath;
	/**
	 * True only after buildCommandList has found the executable at MSINFO32_EXE_PATH.
	 */
	private boolean msInfoExists = false;
    
    private String getDateTime() {
    
        String dateTime = "";
    
        Calendar cal = null;
        String DATE_FORMAT = ""; 
        SimpleDateFormat sdf = null;
        
        cal = Calendar.getInstance(TimeZone.getDefault());
        // Month, day and four-digit year, then 24-hour time to the second, in the default time
        // zone.
        DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
        sdf = new SimpleDateFormat(DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getDefault());
        
        dateTime = sdf.format(cal.getTime());
        
        return dateTime;
    }
    
    private String getHostName() {
    
        String host = "";
        
        try {
            // If the local host cannot be resolved, the stack trace is printed and "" is returned;
            // getHostAddress does the same.
            InetAddress local = InetAddress.getLocalHost();
            host = local.getHostName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return host;
        
    }
    
    private String getHostAddress() {
    
        String ip = "";
        
        try {
            InetAddress local = InetAddress.getLocalHost();
            ip = local.getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return ip;
        
    }
    
    public String[] getSystemInfo() {
        // Every slot starts as "", so a failed host name or address lookup leaves "" there; the
        // slot order is what writeSystemInfo indexes.
        String[] osInfo = {"","","","","","","","","","",""};
        
        //get date and time
        osInfo[0] = getDateTime();
        osInfo[1] = getHostName();
        osInfo[2] = getHostAddress();
        osInfo[3] = System.getProperty("os.arch");
        osInfo[4] = System.getProperty("os.name");
        osInfo[5] = System.getProperty("os.version");
        osInfo[6] = System.getProperty("java.version");
        osInfo[7] = System.getProperty("java.class.path");
        osInfo[8] = System.getProperty("java.home");
        osInfo[9] = System.getProperty("java.vm.name");
        osInfo[10] = System.getProperty("java.vm.version");
        
        // Kept for getOSBinDir, which tells Linux on s390 apart from other Linux by this value.
        cpuArchString = osInfo[3];
        setOS(osInfo[4]);
        // An os.name that no prefix matches stops the whole JVM with status 1; an empty os.name
        // leaves osName at -1 and does not exit.
        if (osName == ERROR_OS) {
            System.out.println("UNKNOWN OS. Exiting Service tool");
            System.exit(1);
        }

        return osInfo;
    }

    public boolean isWindows() {
        if(osName == WINDOWS_OS) {
            return true;
        }
        return false;
    }

    public boolean isHP() {
        if (osName ==HP_OS) {
            return true;
        }

        return false;
    }

    public String getOSBinDir() {
        switch (osName) {
            case WINDOWS_OS:
                return WINDOWS_BINDIR;
            case AIX_OS:
                return AIX_BINDIR;
            case SOLARIS_OS:
                return SOLARIS_BINDIR;
            case LINUX_OS:
            	// Case-insensitive prefix test, e.g. "s390x" gives linux_s390 while "amd64" gives
            	// linux_i386.
            	if (cpuArchString.toLowerCase().startsWith("s390")) {
                    return MAINFRAME_LINUX_BINDIR;
                }
                return LINUX_BINDIR;
            case HP_OS:
                return HP_BINDIR;
            // Reached for -1 and ERROR_OS, so an unclassified host gets the Windows directory.
            default:
                return WINDOWS_BINDIR;
        }
    }

    private void setOS(String osString) {
        // Prefixes are tried in this order, e.g. any name starting with "Windows" gives WINDOWS_OS
        // and "SunOS" gives SOLARIS_OS; an empty string changes nothing.
        if(osString.length() > 0){
        if(osString.startsWith(WINDOWS)){
            osName = WINDOWS_OS;
        } else if (osString.startsWith(AIX)) {
            osName = AIX_OS;
        } else if (osString.startsWith(SOLARIS)) {
            osName = SOLARIS_OS;
        } else if (osString.startsWith(LINUX)) {
            osName = LINUX_OS;
        } else if (osString.startsWith(HP)) {
            osName = HP_OS;
        } else {
            osName = ERROR_OS;
        }
        }
    }
    
    /**
     * installDir is joined to file names with no separator added, so it must end with one:
     * "/opt/agent/" gives "ls -l /opt/agent/cert". The list starts with the agent version command
     * and network commands, then lists the install directory and eight subdirectories, recursively
     * for the two bundle directories, logs and subagents. Windows quotes each path and runs it
     * through cmd /c; HP-UX queries only interface lan0, while other Unix systems query all
     * interfaces. Returns a raw Vector of command strings.
     */
    public Vector buildCommandList(String installDir) {
        Vector WinCmdList = new Vector();
        Vector UnixCmdList = new Vector();
        //Generic commands
        if(isWindows()){
            WinCmdList.add("cmd /c \"" + installDir + "endpoint" + "\"" + " version");
            WinCmdList.add("ipconfig /all");
            WinCmdList.add("netstat -a");
            // The path names a file, which doesDirExist also accepts since it only tests
            // existence.
            if (doesDirExist(MSINFO32_EXE_PATH, null)) {
                StringBuffer buf = new StringBuffer("\"" + MSINFO32_EXE_PATH + "\" /report ");
                // The stored report path keeps its surrounding quotes, so getMsReportPath returns
                // it quoted; setting it here is also what makes doesMsInfoExist true.
                StringBuffer msReportBuf = new StringBuffer("\"" + installDir+"msInfo.txt" + "\"");
                setMsReportPath(msReportBuf.toString());
                setMsInfo(true);
                buf.append(msReportPath);
                WinCmdList.add(buf.toString());
            }
        } else if (isHP()) {
            UnixCmdList.add(installDir + "endpoint.sh version");
            UnixCmdList.add("ifconfig lan0");
            UnixCmdList.add("netstat -a");
        } else {
            UnixCmdList.add(installDir + "endpoint.sh version");
            UnixCmdList.add("ifconfig -a");
            UnixCmdList.add("netstat -a");
        }
        
        //Common Agent related 
        StringBuffer bufBasedir = new StringBuffer("");
        StringBuffer bufCert = new StringBuffer("");
        StringBuffer bufConfig = new StringBuffer("");
        StringBuffer bufInstallableBundles = new StringBuffer("");
        StringBuffer bufInstalledBundles = new StringBuffer("");
        StringBuffer bufJre = new StringBuffer("");
        StringBuffer bufLib = new StringBuffer("");
        StringBuffer bufLogs = new StringBuffer("");
        StringBuffer bufSubagents = new StringBuffer("");
        
        // Both branches fill the same buffers; only the list for this OS is non-empty and
        // returned.
        if(isWindows()){
            bufBasedir.append("cmd /c dir \"" + installDir);
            WinCmdList.add(bufBasedir.toString());
            
            bufCert.append("cmd /c dir \"" + installDir);
            bufCert.append("cert\"");
            WinCmdList.add(bufCert.toString());
            
            bufConfig.append("cmd /c dir \"" + installDir);
            bufConfig.append("config\"");
            WinCmdList.add(bufConfig.toString());
            
            bufInstallableBundles.append("cmd /c dir /s \"" + installDir);
            bufInstallableBundles.append("installableBundles\"");
            WinCmdList.add(bufInstallableBundles.toString());
            
            bufInstalledBundles.append("cmd /c dir /s \"" + installDir);
            bufInstalledBundles.append("installedBundles\"");
            WinCmdList.add(bufInstalledBundles.toString());
                        
            bufJre.append("cmd /c dir \"" + installDir);
            bufJre.append("jre\"");
            WinCmdList.add(bufJre.toString());
            
            bufLib.append("cmd /c dir \"" + installDir);
            bufLib.append("lib\"");
            WinCmdList.add(bufLib.toString());
            
            bufLogs.append("cmd /c dir /s \"" + installDir);
            bufLogs.append("logs\"");
            WinCmdList.add(bufLogs.toString());
            
            bufSubagents.append("cmd /c dir /s \"" + installDir);
            bufSubagents.append("subagents\"");
            WinCmdList.add(bufSubagents.toString());
        } else {
            bufBasedir.append("ls -l " + installDir);
            UnixCmdList.add(bufBasedir.toString());

            bufCert.append("ls -l " + installDir);
            bufCert.append("cert");
            UnixCmdList.add(bufCert.toString());
            
            bufConfig.append("ls -l " + installDir);
            bufConfig.append("config");
            UnixCmdList.add(bufConfig.toString());
            
            bufInstallableBundles.append("ls -lR " + installDir);
            bufInstallableBundles.append("installableBundles");
            UnixCmdList.add(bufInstallableBundles.toString());
            
            bufInstalledBundles.append("ls -lR " + installDir);
            bufInstalledBundles.append("installedBundles");
            UnixCmdList.add(bufInstalledBundles.toString());
                        
            bufJre.append("ls -l " + installDir);
            bufJre.append("jre");
            UnixCmdList.add(bufJre.toString());
            
            bufLib.append("ls -l " + installDir);
            bufLib.append("lib");
            UnixCmdList.add(bufLib.toString());
            
            bufLogs.append("ls -lR " + installDir);
            bufLogs.append("logs");
            UnixCmdList.add(bufLogs.toString());
            
            bufSubagents.append("ls -lR " + installDir);
            bufSubagents.append("subagents");
            UnixCmdList.add(bufSubagents.toString());
        }
        
        if (isWindows()) {
            return WinCmdList;    
        } else {
            return UnixCmdList;    
        }
    }

    /**
     * With a null subDirectory the first argument is tested as is; otherwise the two are joined
     * with the platform separator, e.g. "C:\agent" and "logs" on Windows give "C:\agent\logs".
     * True for any existing file, not only directories.
     */
    public boolean doesDirExist(String directory, String subDirectory) {
        File tryDirectory;
        if (subDirectory == null) {
            tryDirectory = new File(directory);
        } else {
            tryDirectory = new File(directory + File.separator + subDirectory);
        }
        if (tryDirectory.exists()) {
            return true;
        } 
        
        return false;
    }

	/**
	 * Null until buildCommandList finds the executable.
	 */
	public String getMsReportPath() {
		return msReportPath;
	}

	public void setMsReportPath(String msReportPath) {
		this.msReportPath = msReportPath;
	}

	public boolean doesMsInfoExist() {
		return msInfoExists;
	}
	
	public void setMsInfo(boolean msInfoExists) {
		this.msInfoExists = msInfoExists;
	}
}
