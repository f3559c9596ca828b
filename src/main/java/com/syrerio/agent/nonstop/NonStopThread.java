/*
 * Runs the native nonstop supervisor on its own thread and watches it from a second thread. run
 * builds the argument string from the configuration and base directories, starts a
 * NonStopStatusThread, then blocks in NoStop.Start. The status thread polls getState each second,
 * and on 1 or 2 it records an outband stop or restart in com.syrerio.agent.nonstop.state, stops
 * SMF and exits the JVM. halt reads the same property and forwards an inband restart or stop to
 * the native side.
 */
package com.syrerio.agent.nonstop;

import com.syrerio.agent.log.LogMgr;
import com.syrerio.agent.log.Logger;
import com.syrerio.agent.log.Tracer;
import com.syrerio.agent.system.SMFLauncher;
import com.syrerio.agent.utils.ConfigurationConstants;

import java.io.File;

public class NonStopThread extends Thread {
    private static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Systems\n(C)Copyright Acme Systems 2004.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with Acme Systems.\n\n";
    private static final String CLASS;
    private static Logger logger = null;
    private static Tracer tracer = null;

    /**
     * Assigned in run; halt dereferences it, so halt relies on run having started first.
     */
    private NoStop noStopper;
    private static final String RUN = "run";
    private static final String HALT = "halt";


    static {
	logger = LogMgr.getEndpointLogger( "logger.core" );
        tracer = LogMgr.getEndpointTracer( "tracer.core" );
        CLASS = NonStopThread.class.getName();
    }

    public void run()
    {
        boolean traceEnabled = tracer.isTracing();
        if (traceEnabled) {
            tracer.traceEntry(CLASS, RUN);
        }

	this.noStopper = new NoStop();

	// For example, config directory /opt/a/config and base /opt/a on Unix give
	// @"/opt/a/config/smfnonstop.properties" -DIRECTORY="/opt/a/".
	String arguments = "@\"" + ConfigurationConstants.getConfigDirectory() + File.separator
	    + NoStop.SMF_NONSTOP_CONF_FILE + "\" -DIRECTORY=\"" + ConfigurationConstants.getBaseDirectory()
	    + File.separator + "\"";

	// Started after noStopper is assigned, so the poller reads a non-null native handle.
	NonStopStatusThread status = new NonStopStatusThread(this);

	status.start();

	// The exit trace is written only after the native Start call returns.
	this.noStopper.Start(arguments);
	if(traceEnabled) {
	    tracer.traceExit(CLASS, RUN);
	}
    }

    public void halt()
    {
        boolean traceEnabled = tracer.isTracing();
        if (traceEnabled) {
            tracer.traceEntry(CLASS, HALT);
        }
	String state =
	    System.getProperty("com.syrerio.agent.nonstop.state");

	// An absent or unknown state, including the outband values the status thread sets, leaves the
	// native process alone.
	if(state != null && state.equals("inbandrestart")) {
	    noStopper.Restart();
	} else if(state != null && state.equals("inbandstop")) {
	    noStopper.Stop();
	}

	if(traceEnabled) {
	    tracer.traceExit(CLASS, HALT);
	}
    }

    /**
     * Static nested class that keeps its owner explicitly in order to reach owner.noStopper.
     */
    public static class NonStopStatusThread extends Thread {

        private final NonStopThread owner;

        public NonStopStatusThread(NonStopThread owningThread) {
            owner = owningThread;
        }

        public void run() {
            while (true) {
                int status =  owner.noStopper.getState();

                switch (status) {
                case 1 :
                    // The state property is set before stopSMF and exit, so the value is in place
                    // while shutdown runs.
                    System.setProperty("com.syrerio.agent.nonstop.state","outbandstop");
                    SMFLauncher.stopSMF();
                    System.exit(0);
                case 2 :
                    System.setProperty("com.syrerio.agent.nonstop.state","outbandrestart");
                    SMFLauncher.stopSMF();
                    System.exit(0);
                    break;
                default :
                    break;
            }

            // A failed or interrupted sleep is logged and traced, and polling then continues.
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
                logger.logException(3,CLASS,RUN,e);
                if(tracer.isTracing()) {
                    tracer.traceException(CLASS, RUN, e);
                }
                }
            }
        }
    }

}
