// Stand-in for the JLog logging toolkit (com.ibm.log): writes records to a file in a directory,
// starting a new file when it reaches maxFileSize KB and keeping maxFiles files: name.ext is the
// current one, name1.ext the one before, and so on (as the agent's captured System.out is kept).
package com.ibm.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHandler extends java.util.logging.StreamHandler implements Handler {
	private File file;
	private int maxFiles;
	private long maxBytes;

	public FileHandler(String fileDir, String fileName, int maxFiles, int maxFileSize) throws IOException {
		File dir = new File(fileDir);
		dir.mkdirs();
		this.file = new File(dir, fileName);
		this.maxFiles = Math.max(1, maxFiles);
		this.maxBytes = maxFileSize * 1024L;
		setLevel(java.util.logging.Level.ALL);
		setOutputStream(new FileOutputStream(file, true));
	}

	public synchronized void publish(java.util.logging.LogRecord record) {
		super.publish(record);
		flush();
		if (maxBytes > 0 && file.length() >= maxBytes) {
			try {
				super.close();
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				String base = dot < 0 ? name : name.substring(0, dot), ext = dot < 0 ? "" : name.substring(dot);
				for (int i = maxFiles - 1; i >= 1; i--) {
					File from = new File(file.getParentFile(), i == 1 ? name : base + (i - 1) + ext);
					File to = new File(file.getParentFile(), base + i + ext);
					to.delete();
					from.renameTo(to);
				}
				if (maxFiles == 1)
					file.delete();
				setOutputStream(new FileOutputStream(file, true));
			} catch (IOException e) {
				reportError(null, e, java.util.logging.ErrorManager.OPEN_FAILURE);
			}
		}
	}
}
