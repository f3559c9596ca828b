// Stand-in for the JLog logging toolkit (com.ibm.log): turns a record into text. A message record
// carries its key, its inserts and the name of its message file; the text is looked up in that
// file (found through the class loader LogUtil holds for it) and formatted with the inserts.
// This form writes one plain line per record, for the console.
package com.ibm.log;

import com.ibm.log.util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Formatter extends java.util.logging.Formatter {
	private int maxMessageCatalogs = 10;
	private final Map catalogs = new LinkedHashMap();

	public int getMaxMessageCatalogs() {
		return maxMessageCatalogs;
	}

	/** Sets the number of message files kept loaded, and drops those loaded so far. */
	public synchronized void setMaxMessageCatalogs(int max) {
		maxMessageCatalogs = max;
		catalogs.clear();
	}

	/** The text of a record: a message's text with its inserts, or a trace's text with its data. */
	protected String getText(java.util.logging.LogRecord r) {
		Object[] p = r.getParameters();
		if (r.getMessage() == null)
			return String.valueOf(r.getThrown());
		if (r.getResourceBundleName() == null)
			return p == null || p.length == 0 ? r.getMessage() : r.getMessage() + " " + Arrays.deepToString(p);
		String text;
		try {
			text = getCatalog(r.getResourceBundleName()).getString(r.getMessage());
			return p == null || p.length == 0 ? text : MessageFormat.format(text, p);
		} catch (MissingResourceException e) {
			return p == null ? "" : Arrays.deepToString(p);
		}
	}

	private synchronized ResourceBundle getCatalog(String name) {
		ResourceBundle rb = (ResourceBundle) catalogs.get(name);
		if (rb == null) {
			rb = ResourceBundle.getBundle(name, Locale.getDefault(), LogUtil.getClassLoaderForResource(name));
			if (catalogs.size() >= maxMessageCatalogs && !catalogs.isEmpty())
				catalogs.remove(catalogs.keySet().iterator().next());
			catalogs.put(name, rb);
		}
		return rb;
	}

	protected static String getTime(java.util.logging.LogRecord r) {
		return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS z").format(new Date(r.getMillis()));
	}

	protected static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public String format(java.util.logging.LogRecord r) {
		StringBuffer sb = new StringBuffer(getTime(r)).append(' ').append(r.getLevel().getName()).append(' ');
		if (r.getResourceBundleName() != null && r.getMessage() != null)
			sb.append(r.getMessage()).append(' ');
		sb.append(getText(r)).append(System.getProperty("line.separator"));
		if (r.getThrown() != null)
			sb.append(getStackTrace(r.getThrown()));
		return sb.toString();
	}
}
