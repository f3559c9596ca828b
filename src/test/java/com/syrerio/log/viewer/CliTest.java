/*
 * Runs the log viewer's Cli on small XML log files and checks its HTML and text output, the query
 * language of QueryTree, and HTMLFormatter.isId. logs writes two files whose records interleave by
 * Time Millis: 1 and 3 in a.log, 2 and 4 in b.log. run puts -out and a file in the temporary
 * folder before the given arguments, captures standard error while Cli.main runs, and returns the
 * output file read as UTF-8.
 */
package com.syrerio.log.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CliTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns the path of a new file in the temporary folder; each name can be used only once,
	 * because newFile fails on a file that already exists.
	 */
	private String file(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	/**
	 * Builds one Message record whose LogText starts with its id. The expected text output leaves
	 * the id out, so BTC0001I first comes out as first.
	 */
	private static String message(long millis, String id, String severity, String text) {
		return "<Message Id=\"" + id + "\" Severity=\"" + severity + "\">\n  <Time Millis=\"" + millis + "\">t" + millis
		       + "</Time>\n  <LogText>" + id + " " + text + "</LogText>\n  <Thread>main</Thread>\n</Message>\n";
	}

	/**
	 * b.log starts with a Trace record, which has no id or severity, so the merge must place it
	 * among Message records by time alone.
	 */
	private String[] logs() throws Exception {
		return new String[] {
		    file("a.log", message(1, "BTC0001I", "INFO", "first") + message(3, "BTC0003E", "ERROR", "third")),
		    file("b.log", "<Trace Level=\"DEBUG_MIN\"><Time Millis=\"2\">t2</Time><LogText>second</LogText></Trace>\n"
		                  + message(4, "BTC0004W", "WARN", "fourth")) };
	}

	/** Runs the viewer as a user does; returns its output and adds what it wrote to standard error. */
	private String run(StringBuffer errors, String... args) throws Exception {
		File out = new File(tmp.getRoot(), "out");
		// -out and its path always come first, and the caller's arguments follow unchanged.
		String[] all = new String[args.length + 2];
		all[0] = "-out";
		all[1] = out.getPath();
		System.arraycopy(args, 0, all, 2, args.length);
		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setErr(new PrintStream(bytes, true));
		try {
			Cli.main(all);
		} finally {
			System.setErr(err);
		}
		errors.append(bytes.toString());
		// Every call writes the same out file, and the exact comparisons in the tests expect a
		// second run to replace the first run's output.
		return new String(Files.readAllBytes(out.toPath()), "UTF-8");
	}

	@Test
	public void mergesFilesInTimeOrder() throws Exception {
		String[] in = logs();
		StringBuffer errors = new StringBuffer();
		String html = run(errors, in[0], in[1]);
		// The records come out in time order 1 to 4 across both files, not in file order.
		assertTrue(html.indexOf(" first") < html.indexOf("second"));
		assertTrue(html.indexOf("second") < html.indexOf(" third"));
		assertTrue(html.indexOf(" third") < html.indexOf(" fourth"));
		assertTrue(html, html.contains("<td class=\"table-header\">Message ID</td>"));
		assertTrue(html, html.contains("<td class=\"status-critical\">ERROR</td>"));
		assertTrue(html, html.endsWith("</table> </BODY> </HTML>\n"));
		// In TEXT style the selected columns are joined by " | ", one record per line. Carriage
		// returns are removed before comparing so the line ends don't matter.
		String text = run(errors, "-style", "TEXT", "-query", "select millis, logtext", in[0], in[1]);
		assertEquals("1 | first\n2 | second\n3 | third\n4 | fourth\n", text.replace("\r", ""));
		// The errors from both runs must be empty for well-formed input.
		assertEquals("", errors.toString());
	}

	@Test
	public void whereClauseKeepsMatchingRecords() throws Exception {
		String[] in = logs();
		// String literals match severity regardless of case, so 'error' selects ERROR and 'warn'
		// selects WARN.
		String text = run(new StringBuffer(), "-style", "TEXT", "-query",
		                  "select logtext where severity = 'error' or severity = 'warn'", in[0], in[1]);
		assertEquals("third\nfourth\n", text.replace("\r", ""));
	}

	@Test
	public void missingAndMalformedFilesAreReportedAndTheRestMerged() throws Exception {
		String good = file("good.log", message(1, "BTC0001I", "INFO", "kept"));
		// bad.log is not well-formed XML. The missing file and the bad one are each reported on
		// standard error by message key, and the record from good.log is still written.
		String bad = file("bad.log", "<Message><LogText>open</Message>");
		StringBuffer errors = new StringBuffer();
		String text = run(errors, "-style", "TEXT", "-query", "select logtext",
		                  good, new File(tmp.getRoot(), "none.log").getPath(), bad);
		assertEquals("kept\n", text.replace("\r", ""));
		assertTrue(errors.toString(), errors.toString().contains("no_input_file"));
		assertTrue(errors.toString(), errors.toString().contains("saxparse_ex"));
	}

	@Test
	public void textSplitByEntitiesAndDefaultTimesAreKept() throws Exception {
		// The first Message has no Time of its own and takes the Time before it, t5 and 5. The
		// &amp; entity splits its LogText into several text pieces, which must be joined into Tom
		// & Jerry.
		String in = file("c.log", "<Time Millis=\"5\">t5</Time>\n<Message Id=\"BTC0001I\" Severity=\"INFO\">"
		                          + "<LogText>BTC0001I Tom &amp; Jerry</LogText></Message>\n" + message(7, "BTC0002I", "INFO", "own"));
		String text = run(new StringBuffer(), "-style", "TEXT", "-query", "select time, millis, logtext", in);
		assertEquals("t5 | 5 | Tom & Jerry\nt7 | 7 | own\n", text.replace("\r", ""));
		LogRecord r = new LogRecord();
		r.logText = "disk full ";
		// A trailing space in the log text is kept in the HTML cell.
		assertTrue(new HTMLFormatter(new QueryTree("select logtext").root.left).format(r).contains(">disk full </td>"));
	}

	@Test
	public void selectForms() {
		// Keywords and column names are lower-cased, so ALL becomes all and Time becomes time.
		assertEquals("all", new QueryTree("select ALL").root.left.tok.tokVal);
		assertEquals("default", new QueryTree("select default").root.left.tok.tokVal);
		// The columns form a list linked through next and ending in null, and spaces around the
		// commas are ignored.
		TreeNode list = new QueryTree("SELECT Time,severity , logText").root.left;
		assertEquals("time", list.tok.tokVal);
		assertEquals("severity", list.next.tok.tokVal);
		assertEquals("logtext", list.next.next.tok.tokVal);
		assertEquals(null, list.next.next.next);
	}

	@Test
	public void whereWithAndOr() {
		LogRecord r = new LogRecord();
		r.messageSeverity = "ERROR";
		r.thread = "main";
		// and binds before or
		assertTrue(new QueryTree("select all where severity = 'warn' or severity = 'error' and thread = 'main'").eval(r));
		// Read as (error and other) or info, both sides are false for this record.
		assertFalse(new QueryTree("select all where severity = 'error' and thread = 'other' or severity = 'info'").eval(r));
		// Double quotes work like single quotes, and != is true when the values differ.
		assertTrue(new QueryTree("select all where thread != \"other\"").eval(r));
		// server is never set on this record, yet it compares equal to the empty string.
		assertTrue(new QueryTree("select all where server = ''").eval(r));
		assertTrue(new QueryTree("select all").eval(r));
	}

	@Test
	public void badQueries() {
		// Each string lacks a part or has a wrong token: an unknown column or field, a missing
		// operator, an unquoted or unclosed value, a trailing and or comma, or two columns with no
		// comma. Each one must throw IllegalArgumentException.
		String[] bad = { "", "time", "select", "select bogus", "select time where", "select time where bogus = 'x'",
		                 "select time where severity 'x'", "select time where severity = x", "select time where severity = 'x",
		                 "select time where severity = 'x' and", "select time, ", "select time severity" };
		PrintStream err = System.err;
		// Standard error is discarded while the bad queries are parsed and restored in the finally
		// block.
		System.setErr(new PrintStream(new ByteArrayOutputStream()));
		try {
			for (int i = 0; i < bad.length; i++) {
				try {
					new QueryTree(bad[i]);
					throw new AssertionError("accepted: " + bad[i]);
				} catch (IllegalArgumentException expected) {
				}
			}
		} finally {
			System.setErr(err);
		}
	}

	@Test
	public void isIdForms() {
		// The accepted forms are three capitals, then up to three lower-case letters, then at
		// least three digits and I, W or E. The number of digits allowed shrinks as lower-case
		// letters are added: up to 6 with none and 5 with one.
		String[] ids = { "ABC123I", "BTC4018I", "ABC12345W", "ABC123456E", "ABCd123W", "ABCd1234I", "ABCd12345E",
		                 "ABCde123W", "ABCde1234I", "ABCdef123E" };
		for (int i = 0; i < ids.length; i++)
			assertTrue(ids[i], HTMLFormatter.isId(ids[i]));
		// Rejected: null, too few or too many digits, a lower-case letter among the first three,
		// an unknown or extra suffix, no suffix, a hyphen, and the prefix KBC even though it is in
		// capitals.
		String[] no = { null, "ABC12I", "ABC1234567I", "KBC123I", "aBC123I", "AbC123I", "ABC123X", "ABC123Ix",
		                "ABCd12W", "ABCde12W", "ABCdef12E", "ABCdef1234", "AB-123I" };
		for (int i = 0; i < no.length; i++)
			assertFalse(no[i], HTMLFormatter.isId(no[i]));
	}
}
