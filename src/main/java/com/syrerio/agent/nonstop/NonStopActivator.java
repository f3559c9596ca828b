/*
 * OSGi activator that runs nonstop supervision only when the system property
 * com.syrerio.agent.nonstop.launcher is set, and reports whether supervision is on through the
 * property com.syrerio.agent.nonstop. start stores the context and spawns a NonStopThread, and
 * stop halts that thread if it is still running. The thread reference is the state the two
 * callbacks share.
 */
package com.syrerio.agent.nonstop;

import com.syrerio.agent.log.LogMgr;
import com.syrerio.agent.log.Logger;
import com.syrerio.agent.log.Tracer;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class NonStopActivator implements BundleActivator
{
    private static final String CLASS = NonStopActivator.class.getName();
    private static Logger logger = null;
    private static Tracer tracer = null;
    private NonStopThread nonstopThread;

    public BundleContext context;

    private static final String START = "start";
    private static final String STOP = "stop";

    static {
	logger = LogMgr.getEndpointLogger( "logger.core" );
	tracer = LogMgr.getEndpointTracer( "tracer.core" );
    }

    private static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Systems\n(C)Copyright Acme Systems 2004.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with Acme Systems.\n\n";

    public void start(BundleContext bc)
	throws Exception
    {
	// Tracing is sampled once so that the entry and exit records stay paired even if tracing
	// changes during the call.
	boolean traceEnabled = tracer.isTracing();
	if (traceEnabled) {
	    tracer.traceEntry(CLASS, START, bc);
	}

	this.context = bc;

	String launcher =
	    System.getProperty("com.syrerio.agent.nonstop.launcher");

	// Without the launcher property no thread is created, so stop later finds nonstopThread null
	// and only resets the flag.
	if (launcher != null) {
	    System.setProperty("com.syrerio.agent.nonstop", "true");
	    this.nonstopThread = new NonStopThread();
	    this.nonstopThread.start();
	}

	if(traceEnabled) {
	    tracer.traceExit( CLASS, START );
	}

    }

    public void stop(BundleContext bc)
	throws Exception
    {
	boolean traceEnabled = tracer.isTracing();
	if (traceEnabled) {
	    tracer.traceEntry(CLASS, STOP, bc);
	}

	// isAlive skips halt once run has already returned from the native Start call.
	if(this.nonstopThread != null && this.nonstopThread.isAlive()) {
	    this.nonstopThread.halt();
	}

	// Reset whether or not a thread was started.
	System.setProperty("com.syrerio.agent.nonstop", "false");

	if(traceEnabled) {
	    tracer.traceExit( CLASS, STOP );
	}
    }

}
