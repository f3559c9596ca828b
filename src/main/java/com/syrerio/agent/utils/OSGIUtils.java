/*
 * Wraps BundleContext.registerService so that each service is registered under its class name, and
 * that same name is also set as service.pid. The caller's properties are copied into a fresh
 * table, and the registration can optionally be tagged with a CLI alias.
 */
package com.syrerio.agent.utils;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers the agent's services: the class name is the service.pid, and a CLI provider's alias
 * goes under the property CLIServiceImpl filters on.
 */
public class OSGIUtils {
	/**
	 * The key is the class's full name plus a suffix, which keeps it apart from the standard OSGi
	 * property keys.
	 */
	public static final String CLI_SERVICE_ALIAS = OSGIUtils.class.getName() + ".CLIServiceAlias";

	public static ServiceRegistration registerService(BundleContext bc, Class clazz, Object service, Dictionary props) {
		return registerService(bc, clazz, service, props, null);
	}

	public static ServiceRegistration registerService(BundleContext bc, Class clazz, Object service, Dictionary props,
	                                                  String alias) {
		// Copies into a new Hashtable so the caller's dictionary is not changed; a null props
		// leaves only the entries added below.
		Dictionary properties = new Hashtable();
		if (props != null) {
			for (java.util.Enumeration e = props.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				properties.put(key, props.get(key));
			}
		}
		// Set after the copy, so it replaces any service.pid the caller passed.
		properties.put(Constants.SERVICE_PID, clazz.getName());
		if (alias != null) {
			// With no alias the property is absent, so an alias filter never selects this service.
			properties.put(CLI_SERVICE_ALIAS, alias);
		}
		return bc.registerService(clazz.getName(), service, properties);
	}
}
