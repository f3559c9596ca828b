/*
 * Exposes stopping and restarting the endpoint both as ControllerService calls and as CLI
 * commands. Each request logs a message, starts a ShutdownWorker thread and returns at once, so a
 * CLI reply can be sent while the worker sleeps five seconds before calling SMFLauncher.stopSMF
 * and System.exit(0). The restart flag matters only when the nonstop system property is "true",
 * where it picks the state value left in a system property before exit. Otherwise stop and restart
 * end the same way.
 */
package com.syrerio.agent.controller;

import com.syrerio.agent.log.LogMgr;
import com.syrerio.agent.log.Logger;
import com.syrerio.agent.log.Tracer;
import com.syrerio.agent.system.SMFLauncher;
import com.syrerio.agent.utils.CLIProvider;
import com.syrerio.agent.utils.MessageFormatter;

import java.rmi.RemoteException;
import java.util.ResourceBundle;

import org.osgi.framework.BundleContext;

public class Controller implements ControllerService,CLIProvider {

  private BundleContext context = null;
  private Logger logger = null;
  private Tracer tracer = null;
  private static final String CLASS = ControllerService.class.getName();
  private static ResourceBundle resbundle=MessageFormatter.getResourceBundleInDefaultDir(
                                          "com.syrerio.agent.log.coreMsgs");
  private static final int THREAD_SLEEP_TIME = 5000;
  private static final String RESTARTENDPOINT = "restartEndpoint";
  private static final String STOPENDPOINT = "stopEndpoint";
  private static final String COPYRIGHT="\n\nLicensed Materials - Property of Northwind Systems\n"+
                                        "(C)Copyright Northwind Systems 2004.\n"+
                                        "All Rights Reserved.\n"
                                        +"US Government Users Restricted Rights - Use, duplication \n"
                                        +"or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.\n\n";


  /**
   * A null logger or tracer falls back to the shared core ones from LogMgr, so callers may pass
   * either as null.
   */
  public Controller(BundleContext ctx, Logger log, Tracer trace){
    if(log == null){
      logger = LogMgr.getEndpointLogger("logger.core");
    }else{
      logger = log;
    }
    if(trace == null){
      tracer = LogMgr.getEndpointTracer("tracer.core"); 
    }else{
      tracer = trace;
    }
    context = ctx;
  }

  public void restartEndpoint(){
    // Tracing is read once so the entry and exit traces stay paired even if tracing is switched
    // while the method runs.
    boolean traceEnabled = tracer.isTracing();
    if(traceEnabled){
      tracer.traceEntry(CLASS,RESTARTENDPOINT);
    }
    logger.log(1,CLASS,RESTARTENDPOINT,"BTC2200I");
    // true marks a restart; the call returns before the worker's delay ends.
    Thread t = new ShutdownWorker(this,true);
    t.start();
    if(traceEnabled){
      tracer.traceExit(CLASS,RESTARTENDPOINT);
    }
  }

  public void stopEndpoint(){
    boolean traceEnabled = tracer.isTracing();
    if(traceEnabled){
      tracer.traceEntry(CLASS,STOPENDPOINT);
    }
    logger.log(1,CLASS,STOPENDPOINT,"BTC2205I");
    Thread t = new ShutdownWorker(this,false);
    t.start();
    if(traceEnabled){
      tracer.traceExit(CLASS,STOPENDPOINT);
    }
  }

  /**
   * Static nested thread that holds its Controller explicitly; as a nested class it may read the
   * controller's private logger and tracer.
   */
  private static class ShutdownWorker extends Thread {
    private boolean restart = false;
    private static final String RUN = "run";
    private final Controller controller;

    ShutdownWorker(Controller controller, boolean restartEndpoint){
      this.controller = controller;
      restart = restartEndpoint;
    }

    public void run(){
      try{
        controller.logger.log(1,ShutdownWorker.class.getName(),
                              RUN,"BTC2204I");
        sleep(THREAD_SLEEP_TIME);
      }catch(InterruptedException ex){
        controller.logger.logException(3,ShutdownWorker.class.getName(),
                                       RUN,"BTC2210E",null,ex);
        if(controller.tracer.isTracing()){
          controller.tracer.traceException(ShutdownWorker.class.getName(),RUN,ex);
        }
      }
      String nonstop = System.getProperty("com.syrerio.agent.nonstop");
      // Exact, case-sensitive match: "TRUE" or an unset property takes the plain path, which sets
      // no state property.
      if(nonstop != null && nonstop.equals("true")){
        if(restart){
          System.setProperty("com.syrerio.agent.nonstop.state","inbandrestart");
          SMFLauncher.stopSMF();
          System.exit(0);
        }else{
          System.setProperty("com.syrerio.agent.nonstop.state","inbandstop");
          SMFLauncher.stopSMF();
          System.exit(0);
        }
      }else{
          SMFLauncher.stopSMF();
          System.exit(0);
      }
    }
  }

  /**
   * The first line is a heading message, followed by one tab-indented entry per command handled
   * below.
   */
  public String[] handleCLIHelp(String locale) throws RemoteException{
    return new String[]{
      MessageFormatter.getLocalizedMessage(resbundle,"BTC4019I"),
      "\tstop - "+
      MessageFormatter.getLocalizedMessage(resbundle,"BTC4026I"),
      "\trestart - "+
      MessageFormatter.getLocalizedMessage(resbundle,"BTC4027I"),
    };
  }

  public String[] handleCLICommand(String cmd, String[] args, String locale) 
                                     throws RemoteException{
    // Case-insensitive, so "Stop" and "STOP" work; any other command, including "help", returns
    // the help lines.
    if(cmd.equalsIgnoreCase("stop")){
      stopEndpoint();
      return new String[]{
      MessageFormatter.getLocalizedMessage(resbundle,"BTC4024I"),
      };
    }else if(cmd.equalsIgnoreCase("restart")){
      restartEndpoint();
      return new String[]{
      MessageFormatter.getLocalizedMessage(resbundle,"BTC4025I"),
      };
    }else{
      return handleCLIHelp(locale);
    }
  }
  
}
