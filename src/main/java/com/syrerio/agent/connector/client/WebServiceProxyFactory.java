package com.syrerio.agent.connector.client;

import com.ibm.pvcws.proxy.wsj2me.WSDLProxy;

import java.rmi.RemoteException;

/**
 * Utility class for setting up proxies to web services
 * <p>
 * This is a client-side interface.
 */
public class WebServiceProxyFactory {

	static {
		// Use the agent's own SSL socket factory
		System.setProperty("com.ibm.pvcws.SSLSocketFactory", "com.syrerio.agent.net.SecureSocketFactory");

	}

	/**
	 * Gets a proxy object that can be used to access a web service exposed
	 * at the specified WSDL URL and through the specified java interface
	 *
	 * @param wsdlURL        URL to WSDL document that describes the service
	 * @param interfaceClass Interface exposed by the web service
	 * @return Proxy object from which service methods can be invoked
	 */
	public static Object getProxy(String wsdlURL, Class interfaceClass) throws RemoteException {
		// A null proxy becomes a RemoteException with no message, so callers never receive null.
		Object proxy = WSDLProxy.getProxy(interfaceClass, wsdlURL, null, null);
		if (proxy != null)
			return proxy;
		else throw new RemoteException();
	}

	/**
	 * Generates a WSDL (Web Service Description Language) URL referencing the specified OSGI service
	 * under the /ws/pid/ path.
	 * @param host Host name of machine where OSGI service is installed
	 * @param port IP port at which service is available on host
	 * @param serviceName Name of the OSGI service
	 * @return WSDL URL referencing specified service
	 */
	public static String getWSDLURLForOSGIService(String host, int port, String serviceName) {
		//Return the WSDL under the /ws/pid/$WSNAME path
		StringBuffer sb = new StringBuffer();
		sb.append("wsosgi://");
		sb.append(host);
		sb.append(":");
		sb.append(port);
		sb.append("/ws/pid/");
		sb.append(serviceName);
		sb.append("?wsdl");

		return sb.toString();
	}
}
