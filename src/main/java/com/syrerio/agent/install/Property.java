package com.syrerio.agent.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets one entry of a simple property file (key=value lines), keeping the other lines as they are.
 */
public class Property {

	/**
	 * Replaces the value of the key, or adds the key at the end of the file. A non-null header is
	 * written as the file's first comment line, unless that line holds it already.
	 */
	public boolean setProperty(String fileName, String key, String value, String header) {
		List<String> lines = new ArrayList<String>();
		boolean found = false;
		try {
			File file = new File(fileName);
			if (file.exists()) {
				BufferedReader in = new BufferedReader(new FileReader(file));
				String line;
				while ((line = in.readLine()) != null) {
					if (!found && key.equals(keyOf(line))) {
						line = key + "=" + value;
						found = true;
					}
					lines.add(line);
				}
				in.close();
			}
			if (!found) {
				lines.add(key + "=" + value);
			}
			if (header != null && !(lines.size() > 0 && lines.get(0).equals("#" + header))) {
				lines.add(0, "#" + header);
			}
			PrintWriter out = new PrintWriter(new FileWriter(file));
			for (String line : lines) {
				out.println(line);
			}
			out.close();
			return true;
		} catch (IOException e) {
			System.out.println(e);
			return false;
		}
	}

	private static String keyOf(String line) {
		String trimmed = line.trim();
		if (trimmed.length() == 0 || trimmed.startsWith("#") || trimmed.startsWith("!")) {
			return null;
		}
		int end = 0;
		while (end < trimmed.length() && "=: \t".indexOf(trimmed.charAt(end)) < 0) {
			end++;
		}
		return trimmed.substring(0, end);
	}
}
