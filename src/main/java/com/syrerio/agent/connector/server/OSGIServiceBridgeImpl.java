package com.syrerio.agent.connector.server;

import com.syrerio.agent.connector.common.OSGIServiceBridge;

import org.osgi.framework.BundleContext;

/**
 * Lists the services of the OSGI framework for remote clients.
 */
public class OSGIServiceBridgeImpl implements OSGIServiceBridge {

    private BundleContext bc = null;

    public OSGIServiceBridgeImpl( BundleContext bc )
    {
        this.bc = bc;
    }

    public String[] listOSGIServices()
    {
        return OSGIServiceUtils.listOSGIServices( bc );
    }
}
