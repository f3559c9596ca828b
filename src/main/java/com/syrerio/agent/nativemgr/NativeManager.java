package com.syrerio.agent.nativemgr;

import java.security.CodeSource;

public class NativeManager
{
    /**
     * Loads the library name through loader, from java.library.path. The location only names the
     * caller's bundle in the error.
     */
    public static void loadLibrary(LibraryLoader loader, String name, String location)
	throws SecurityException, UnsatisfiedLinkError
    {
	try {
	    loader.loadLibrary(name);
	} catch (UnsatisfiedLinkError e) {
	    UnsatisfiedLinkError error = new UnsatisfiedLinkError(
		"Cannot load native library " + name + " for " + location
		+ " from java.library.path=" + System.getProperty("java.library.path"));
	    error.initCause(e);
	    throw error;
	}
    }

    /**
     * Returns the location (jar or folder) the class was loaded from, or null if it has none.
     */
    public static String getBundleLocation(Class cls)
    {
	CodeSource source = cls.getProtectionDomain().getCodeSource();
	return source == null || source.getLocation() == null ? null : source.getLocation().toString();
    }
}
