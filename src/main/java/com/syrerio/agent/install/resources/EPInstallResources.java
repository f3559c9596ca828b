/*
 * Holds the install tools' English messages as a list resource bundle, looked up by key.
 */
package com.syrerio.agent.install.resources;

import java.util.ListResourceBundle;

/**
 * Messages of the install tools.
 */
public class EPInstallResources extends ListResourceBundle {
	/**
	 * Each row pairs a lookup key with its message text.
	 */
	private static final Object[][] CONTENTS = {
		{ "INSUFFICIENT_ARGUMENTS",
		  "Insufficient arguments. Usage: UpdateNonStopProperties <installDir> <jvmParms|null>" },
		{ "FAIL_UPDATE_NONSTOP_PROPERTY",
		  "Failed to update nonstop.properties and smfnonstop.properties." },
	};

	protected Object[][] getContents() {
		return CONTENTS;
	}
}
