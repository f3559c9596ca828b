package com.syrerio.agent.nativemgr;

/**
 * Implemented by a class that declares native methods. System.loadLibrary binds the library to
 * the class loader of its caller, so the class itself makes the call.
 */
public interface LibraryLoader
{
    void loadLibrary(String name)
	throws SecurityException, UnsatisfiedLinkError;
}
