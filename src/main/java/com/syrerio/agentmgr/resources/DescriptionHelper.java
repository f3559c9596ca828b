package com.syrerio.agentmgr.resources;

import com.syrerio.agentmgr.wsdl.util.X509SerializationHelper;

import java.net.SocketException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides helper methods to create common AgentMgr objects
 * that are needed by a client, such as the Endpoint
 * descriptions.
 *
 */
public class DescriptionHelper
{
    private static final String CLASSNAME = DescriptionHelper.class.getName();
    
    
    private static final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n" //$NON-NLS-1$
            + "(C)Copyright Examplesoft Corporation 2004.\n" //$NON-NLS-1$
            + "All Rights Reserved.\n" //$NON-NLS-1$
            + "US Government Users Restricted Rights - Use, duplication \n" //$NON-NLS-1$
            + "or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n\n"; //$NON-NLS-1$
    
    // Matches X.X.X, X.X or a lone X version number.
    private static final Pattern VERSION_PATTERN = 
        Pattern.compile("((\\d+)\\.(\\d+)\\.(\\d+))|((\\d+)\\.(\\d+))|((\\d+))"); //$NON-NLS-1$

    // Parses the version string and returns an array of version
    // components.
    public static int[] parseVersion(String versionString) {

        // All three parts stay -1 when the input is null or has no digits. Once a match is found,
        // missing parts become 0: "6.1" gives {6,1,0} and "10" gives {10,0,0}.
        int[] versionArray = { -1, -1, -1 };
        
        if (versionString != null) {
    
            Matcher m = VERSION_PATTERN.matcher(versionString);
    
            // find takes the first digit run anywhere, so "2.6.32-generic" gives {2,6,32}. The
            // alternatives run longest first, so "5.1.2600" is read as three parts and not stopped
            // at "5.1".
            if (m.find()) {
                // Groups 1-4 belong to X.X.X, 5-7 to X.X and 8-9 to X. A digit run too long for an
                // int throws NumberFormatException.
                if (m.group(1) != null) { // X.X.X
                    versionArray[0] = Integer.parseInt(m.group(2));
                    versionArray[1] = Integer.parseInt(m.group(3));
                    versionArray[2] = Integer.parseInt(m.group(4));
                } else if (m.group(5) != null) { // X.X
                    versionArray[0] = Integer.parseInt(m.group(6));
                    versionArray[1] = Integer.parseInt(m.group(7));
                    versionArray[2] = 0;
                } else { // X
                    versionArray[0] = Integer.parseInt(m.group(9));
                    versionArray[1] = 0;
                    versionArray[2] = 0;
                }                    
            }
        }
        
        return versionArray;
    }
    
    /**
     * Returns a properly initialized EndpointDescription object using the operating system GUID
     * supplied and information about the operating system.
     * 
     * @param osGuid The unique GUID of the operating system that will be described.
     * 
     * @return The EndpointDescription with data describing the operating system.
     */
    public static EndpointDescription getEndpointDescription(byte[] osGuid) 
    {
        // The byte GUID is turned into hex and then goes through the String overload.
        return getEndpointDescription(X509SerializationHelper.byteArrayToHex(osGuid));
    }

    /**
     * Returns a properly initialized EndpointDescription object using the operating system GUID
     * supplied and information about the operating system.
     * 
     * @param osGuid The unique GUID of the operating system that will be described.
     * 
     * @return The EndpointDescription with data describing the operating system.
     */
    public static EndpointDescription getEndpointDescription( String osGuid  ) 
    {
        // Apart from the GUID, every field describes the host running this JVM, taken from its
        // system properties and network interfaces.
        EndpointDescription ed = new EndpointDescription();
        
        ed.setEndpointID( GUIDHelper.formatGUID( osGuid ) );
        ed.setOsInstallDate( null );  // not retrieving at this time

        // get the operating system info
        ed.setOsType(EndpointDescription.toOsType(System.getProperty("os.name")));
        ed.setOsArchitecture(EndpointDescription.toOsArch(System.getProperty("os.arch")));
        // If os.version is absent, the three OS version numbers are all -1.
        int [] versionArray = parseVersion(System.getProperty("os.version"));
        ed.setOsVersion(versionArray[0]);
        ed.setOsMajorReleaseNum(versionArray[1]);
        ed.setOsMinorReleaseNum(versionArray[2]);

        // get the time zone
        String tzName = System.getProperty("user.timezone"); 
        // user.timezone may be unset, so the default time zone's ID is used in its place.
        if (tzName == null) {
            tzName = TimeZone.getDefault().getID();
        }
        ed.setTimeZoneName( tzName );
        ed.setLocale( Locale.getDefault().toString() );

        // get the IP addresses and hostnames
        try {
            // If a SocketException occurs, the IP addresses, host names and label stay unset. The
            // OS, time zone and locale fields are still returned.
            EndpointIPData ipData = EndpointIPData.getInstance();
            IPInfo[] ipAddresses = ipData.getIPAddresses();
            ed.setReportedIPAddress( ipAddresses );
            ed.setCanonicalHostName( ipData.getFQHostName() );
            ed.setHostName( ipData.getHostName() );
            // set the label for easier readability
            if (ed.getCanonicalHostName() != null) {
                ed.setLabel( ed.getCanonicalHostName() );
            } else if (ed.getHostName() != null) {
                ed.setLabel( ed.getHostName() );
            }
        } catch ( SocketException e ) {
            // network data is left unset
        }

        return ed;
    }
}
