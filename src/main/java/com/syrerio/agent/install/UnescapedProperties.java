/*
 * Reads and writes key=value property files without the escape and continuation handling of
 * java.util.Properties, so backslashes and colons pass through unchanged.
 */
package com.syrerio.agent.install;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Properties read and written as plain key=value lines, with no escaping, so command lines and
 * Windows paths stay as the native launcher reads them.
 */
public class UnescapedProperties extends java.util.Properties {

	public synchronized void load(InputStream inStream) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#") || line.startsWith("!")) {
				continue;
			}
			// Only the first '=' splits the line: "cmd=a=b" gives key "cmd" and value "a=b", and a
			// line with no '=' becomes a key with an empty value.
			int sep = line.indexOf('=');
			if (sep < 0) {
				put(line, "");
			} else {
				put(line.substring(0, sep).trim(), line.substring(sep + 1).trim());
			}
		}
	}

	public void store(OutputStream out, String comments) throws IOException {
		PrintWriter writer = new PrintWriter(out);
		if (comments != null) {
			writer.println("#" + comments);
		}
		writer.println("#" + new Date());
		// The TreeMap copy writes the entries in sorted key order.
		for (Map.Entry<Object, Object> entry : new TreeMap<Object, Object>(this).entrySet()) {
			writer.println(entry.getKey() + "=" + entry.getValue());
		}
		// The stream is only flushed, and closing it is left to the caller.
		writer.flush();
	}
}
