// Stand-in for the JLog logging toolkit (com.ibm.log): writes each record as one XML element,
// Message or Trace, in the form the log viewer reads. A file is a series of such elements with no
// prolog or root element.
package com.ibm.log;

import java.net.InetAddress;

public class XMLFormatter extends Formatter {
	private static String server;
	private String productId;

	public XMLFormatter(String productId) {
		this.productId = productId;
	}

	public String format(java.util.logging.LogRecord r) {
		boolean msg = r.getResourceBundleName() != null;
		StringBuffer sb = new StringBuffer();
		String key = msg ? r.getMessage() : null;
		if (key != null)
			sb.append("<Message Id=\"").append(esc(key)).append("\" Severity=\"");
		else if (msg)
			sb.append("<Message Severity=\"");
		else
			sb.append("<Trace Level=\"");
		sb.append(r.getLevel().getName()).append("\">\n");
		sb.append("  <Time Millis=\"").append(r.getMillis()).append("\">").append(getTime(r)).append("</Time>\n");
		sb.append("  <Server Format=\"DNS\">").append(esc(getServer())).append("</Server>\n");
		sb.append("  <ProductId>").append(esc(productId)).append("</ProductId>\n");
		sb.append("  <Component>").append(esc(r.getLoggerName())).append("</Component>\n");
		if (r.getSourceClassName() != null)
			sb.append("  <Source FileName=\"").append(esc(r.getSourceClassName())).append("\" Method=\"")
			  .append(esc(r.getSourceMethodName())).append("\"/>\n");
		String text = getText(r);
		if (key != null)
			text = key + " " + text;
		sb.append("  <LogText>").append(esc(text)).append("</LogText>\n");
		if (r.getThrown() != null)
			sb.append("  <Exception>").append(esc(getStackTrace(r.getThrown()))).append("</Exception>\n");
		sb.append("  <Thread>").append(esc(Thread.currentThread().getName())).append("</Thread>\n");
		sb.append(msg ? "</Message>\n" : "</Trace>\n");
		return sb.toString();
	}

	private static synchronized String getServer() {
		if (server == null) {
			try {
				server = InetAddress.getLocalHost().getHostName();
			} catch (Exception e) {
				server = "localhost";
			}
		}
		return server;
	}

	private static String esc(String s) {
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '"') sb.append("&quot;");
			else if (c < ' ' && c != '\n' && c != '\t' && c != '\r') sb.append(' ');
			else sb.append(c);
		}
		return sb.toString();
	}
}
