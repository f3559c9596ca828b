package com.syrerio.agent.connector.server;

/**
 * Optional service consulted by OSGIServiceUtils.invoke when the service or method to invoke
 * cannot be found.
 */
public interface InvocationFaultHandler {

    /**
     * Returns 0 when the fault was repaired, so that the service is looked up again; any other
     * value means the invocation fails.
     */
    public int handleFault( String serviceName, String methodName, Class[] signature );
}
