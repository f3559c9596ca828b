// Stand-in for the bundle of the web services runtime that registers its OSGi server service.
package com.ibm.pvcws.osgi.proxy.wsj2me;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers the AgtServerService; the connector starts its server.
 */
public class AgtServerActivator implements BundleActivator {

    private AgtServerService server;
    private ServiceRegistration registration;

    public void start(BundleContext bc) {
        server = new AgtServerService(bc);
        Hashtable props = new Hashtable();
        props.put("service.pid", AgtServerService.class.getName());
        registration = bc.registerService(AgtServerService.class.getName(), server, props);
    }

    public void stop(BundleContext bc) {
        registration.unregister();
        server.stopServer();
    }
}
