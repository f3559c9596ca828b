package com.syrerio.agent.status;

import com.syrerio.agent.configurator.ConfigurationService;
import com.syrerio.agent.log.LogMgr;
import com.syrerio.agent.log.Logger;
import com.syrerio.agent.log.Tracer;
import com.syrerio.agent.mgrclient.MgrClientService;
import com.syrerio.agent.system.SMFLauncher;
import com.syrerio.agent.utils.SocketService;
import com.syrerio.agentmgr.client.RegistryUpdateClient;
import com.syrerio.agentmgr.resources.AgentDescription;
import com.syrerio.agentmgr.resources.AgentManagerException;
import com.syrerio.agentmgr.resources.AgentOperationalStatus;
import com.syrerio.agentmgr.resources.ErrorMessage;
import com.syrerio.agentmgr.resources.IDResetException;
import com.syrerio.agentmgr.resources.StatusReport;
import com.syrerio.agentmgr.resources.SubagentStatusReport;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.util.tracker.ServiceTracker;

public class StatusMgr implements BundleListener, ServiceListener {

  private static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n(C)Copyright Example Vendor 2004.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

  private static final String CLASS = StatusMgr.class.getName();

  private static Logger logger = LogMgr
      .getEndpointLogger("logger.core");

  private static Tracer tracer = LogMgr
      .getEndpointTracer("tracer.core");

  /**
   * {0} The status manager service has started.
   * 
   * <pre>
   *           The status service is starting out by setting up listeners.
   *         
   * </pre>
   */
  private static final String MONITOR_SERVICE_STARTED = "BTC5000I";

  /**
   * {0} The status manager service has stopped.
   * 
   * <pre>
   *           The status manager had to do cleanup work when the service 
   *           stopped.
   *         
   * </pre>
   */
  private static final String MONITOR_SERVICE_STOPPED = "BTC5001I";

  /**
   * {0} Status type {2} successfully reported to {3} on {1}.
   * 
   * <pre>
   *           The status manager timer has sent a status report to the manager 
   *           defined in the agent's resource registry file.  This manager is 
   *           defined by the values of three properties: Config.Server.Host, 
   *           Config.URI and Config.Server.Port.  Additionally, 
   *           this report was triggered periodically and the value of type is 
   *           "scheduled".
   *         
   * </pre>
   */
  private static final String STATUS_DELIVERY_SUCCESSFUL = "BTC5018I";

  /**
   * {0} Status message could not be delivered to {3} on {1}.
   * 
   * <pre>
   *           The status manager timer has failed to send a status report to 
   *           the manager defined in the agent's resource registry file.  This 
   *           manager is defined by the values of three properties: 
   *           Config.Server.Host, Config.URI and 
   *           Config.Server.Port.  Additionally, this report was triggered 
   *           periodically and the value of type is "scheduled".
   *         
   * </pre>
   */
  private static final String STATUS_DELIVERY_FAILED = "BTC5019E";

  private static final String LAST_STATUS_REPORT = "BTC5020I";

  /**
   * {0} The next status report will be sent at {1}.
   * 
   * <pre>
   *           The status manager timed out, causing a status to be resent after 
   *           all the work was done successfully.
   *         
   * </pre>
   */
  private static final String NEXT_STATUS_REPORT = "BTC5021I";

  /**
   * {0} Exception compiling the agent status to send to the manager.
   * 
   * <pre>
   *           The agent attempted to gather its operational status prior to 
   *           sending it to the server .  However, during the compilation of 
   *           this status, an error occurred, stemming from a problem
   *           with the encoding of a certificate.
   *         
   * </pre>
   */
  private static final String COMPILING_STATUS_ERROR = "BTC5022E";

  /**
   * This configuration property controls the frequency of sending a heartbeat
   * to the manager. The time 0 can be used to cancel the timer and no
   * heartbeats are sent in the future.
   * 
   * Valid values:
   * 
   * <pre>
   *               &lt;time in min&gt;
   *             
   * </pre>
   * 
   * Default:
   * 
   * <pre>
   *               1440
   *             
   * </pre>
   */
  static final String HEARTBEAT_FREQUENCY = "status.heartbeat.frequency";

  /**
   * This is the default time for the heartbeat. It is currently 24 hours (
   * <code>24 * 60</code>).
   */
  static final int DEFAULT_FREQUENCY = 24 * 60;

  /**
   * This constant is here because the frequency for the heartbeat is in
   * minutes, but the Timer schedule function requires the period in
   * milliseconds. It is a multiplicative factor that converts from minutes to
   * milliseconds.
   */
  static final int CONVERSION_FACTOR_MS = 60000;

  /**
   * The timer for this status manager.
   */
  private Timer timer = null;

  /**
   * The bundle context for the status manager.
   */
  private BundleContext ctx = null;

  /**
   * Cache the pulse value so we don't get it from the config service multiple
   * times.
   */
  private int pulse = -1;

  /**
   * Keep a service tracker to track the SocketService for this class. This
   * allows us to start the timer task once the ServiceListener reports that the
   * SocketService has been started.
   */
  private ServiceTracker socketServiceTracker = null;

  /**
   * This is a list of the bundles that represent the core bundles, which will
   * not be reported up as BUNDLE_INSTALLED, BUNDLE_STARTED, etc.
   */
  private HashSet coreBundleSet = null;

  private static final String STATUSMGR = "StatusMgr";

  private static final String STOP = "stop";

  private static final String BUNDLECHANGED = "bundleChanged";

  private static final String ISCOREBUNDLE = "isCoreBundle";

  private static final String SERVICECHANGED = "serviceChanged";

  private static final String SERVICE_PID = "service.pid";

  private static final String REPORTSTATUS = "reportStatus";

  private static final String RESETTIMER = "resetTimer";

  private static final String GETLASTCONTACTTIME = "getLastContactTime";

  private static final String GETTIMESTARTED = "getTimeStarted";

  private static final String GETPULSE = "getPulse";

  private static final String COMPILEOPERATIONALSTATUS = "compileOperationalStatus";

  private static final String GETSOCKETSERVICE = "getSocketService";

  /**
   * Status Mgr constructor. Initializes the bundle context and registers the
   * bundle listener. If the SocketService is not available yet, a service
   * listener is registered so that status can be sent once it starts.
   * 
   * @param context The bundle context of the service
   */
  public StatusMgr(BundleContext context) {
    super();
    ctx = context;
    if (ctx != null) {
      // We only care about bundles and services, we ignore framework events
      ctx.addBundleListener(this);

      // If the service does not exist yet, listen for the service to start.
      SocketService socketService = getSocketService(ctx);

      if (socketService == null) {
        // The listener stays registered, and every later registration of the socket service sends
        // another start report.
        ctx.addServiceListener(this);
      }
      else {
        // The socket service is already present, so the start report goes out now. That report
        // also starts the heartbeat timer through resetTimer.
        reportStatus(StatusReport.START, AgentOperationalStatus.STATUS_RUNNING);
      }
    }
    logger.log(1, CLASS, STATUSMGR, MONITOR_SERVICE_STARTED);
  }

  /**
   * Stop method for the status manager. Cancels the timer so that no more
   * heartbeats will go out and reports the stop to the manager.
   */
  public void stop() {
    // The stop report below is sent after this cancel.
    if (timer != null)
      timer.cancel();
    // Stop reports use STATUS_STOPPED, while start, bundle and scheduled reports use STATUS_RUNNING.
    reportStatus(StatusReport.STOP, AgentOperationalStatus.STATUS_STOPPED);
    logger.log(1, CLASS, STOP, MONITOR_SERVICE_STOPPED);
  }

  /**
   * BundleListener interface, so we can respond to bundle events.
   * 
   * @param event The event
   */
  public void bundleChanged(BundleEvent event) {
    boolean traceEnabled = tracer.isTracing();

    String bundleLocation = event.getBundle().getLocation();

    // Core bundles are not reported
    if (!isCoreBundle(bundleLocation)) {
      String updateType = null;
      int eventType = event.getType();

      switch (eventType) {
      case BundleEvent.INSTALLED:
        updateType = StatusReport.INSTALLED;
        break;
      case BundleEvent.STARTED:
        updateType = StatusReport.BUNDLE_STARTED;
        break;
      case BundleEvent.STOPPED:
        updateType = StatusReport.BUNDLE_STOPPED;
        break;
      case BundleEvent.UPDATED:
        updateType = StatusReport.BUNDLE_UPDATED;
        break;
      case BundleEvent.UNINSTALLED:
        updateType = StatusReport.UNINSTALLED;
        break;
      }

      // Other bundle events, such as resolved or starting, have no status type and send nothing.
      if (updateType != null) {
        if (traceEnabled) {
          tracer.trace(Tracer.DEBUG_NORMAL, CLASS, BUNDLECHANGED, "Sending status ("
              + updateType + " [" + bundleLocation + "])");
        }
        reportStatus(updateType, AgentOperationalStatus.STATUS_RUNNING);
      }
    }
  }

  /**
   * Returns true if the bundle at location <code>bundleLocation</code> is part
   * of the set of core bundles, and false otherwise.
   * 
   * @param bundleLocation The location of the bundle, cannot be <code>null</code>.
   * @return True if the bundle is part of the set of core bundles, and false
   *         otherwise.
   */
  private boolean isCoreBundle(String bundleLocation) {
    boolean traceEnabled = tracer.isTracing();

    // DEBUG entry
    if (traceEnabled) {
      tracer.traceEntry(CLASS, ISCOREBUNDLE, bundleLocation);
    }

    boolean result = false;
    // initialize the core bundle set if necessary
    if (coreBundleSet == null) {
      // Built once, on the first bundle event. Each default startup entry has the installable
      // bundle directory prefix cut off, leaving the bundle file name.
      coreBundleSet = new HashSet();
      int prefixLength = SMFLauncher.INSTALLABLE_BUNDLE_DIR.length();
      String coreBundleArray[] = SMFLauncher.DEFAULT_STARTUP_BUNDLES;
      for (int i = 0; i < coreBundleArray.length; i++) {
        coreBundleSet.add(coreBundleArray[i].substring(prefixLength));
      }
    }

    // get only the bundle name (everything after the last forward slash
    // or backslash)
    int prefixLength = 1 + Math.max(bundleLocation.lastIndexOf('/'),
        bundleLocation.lastIndexOf('\\'));
    // Only the file name is compared, e.g. "file:/a/b/core.jar" gives "core.jar". With no '/' or
    // '\\', both indexes are -1, so the whole location is used.
    result = coreBundleSet.contains(bundleLocation.substring(prefixLength));

    // DEBUG exit
    if (traceEnabled) {
      tracer.traceExit(CLASS, ISCOREBUNDLE, Boolean.toString(result));
    }
    return result;
  }

  /**
   * Service changed method so we can listen to services coming online.
   * Sends status once the SocketService is registered.
   * 
   * @param ev Event that occurred
   */
  public void serviceChanged(ServiceEvent ev) {
    boolean traceEnabled = tracer.isTracing();
    int type = ev.getType();
    if (type == ServiceEvent.REGISTERED) {
      // A service matches when its service.pid equals the SocketService class name, not when the
      // registered interface does.
      Object pid = ev.getServiceReference().getProperty(SERVICE_PID);
      if (pid != null) {
        String name = (String) pid;
        if (name.equals(SocketService.class.getName())) {

          if (traceEnabled) {
            tracer.trace(Tracer.DEBUG_MINOR, CLASS, SERVICECHANGED,
                "Socket Service was located... sending status.");
          }
          reportStatus(StatusReport.START, AgentOperationalStatus.STATUS_RUNNING);
        }
      }
    }
  }

  /**
   * This is the method that generates the report to be sent to the manager and
   * calls the manager to send the status.
   * 
   * <p>
   * The RegistryUpdateClient can throw Exceptions at various locations in this
   * code. Since the code is running on a timer, it cannot report the problem
   * to a caller. For this reason, the try-blocks are inside this code to catch
   * the exceptions.
   * </p>
   * 
   * @param updateType The status type
   * @param agentStatusMode The agent status mode
   * @return <code>true</code> if the report was sent to the Agent Manager,
   *         and false is some error occurred in the procedure or the report
   *         could not be sent.
   */
  public boolean reportStatus(String updateType, short agentStatusMode) {
    boolean traceEnabled = tracer.isTracing();
    // DEBUG entry
    if (traceEnabled) {
      tracer.traceEntry(CLASS, REPORTSTATUS, updateType, new Short(
          agentStatusMode));
    }

    // A pulse of 0 disables status reporting.
    int pulse = getPulse();
    // With a pulse of 0 nothing is sent, no timer is started and the result is false.
    if (pulse == 0) { return false; }

    boolean reported = false;
    // Compile the parts of the status
    AgentOperationalStatus agentStatus = null;
    AgentDescription agentDescription = null;
    // Subagent reports are never filled in here and are always sent as null.
    SubagentStatusReport[] sass = null;

    try {
      // A failure here leaves agentStatus null, and the report is still sent without it.
      agentStatus = compileOperationalStatus(agentStatusMode);
    }
    catch (CertificateEncodingException e) {
      logger.logException(3, CLASS, REPORTSTATUS,
          COMPILING_STATUS_ERROR, null, e);
      if (traceEnabled) {
        tracer.traceException(CLASS, REPORTSTATUS, e);
      }
    }
    try {
      // As above, a null description does not stop the report.
      agentDescription = MgrClientService.getAgentDescription(ctx);
    }
    catch (CertificateEncodingException e) {
      logger.logException(3, CLASS, REPORTSTATUS, "BTC5024E",
          null, e);
      if (traceEnabled) {
        tracer.traceException(CLASS, REPORTSTATUS, e);
      }
    }

    Properties props = ConfigurationService.getProperties();

    // Configure the connection to the agent manager.
    RegistryUpdateClient client = null;

    try {
      SocketService socketService = getSocketService(ctx);
      // Without the socket service there is no client and nothing is sent.
      if (socketService != null) {
        client = new RegistryUpdateClient();
        client.initialize(socketService.getSocketFactory(), props);
      }
    }
    catch (AgentManagerException ame) {
      // Without a client nothing is sent, but the timer is still reset below for reports other
      // than scheduled and stop reports.
      client = null;
      logger.logException(3, CLASS, REPORTSTATUS, "BTC5025E",
          null, ame);
      if (traceEnabled) {
        tracer.traceException(CLASS, REPORTSTATUS, ame);
      }
    }

    if (client != null) {
      // Host, URI and port fill the manager fields of the delivery success and failure messages.
      Object[] amConfigParams = {
          props.getProperty("Config.Server.Host"),
          props.getProperty("Config.URI"),
          props.getProperty("Config.Server.Port") };

      // We have all of the information, now we can send it to the Agent Manager.
      try {
        client.reportConfiguration(updateType, agentDescription,
            agentStatus, sass);

        reported = true;
        logger.log(1, CLASS, REPORTSTATUS,
            STATUS_DELIVERY_SUCCESSFUL, amConfigParams);

      }
      catch (IDResetException idre) {
        // An ID reset is treated as a warning.
        logger.log(2, CLASS, REPORTSTATUS, "BTC5026W");
        if (traceEnabled) {
          tracer.traceException(CLASS, REPORTSTATUS, idre);
        }
      }
      catch (AgentManagerException ame) {
        logger.logException(3, CLASS, REPORTSTATUS,
            STATUS_DELIVERY_FAILED, amConfigParams, ame);
        if (traceEnabled) {
          tracer.traceException(CLASS, REPORTSTATUS, ame);
        }
      }
    }

    // Only reset the timer if this is NOT a scheduled or a stop report.
    if (updateType != StatusReport.SCHEDULED && updateType != StatusReport.STOP) {
      resetTimer();
    }

    // DEBUG exit
    if (traceEnabled) {
      tracer.traceExit(CLASS, REPORTSTATUS, new Boolean(reported));
    }
    return reported;
  }

  /**
   * Reset the timer to restart the whole process of report status again,
   * waiting for the configured interval time.
   */
  private void resetTimer() {
    boolean traceEnabled = tracer.isTracing();

    // DEBUG entry
    if (traceEnabled) {
      tracer.traceEntry(CLASS, RESETTIMER);
    }

    // The old timer is cancelled first so that only one heartbeat timer is ever active.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }

    // No timer is scheduled when the pulse is 0
    if (getPulse() != 0) {
      timer = new Timer();
      // Delay 0 runs StatusTask at once, and its first run only logs the next report time. The
      // period is pulse minutes in ms, e.g. 1440 * 60000 = 86,400,000, computed as a long. A
      // negative configured period makes Timer.schedule throw IllegalArgumentException.
      timer.schedule(new StatusTask(this), 0, getPulse() * (long) CONVERSION_FACTOR_MS);
    }
    // DEBUG exit
    if (traceEnabled) {
      tracer.traceExit(CLASS, RESETTIMER);
    }
  }

  /**
   * Get the time that we last successfully contacted the manager.
   * 
   * @return The last date we contacted the manager
   */
  private Date getLastContactTime() {
    boolean traceEnabled = tracer.isTracing();

    String dateString = ConfigurationService
        .getProperty("status.lastContactTime");
    Date date = null;

    // The property holds epoch milliseconds as text. If it is missing or unparsable, the result is
    // null.
    if (dateString != null) {
      try {
        date = new Date(Long.parseLong(dateString));
      }
      catch (NumberFormatException nfe) {
        logger.logException(3, CLASS, GETLASTCONTACTTIME, nfe);
        if (traceEnabled) {
          tracer.traceException(CLASS, GETLASTCONTACTTIME, nfe);
        }
      }
    }
    return date;
  }

  /**
   * @return Returns the time that the agent was last started.
   */
  private Date getTimeStarted() {
    boolean traceEnabled = tracer.isTracing();

    String dateString = ConfigurationService
        .getProperty("status.timeStarted");
    Date date = null;
    // Same format and null handling as status.lastContactTime.
    if (dateString != null) {
      try {
        date = new Date(Long.parseLong(dateString));
      }
      catch (NumberFormatException nfe) {
        logger.logException(3, CLASS, GETTIMESTARTED, nfe);
        if (traceEnabled) {
          tracer.traceException(CLASS, GETTIMESTARTED, nfe);
        }
      }
    }
    return date;
  }

  /**
   * @return Returns the ID of the last manager to contact the endpoint.
   */
  private String getLastContactId() {
    return ConfigurationService.getProperty("status.lastContactID");
  }

  /**
   * @return Always <code>null</code>; the last boot time is not available.
   */
  private Date getLastBoot() {
    return null;
  }

  /**
   * Returns the last error the has occurred on the endpoint.
   * 
   * @return The last error that occurred on the endpoint.
   */
  private ErrorMessage getLastError() {
    String error = ConfigurationService.getProperty("agent.lastError");
    // The value is split on '+' into message ID, component and text, e.g. "ID+comp+text". Fewer
    // than three tokens make nextToken throw NoSuchElementException. Text after a further '+' is
    // dropped.
    if (error != null && !"".equals(error)) {
      StringTokenizer token = new StringTokenizer(error, "+");
      ErrorMessage em = new ErrorMessage();
      em.setMessageID(token.nextToken());
      em.setComponentName(token.nextToken());
      em.setMessageText(token.nextToken());
      // The timestamp is the time of this report, not when the error occurred, and severity is
      // always 3.
      em.setTimeStamp(new Date());
      em.setTextLocale(Locale.getDefault().toString());
      em.setSeverity(3);
      return em;
    }
    return null;
  }

  /**
   * Returns the configured time between pulses to the agent manager.
   * 
   * @return pulse.The configured time between pulses to the agent manager.
   */
  private int getPulse() {
    boolean traceEnabled = tracer.isTracing();

    // -1 marks the value as not yet read. Once read, it is cached for the life of this object, so
    // later changes to status.heartbeat.frequency are not seen.
    if (pulse == -1) {
      String pulseString = ConfigurationService
          .getProperty(StatusMgr.HEARTBEAT_FREQUENCY);
      if (pulseString != null) {
        try {
          pulse = Integer.parseInt(pulseString);
        }
        catch (NumberFormatException nfe) {
          // Just set it to the default and log the error.
          pulse = StatusMgr.DEFAULT_FREQUENCY;
          logger.logException(3, CLASS, GETPULSE, nfe);
          if (traceEnabled) {
            tracer.traceException(CLASS, GETPULSE, nfe);
          }
        }
      }
      else {
        // The pulse was not in the config file. Set it to default and
        // plug it into the config file.
        pulse = StatusMgr.DEFAULT_FREQUENCY;
        ConfigurationService.setProperty(HEARTBEAT_FREQUENCY, "" + pulse);
      }
    }
    return pulse;
  }

  /**
   * Creates an AgentOperationalStatus object.
   * 
   * @param mode The status of the Endpoint operation
   * @return AgentOperationalStatus
   * @throws CertificateEncodingException if the certificate fails to encode
   */
  private AgentOperationalStatus compileOperationalStatus(short mode)
      throws CertificateEncodingException {
    boolean traceEnabled = tracer.isTracing();

    // DEBUG entry
    if (traceEnabled) {
      tracer.traceEntry(CLASS, COMPILEOPERATIONALSTATUS, new Short(mode));
    }

    // Both contact times are read from the same property, so they are always equal.
    Date lastSuccessfulContactTime = getLastContactTime();
    Date lastContactAttemptTime = getLastContactTime();
    Date timeStarted = getTimeStarted();
    Date lastBoot = getLastBoot();
    Date reportTime = new Date();
    // Both contact IDs are always null.
    X509Certificate lastSuccessfulContactId = null;
    String lastContactAttemptId = null;

    ErrorMessage lastError = getLastError();

    AgentOperationalStatus aos = new AgentOperationalStatus(reportTime, mode,
        lastSuccessfulContactTime, lastSuccessfulContactId,
        lastContactAttemptTime, lastContactAttemptId, timeStarted, lastBoot,
        lastError);

    // DEBUG Exit
    if (traceEnabled) {
      tracer.traceExit(CLASS, COMPILEOPERATIONALSTATUS, aos);
    }
    return aos;

  }

  /**
   * @return Returns the SocketService, or <code>null</code> if it is not
   *         available.
   */
  private SocketService getSocketService(BundleContext context) {
    boolean traceEnabled = tracer.isTracing();
    // DEBUG entry
    if (traceEnabled) {
      tracer.traceEntry(CLASS, GETSOCKETSERVICE, context);
    }

    SocketService ss = null;

    // Use our own service tracker; it is dropped again if the service is
    // not available yet.
    try {
      // The tracker is created on first use or after it was dropped. It is dropped when no service
      // is found, so the next call opens a new one.
      if (socketServiceTracker == null) {
        socketServiceTracker = new ServiceTracker(context,
            SocketService.class.getName(), null);
        socketServiceTracker.open();
      }
      Object obj = socketServiceTracker.getService();
      if (obj != null) {
        ss = (SocketService) obj;
      }
      else {
        socketServiceTracker.close();
        socketServiceTracker = null;
      }
    }
    catch (Exception e) {
      // Not an error; the service may not be registered yet.
      if (traceEnabled) {
        tracer.trace(Tracer.DEBUG_MINOR, CLASS, GETSOCKETSERVICE,
            "Status mgr could not locate SocketService, but will wait "
                + "until this service is registered: "
                + e.getLocalizedMessage());
      }
    } 

    // DEBUG exit
    if (traceEnabled) {
      tracer.traceExit(CLASS, GETSOCKETSERVICE, ss);
    }
    return ss;
  }

  /**
   * Report the agent status at the interval defined by the
   * status.heartbeat.frequency property. The default is 1440 minutes
   * (24 hours).
   */
  private static class StatusTask extends TimerTask {
    /**
     * Reference to the status manager (which task is associated with)
     */
    private final StatusMgr statusMgr;

    private int count;

    private static final String RUN = "run";

    private StatusTask(StatusMgr statusMgr) {
      this.statusMgr = statusMgr;
      this.count = 0;
    }

    /**
     * TimerTask run method, called to send a status report to the manager.
     * The first run only logs the time of the next report.
     */
    public void run() {
      // The first run happens right after the report that created the timer, so it is skipped.
      // Every later run sends a scheduled report.
      if (count > 0) {
        statusMgr.reportStatus(StatusReport.SCHEDULED, AgentOperationalStatus.STATUS_RUNNING);
      }
      // Next report time is now plus one pulse, e.g. a pulse of 1440 gives 24 hours from now.
      Date next = new Date(System.currentTimeMillis()
          + statusMgr.getPulse() * (long) CONVERSION_FACTOR_MS);
      count++;
      logger.log(1, StatusTask.class.getName(), RUN,
          NEXT_STATUS_REPORT, next);
    }

  }
}
