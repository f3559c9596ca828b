/*
 * Builds the agent's file system paths from one base directory. That directory is kept in a JVM
 * system property, so a value passed to setBaseDirectory reaches every later lookup. Certificate
 * and key store files resolve under its cert subdirectory, and property and id files under its
 * config subdirectory. Each getter recomputes its path on every call. Default host and port values
 * and a backslash-to-slash path converter complete the class.
 */
package com.syrerio.agent.utils;

import java.io.File;
import java.util.StringTokenizer;

public class ConfigurationConstants
{
    private static final String COPYRIGHT = 
        "\n\nLicensed Materials - Property of Example Corp\n" +
            "(C)Copyright Example Corp 2004.\n" +
            "All Rights Reserved.\n" +
            "US Government Users Restricted Rights - Use, duplication \n" +
            "or disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    /**
     * Any code that sets this system property, such as a -D option at startup, changes every path
     * built below, since getBaseDirectory reads it on each call.
     */
    private static final String BASE_DIRECTORY_PROPERTY = "com.syrerio.agent.BaseDirectory";
    private static final String CERT_DIR = "cert";
    private static final String CONFIG_DIR = "config";
    private static final String KEYSTORE_FILE = "agentKeys.jks";
    private static final String TRUSTSTORE_FILE = "agentTrust.jks";
    private static final String PWD_FILE = "pwd";
    private static final String CERT_REVOCATION_FILE = "CertificateRevocationList";
    private static final String AGENT_ID_FILE = "agentId";
    private static final String AGENT_PROP_FILE = "endpoint.properties";
    private static final String AGENTMGR_PROP_FILE = "agentMgr.properties";
    private static final String DEFAULT_HOST = "localhost";
    private static final int DEFAULT_PORT = 9510;
    private static final int DEFAULT_REGISTRATION_PORT = 9511;
    private static final String DEFAULT_DATASTORE_FILE = "logging.properties";
    private static final String SUBAGENTS_DIR = "subagents";
    private static final String MESSAGE_BUNDLE_DIR = "nls";

    public static void setBaseDirectory(String baseDir)
    {
        // A null or empty argument is ignored, so an earlier value, or the user.dir fallback,
        // stays in effect.
        if ((baseDir != null) && (!baseDir.equals("")))
        {
            System.setProperty(BASE_DIRECTORY_PROPERTY, baseDir);
        }
    }

    public static String getBaseDirectory()
    {
        String dir = System.getProperty(BASE_DIRECTORY_PROPERTY);
        if (dir == null)
        {
            // With no base directory set, the JVM's current working directory is used.
            dir = System.getProperty("user.dir");
        }
        File f = new File(dir);
        // A relative base is resolved against the working directory, e.g. "agent" run from /opt
        // becomes /opt/agent.
        if (!f.isAbsolute())
        {
            dir = f.getAbsolutePath();
        }
        return dir;
    }

    public static String getCertDirectory()
    {
        // With base /opt/agent this gives /opt/agent/cert, so getKeystoreFile returns
        // /opt/agent/cert/agentKeys.jks.
        return getBaseDirectory() + File.separator + CERT_DIR;
    }

    public static String getConfigDirectory()
    {
        return getBaseDirectory() + File.separator + CONFIG_DIR;
    }

    public static String getSubagentsDirectory()
    {
        return getBaseDirectory() + File.separator + SUBAGENTS_DIR;
    }
    
    public static String getMessageBundleDirectory()
    {
        return getBaseDirectory() + File.separator + MESSAGE_BUNDLE_DIR;
    }

    public static String getAgentConfigFile()
    {
        return getConfigDirectory() + File.separator + AGENT_PROP_FILE;
    }

    public static String getAgentMgrConfigFile()
    {
        return getConfigDirectory() + File.separator + AGENTMGR_PROP_FILE;
    }

    public static String getPasswordFile()
    {
        return getCertDirectory() + File.separator + PWD_FILE;
    }

    public static String getKeystoreFile()
    {
        return getCertDirectory() + File.separator + KEYSTORE_FILE;
    }

    public static String getTruststoreFile()
    {
        return getCertDirectory() + File.separator + TRUSTSTORE_FILE;
    }

    public static String getCertRevocationFile()
    {
        return getCertDirectory() + File.separator + CERT_REVOCATION_FILE;
    }

    public static String getAgentIdFile()
    {
        return getConfigDirectory() + File.separator + AGENT_ID_FILE;
    }

    public static String getDataStoreFile()
    {
            // The data store path is logging.properties inside the config directory.
            return getConfigDirectory() + File.separator + DEFAULT_DATASTORE_FILE;
    }

    public static String getDefaultHost()
    {
        return DEFAULT_HOST;
    }

    public static int getDefaultPort()
    {
        return DEFAULT_PORT;
    }

    public static int getDefaultRegistrationPort()
    {
        return DEFAULT_REGISTRATION_PORT;
    }

    // Rebuilds the path with '/' in place of '\', always ending in '/'
    public static String changeBackslashToSlash(String path)
    {
        String newDir = "";
        StringTokenizer st = new StringTokenizer(path, "\\");
        // With one token the path is kept exactly as given, so a single leading or trailing
        // backslash survives, e.g. "dir\" becomes "dir\/".
        if (st.countTokens() == 1) {
            newDir = path;
            if (!newDir.endsWith("/")) {
                newDir = newDir + "/";
            }
        } else {
            // Every token gets a "/" appended and empty segments yield no tokens, so doubled or
            // leading backslashes disappear, e.g. "C:\dir\\sub" becomes "C:/dir/sub/".
            do {
                newDir = newDir + st.nextToken() + "/";
            } while (st.hasMoreTokens());
        }
        return newDir;
    }

}
