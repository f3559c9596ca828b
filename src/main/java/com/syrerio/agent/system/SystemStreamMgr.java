/*
 * Sends System.out and System.err to rolling log files. captureSystemStreams reads the settings,
 * creates the log directory and installs one LogPrintStream for each stream. A LogPrintStream
 * holds printed text in memory and writes it, with a timestamp in front, only when flush or
 * println runs. Before each write it checks the file size and moves the files down one backup slot
 * once the size limit is reached. The static settings are shared, so they must be loaded before a
 * stream is built, because the constructor sizes its file array from maxFiles.
 */
package com.syrerio.agent.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Properties;

public class SystemStreamMgr {

	private static final String COPYRIGHT="\n\nLicensed Materials - Property of Sample Vendor\n" +
			"(C)Copyright Sample Vendor 2004.\n" +
			"All Rights Reserved.\n" +
			"US Government Users Restricted Rights - Use, duplication \n" +
			"or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";

	private final static String SYSERR = "SystemErr";
	private final static String SYSOUT = "SystemOut";
	/**
	 * Taken when the class loads, before any redirection, so the logger's own errors go to the
	 * original console and not back into a LogPrintStream.
	 */
	final private static PrintStream backupStdout = System.out;
	final private static PrintStream backupStderr = System.err;

	//default values
	private static String logDirectoryName = "logs";
	/**
	 * One current file plus maxFiles-1 backups; for 3 these are SystemOut.log, SystemOut1.log and
	 * SystemOut2.log.
	 */
	private static int maxFiles = 3;
	private static int maxFileSize = 1024; //file size in KB

	/**
	 * configure log files for system out and system err
	 */
	public static void captureSystemStreams(){

		// Must run before the streams are built, since LogPrintStream reads maxFiles in its
		// constructor.
		loadLogConfiguration() ;

		File directory = new File(logDirectoryName);
		// Create the specific directory, make no sense check for success.
		directory.mkdir();

		// These base names have no extension; LogPrintStream adds ".log" or an index followed by
		// ".log".
		String sysErr = directory.getAbsolutePath() + File.separator + SYSERR;
		String sysOut = directory.getAbsolutePath() + File.separator + SYSOUT;

		try {
			// If building the out stream fails, System.err has already been redirected and stays
			// that way.
			System.setErr(new LogPrintStream(sysErr));
			System.setOut(new LogPrintStream(sysOut));
		} catch (Exception e) {
			e.printStackTrace(backupStderr);
		}
	}

	private static void loadLogConfiguration(){
		Properties config = new Properties();
		// The first time through, System.err is still the console, so a missing file is reported
		// there and the defaults stay.
		try (FileInputStream in = new FileInputStream("config" + File.separator + "logging.properties")) {
			config.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each setting falls back to its current value; if a number can't be parsed, that setting
		// keeps its previous value.
		logDirectoryName = config.getProperty("handler.file.fileDir", logDirectoryName);
		try {
			maxFiles = Integer.parseInt(config.getProperty("handler.file.maxFiles", "" + maxFiles));
		} catch (Exception e) { 
			e.printStackTrace();
		}
		try {
			maxFileSize = Integer.parseInt(config.getProperty("handler.file.maxFileSize", "" + maxFileSize));
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

	/**
	 * Passed to the PrintStream superclass, so any output that goes past the overridden methods is
	 * thrown away.
	 */
	private static class NullOutputStream extends OutputStream {

		public NullOutputStream() { 
			super();
		}

		public void write(int b) throws IOException {

		}
	}

	/**
	 * internal class to handle the processing of the Systemerror and System.out stream
	 */
	private static class LogPrintStream extends PrintStream {
		final private static String EOL = System.getProperty("line.separator");
		private StringBuffer sb = new StringBuffer();
		private FileOutputStream fos = null;
		private File[] files = null;
		private String filename = null;
		/**
		 * The last known file size, used when the channel size can't be read.
		 */
		private long inMemoryCounter = 0;

		public LogPrintStream(String argFilename) throws FileNotFoundException {
			super(new NullOutputStream(), false);
			this.filename = argFilename;
			this.files = new File[maxFiles];
			initFileOutputStream();
		}

		/**
		 * Opens the current file for appending and starts the counter at its length, then records
		 * any backups on disk, filling only empty slots so that entries set by rollFile stay.
		 */
		private void initFileOutputStream() throws FileNotFoundException {

			// We always open the LogFile with the same name and we never change it
			files[0] = new File(this.filename + ".log");			
			inMemoryCounter = files[0].length();
			fos = new FileOutputStream(files[0], true);

			// Now look if any backups exist
			for(int i=1; i<files.length; i++){
				if(files[i] == null){
					File f = new File(this.filename + i + ".log");
					if(f.exists()){
						files[i] = f;
					}
				}
			}
		}

		/**
		 * look if the file size exceeds certain value.
		 */
		private void checkFileSize(){

			long size = 0; 
			try {
				size = fos.getChannel().size();
				inMemoryCounter = size;
			} catch (Exception e) {
				// The error text is added to the buffer so it goes out with the next timestamped
				// write.
				sb.append(e.getLocalizedMessage()).append(EOL);
				e.printStackTrace(backupStderr);
				size = inMemoryCounter;
			}

			// Integer division in KB: with maxFileSize 1024, 1,048,576 bytes gives 1024 and rolls,
			// but 1,048,575 bytes gives 1023 and does not.
			if((size/1024) >= maxFileSize){
				// Now we reached the border and have to roll the files
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {
					sb.append(e.getLocalizedMessage()).append(EOL);
					e.printStackTrace(backupStderr);
				}

				fos = null;

				// Rolling
				rollFile(0);

				// Reopen the Stream
				try {
					initFileOutputStream();
				} catch (Exception e) {
					e.printStackTrace(backupStderr);
				}


			}
		}

		/**
		 * recursively roll files to flush log data
		 * @param indexOfFile
		 */
		private void rollFile(int indexOfFile){
			// With all three slots filled, rollFile(0) calls rollFile(1), which calls rollFile(2)
			// to delete slot 2; then slot 1 is renamed to 2 and slot 0 to 1. With maxFiles 1 the
			// current file is simply deleted.
			if((indexOfFile + 1) == files.length){
				// If this is true we hit the border of our rolling
				if(files[indexOfFile].exists()){
					files[indexOfFile].delete();
				}
			} else {
				if(files[indexOfFile + 1] == null){
					File target = new File(this.filename + (indexOfFile +1) + ".log");
					files[indexOfFile].renameTo(target);
					files[indexOfFile + 1] = target;
				} else {
					rollFile(indexOfFile + 1);
					files[indexOfFile].renameTo(files[indexOfFile + 1]);
				}
			}
		}

		public synchronized void flush() {
			if (sb.length() > 0) {

				// The size is checked before this chunk is written, so one record can push the
				// file past the limit until the next flush.
				checkFileSize();

				// Add Current time
				String output = "" + new Date() + "\t" + sb.toString();

				byte[] bytes = output.getBytes();
				try {
					fos.write(bytes);
					fos.flush();
					inMemoryCounter += bytes.length;
				} catch (Exception e) {
					e.printStackTrace(backupStderr);
					// If the write fails, the text goes to the original stderr so it is not lost.
					backupStderr.print(output);
				}
				// The buffer is cleared whether or not the write worked.
				sb.setLength(0);
			}
		}

		public synchronized void print(boolean b) {
			sb.append(b);
		}

		public synchronized void print(char c) {
			sb.append(c);
		}

		public synchronized void print(char[] s) {
			sb.append(s);
		}

		public synchronized void print(double d) {
			sb.append(d);
		}

		public synchronized void print(float f) {
			sb.append(f);
		}

		public synchronized void print(int i) {
			sb.append(i);
		}

		public synchronized void print(long l) {
			sb.append(l);
		}

		public synchronized void print(Object obj) {
			sb.append(obj);
		}

		public synchronized void print(String s) {
			sb.append(s);
		}

		/**
		 * Adds the line separator and flushes, so each println becomes exactly one timestamped
		 * record; plain print calls only add to the buffer.
		 */
		public synchronized void println() {
			print(EOL);
			flush();
		}

		public synchronized void println(boolean x) {
			print(x);
			println();
		}

		public synchronized void println(char x) {
			print(x);
			println();
		}

		public synchronized void println(char[] x) {
			print(x);
			println();
		}

		public synchronized void println(double x) {
			print(x);
			println();
		}

		public synchronized void println(float x) {
			print(x);
			println();
		}

		public synchronized void println(int x) {
			print(x);
			println();
		}

		public synchronized void println(long x) {
			print(x);
			println();
		}

		public synchronized void println(Object x) {
			print(x);
			println();
		}

		public synchronized void println(String x) {
			print(x);
			println();
		}

		public boolean checkError() {
			return false;
		}
		/**
		 * Does nothing, so the log file stays open and the stream keeps taking text after close.
		 */
		public void close() {
		}
		/**
		 * Raw bytes are turned into text with the platform charset and buffered like print output,
		 * so they reach the file only at the next flush.
		 */
		public void write(byte[] bytes, int offset, int length) {
			this.print(new String(bytes, offset, length));
		}
		public void write(int b) {
			this.print(new String(new byte[] { (byte) b }, 0, 1));
		}
	}
}
