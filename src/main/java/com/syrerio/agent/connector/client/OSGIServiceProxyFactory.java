package com.syrerio.agent.connector.client;

import com.syrerio.agent.connector.common.OSGIServiceBridge;
import com.syrerio.agent.net.SocketUtils;
import com.syrerio.agentmgr.resources.RegistrationConfiguration;
import com.syrerio.agentmgr.util.security.DESEncrypter;

import java.io.FileInputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Create proxies to remote OSGI services.
 * <p>
 * This is a client-side interface.
 */
public class OSGIServiceProxyFactory {

	private static DESEncrypter des = null;

	/**
	 * Configures the SSL socket settings from the registration properties
	 * in the given file, for use when contacting remote web services.
	 * @param configFile Path of the properties file holding the SSL settings
	 * @throws Exception if the file cannot be read or the settings cannot be applied
	 */
	public synchronized static void setSSLConfiguration(String configFile) 
		throws Exception {

		if (des == null)
			des = new DESEncrypter();
		// load from file on disk
		Properties props = new Properties();
		props.load(new FileInputStream(configFile));

		RegistrationConfiguration config = new RegistrationConfiguration(props);

		// The class lock keeps concurrent callers from interleaving the load of one file with the
		// apply of another.
		SocketUtils.setSSLProperties(
			config.getKeyRingName(),
			config.getTrustStoreName(),
			config.getKeyRingPW(),
			config.getKeyAlias(),

			config.getCrlFilename());
			
	}

	/**
	 * Gets a proxy to an OSGI service running on a remote host and port
	 * and which exposes the specified java interface.
	 * @param host Host name of remote machine
	 * @param port Port at which the web service is hosted
	 * @param interfaceClass Interface exposed by OSGI service
	 * @return Proxy object
	 */
	public static Object getProxy(String host, int port, Class interfaceClass) throws RemoteException {
		String wsdlURL = WebServiceProxyFactory.getWSDLURLForOSGIService(host, port, interfaceClass.getName());
		return WebServiceProxyFactory.getProxy(wsdlURL, interfaceClass);
	}

	
	/**
	 * Gets a list of information about OSGI services currently installed on the remote machine.
	 * @param host Host name of remote machine
	 * @param port Port at which web service is running
	 * @return Array of strings describing the services.
	 * @throws Throwable
	 */
	public static String[] listOSGIServices(String host, int port) throws Throwable {
		String wsdlURL = 
			WebServiceProxyFactory.getWSDLURLForOSGIService(
				host, port, 
				OSGIServiceBridge.class.getName());
				
		OSGIServiceBridge bridge = (OSGIServiceBridge) WebServiceProxyFactory.getProxy(
				wsdlURL,
				OSGIServiceBridge.class);
			
		try {
			return bridge.listOSGIServices();
		} catch (UndeclaredThrowableException ute) {
			// The proxy wraps checked exceptions that the interface does not declare. Unwrapping
			// here gives the caller the original remote failure, which is why the method throws
			// Throwable.
			throw ute.getUndeclaredThrowable();
		}
	}
}
