// Stand-in for the JLog logging toolkit (com.ibm.log): the class loaders through which message
// files are found, by message file name.
package com.ibm.log.util;

import java.util.Hashtable;

public class LogUtil {
	private static Hashtable loaders = new Hashtable();

	public static void setClassLoaderForResource(ClassLoader loader, String resourceName) {
		if (loader != null)
			loaders.put(resourceName, loader);
	}

	public static void removeClassLoaderForResource(String resourceName) {
		loaders.remove(resourceName);
	}

	/** The loader set for the name, else the one that loaded the toolkit. */
	public static ClassLoader getClassLoaderForResource(String resourceName) {
		ClassLoader loader = (ClassLoader) loaders.get(resourceName);
		return loader != null ? loader : LogUtil.class.getClassLoader();
	}
}
