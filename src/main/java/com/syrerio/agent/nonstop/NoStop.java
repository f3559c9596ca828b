/*
 * Loads the native library named nonstop and exposes its entry points as native methods that
 * start, restart, stop and poll a supervising process. The static initializer hands an instance of
 * this class, as the LibraryLoader, to NativeManager along with the library name and this class's
 * bundle location. The constants name the configuration files and executable used with the native
 * side.
 */
package com.syrerio.agent.nonstop;

import com.syrerio.agent.nativemgr.LibraryLoader;
import com.syrerio.agent.nativemgr.NativeManager;

public class NoStop implements LibraryLoader
{
    static
    {
	NativeManager.loadLibrary(
	    new NoStop(),
	    "nonstop",
	    NativeManager.getBundleLocation(NoStop.class));
    }

    /**
     * Called from NonStopThread.run with a quoted @-prefixed properties path and a -DIRECTORY
     * argument.
     */
    native int Start(String arguments);

    native void Restart();

    native String FindNonStopProgram();

    native String FindNonStopConfig();

    native String FindSMFNonStopConfig();

    /**
     * Polled once a second by NonStopStatusThread, where 1 and 2 trigger a shutdown and other
     * values are ignored.
     */
    native int getState();

    native void invokeStopBundle();

    native void invokeRestartBundle();

    native void Stop();

    /**
     * Callback used by NativeManager, which resolves the name through the JVM library path; a
     * missing library reaches the caller as UnsatisfiedLinkError.
     */
    public void loadLibrary(String libraryName)
	throws SecurityException, UnsatisfiedLinkError {
	System.loadLibrary(libraryName);
    }

    private static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Systems\n(C)Copyright Acme Systems 2004.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with Acme Systems.\n\n";
    public static final String SMF_NONSTOP_FILE = "config/smfnonstop.properties";
    public static final String NONSTOP_FILE = "config/nonstop.properties";
    public static final String SMF_NONSTOP_EXE = "nonstop.exe";
    public static final String SMF_NONSTOP_CONF_FILE = "smfnonstop.properties";
}
