/*
 * Renders log records as an HTML table page. getHeader writes the page head, an inline script that
 * picks one of two stylesheet files read from disk under VIEWER_HOME, and the label row. format
 * then writes one row per LogRecord, and getTrailer closes the table and page, so callers emit
 * header, rows and trailer in that order. The selectClause list is fixed at construction and
 * drives both header and rows: a first token of "all" or "default" picks a fixed column set, and
 * anything else means one column per list node, so labels and cells line up. Cell values are
 * HTML-escaped by markup_text, while log text takes a longer path that also wraps long words,
 * converts newlines and tabs, and may drop a leading message id.
 */
package com.syrerio.log.viewer;

import com.ibm.log.Level;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ResourceBundle;

public class HTMLFormatter {
    private static String version =
    "1.19 02/09/20 15:01:39 1";

    /**
     * Longest run of non-whitespace characters that break_words passes through unbroken; a longer
     * run gets a "<br>" every this many chars.
     */
    private static int MAX_WORD_LENGTH = 40;
    private static String ie5 = "imperative_ie5.css";
    private static String netscape47 = "imperative_netscape47.css";
    /**
     * Stylesheet names are appended straight to this value with no separator, so VIEWER_HOME has
     * to end with a path separator; if the property is unset, String.valueOf puts the text "null"
     * at the front of the path.
     */
    private static String viewerhome = System.getProperty("VIEWER_HOME");

    /**
     * Head of the column list; its first node's tok.tokVal chooses the mode in both format and
     * getHeader, and in list mode the nodes are walked through next.
     */
    TreeNode selectClause;

    public HTMLFormatter(TreeNode selectClause) {
	this.selectClause = selectClause;
    }
    /**
     * A word is a run without space, newline or tab. A word longer than MAX_WORD_LENGTH gets
     * "<br>" after every 40 chars, so a 95-char word becomes 40, <br>, 40, <br>, 15; a break that
     * would fall inside an entity such as "&amp;" goes before it. Whitespace is copied unchanged.
     */
    private String break_words(String inString) {
        // wrap long lines so that they fit on the screen.
        StringBuffer str = new StringBuffer(inString);
        StringBuffer result = new StringBuffer();
        int start, end;
        start = end = 0;
        // One pass per word: copy the whitespace, find where the word ends, then emit it in
        // slices.
        while (start < str.length()) {
            // advance over spaces
            while (start < str.length() && (str.charAt(start) == ' ' || str.charAt(start) == '\n' || str.charAt(start) == '\t')) {
                result.append(str.charAt(start));
                // end restarts at start after each whitespace char, so the word search below
                // always begins at the word's first char.
                start++; end = start;
            }
            // advance end of word
            while (end < str.length() && str.charAt(end) != ' ' && str.charAt(end) != '\n' && str.charAt(end) != '\t')
                end++;
            // if long word, add breaks
            while (end - start > MAX_WORD_LENGTH) {
                // an entity that the break would cut moves whole to the next line
                int cut = start+MAX_WORD_LENGTH, amp = str.lastIndexOf("&", cut-1);
                // Example: start is 0 and "&amp;" sits at 37 to 41, so cut is 40, lastIndexOf
                // finds 37 and ";" is at 41; cut moves to 37 and the line holds 37 chars. amp >
                // start keeps cut beyond start, so every pass consumes at least one char; a cut at
                // start would repeat the same slice forever.
                if (amp > start && str.indexOf(";", amp) >= cut) cut = amp;
                result.append(new StringBuffer(str.substring(start, cut))
                                .append("<br>")
                                .toString());
                start = cut;
            }
            // add (rest of) word and continue loop
            result.append(str.substring(start, end));
            start = end;
            end++;
        }
        return result.toString();
    }

    /**
     * Turns one CSS line into a JavaScript string literal followed by " +" and a newline, so
     * readcss can chain the lines; the line a { content: "x" } becomes "a { content: \"x\" }" +.
     */
    private static String css2html(String str) {
 	return new StringBuffer("\"").append(escQuote(escClose(str))).append("\" +\n").toString();
    }

    /**
     * Recurses on the text after each match, so the inserted backslash is never scanned again and
     * the call depth equals the number of ")" in the line.
     */
    private static String escClose(String str) {
	// escape every ) with a backslash for Javascript
        int index=str.indexOf(")");
     	if (index!=-1)
            return new StringBuffer(str.substring(0,index)).append("\\)").append(escClose(str.substring(index+1))).toString();
        else
            return str;
    }

    /**
     * Same recursion as escClose, one level per double quote.
     */
    private static String escQuote(String str) {
        // escape every " with a backslash for Javascript
        int index=str.indexOf("\"");
        if (index!=-1)
            return new StringBuffer(str.substring(0,index)).append("\\\"").append(escQuote(str.substring(index+1))).toString();
        else
            return str;
    }

    /**
     * Returns one <tr> whose cells must keep the order of the header cells getHeader writes for
     * the same select clause. A missing value still yields an &nbsp; cell, so the columns stay
     * aligned.
     */
    public String format(LogRecord ir) {
        TreeNode curNode;

	curNode=selectClause;
	StringBuffer sb=new StringBuffer();
	sb.append("<tr>");
	// The select clause is pretty-printed for the debug trace on every row, not once per table.
	Cli.trace(Level.DEBUG_MID,this,"HTML format", selectClause.pprint());

    // "all" writes 20 cells, matching the 20 labels of the "all" branch in getHeader; "default"
    // writes eight, the first nine of these without millis. A missing value gives &nbsp;. For
    // server and principal an empty string also counts as missing, a millis of 0 counts as absent,
    // and for the other fields only null does. millis is appended as a number without escaping,
    // and logAttribs is shown through unpackLogAttribs.
    if (curNode.tok.tokVal.equals("all"))       // select all
    {
    	// date-time
    	if (ir.time!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.time)).append("</td>\n").toString());
    	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

    	// millis
    	if (ir.timeMillis!=0) sb.append(new StringBuffer("<td class=\"table-data\">").append(ir.timeMillis).append("</td>\n").toString());
    	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

    	// severity
        sb.append(format_severity(ir));

	// message-id
	    if (ir.messageId!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.messageId)).append("</td>\n").toString());
	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

	// log-text
	sb.append(format_logtext(ir));

	// server
	if (ir.server!=null && !ir.server.equals("")) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.server)).append("</td>\n").toString());
	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

	// product-id
	if (ir.productId!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.productId)).append("</td>\n").toString());
	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

	// component
	if (ir.component!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.component)).append("</td>\n").toString());
	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

	// product-instance
	if (ir.productInstance!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.productInstance)).append("</td>\n").toString());
	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

	// Server format
    if (ir.serverFormat!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.serverFormat)).append("</td>\n").toString());
	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

 	// source-file
	if (ir.sourceFile!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.sourceFile)).append("</td>\n").toString());
	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

	// source-method
	if (ir.sourceMethod!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.sourceMethod)).append("</td>\n").toString());
	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

	// source-line
	if (ir.sourceLine!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.sourceLine)).append("</td>\n").toString());
	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

	// correlation-id
	if (ir.correlationId!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.correlationId)).append("</td>\n").toString());
	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

	// principal
	if ((ir.principal!=null) && (!ir.principal.equals(""))) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.principal)).append("</td>\n").toString());
	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

	// process
 	if (ir.process!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.process)).append("</td>\n").toString());
	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

	// thread
	if (ir.thread!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.thread)).append("</td>\n").toString());
	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

	// throwables
	if (ir.stackTrace!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.stackTrace)).append("</td>\n").toString());
	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

	// tracelevel
	if (ir.traceLevel!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.traceLevel)).append("</td>\n").toString());
	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

	// logattribs
	if (ir.logAttribs!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.unpackLogAttribs())).append("</td>\n").toString());
	else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

    }
    else
    {
        // In list mode, severity and logtext are matched ignoring case and go through their own
        // formatters, so they keep the colour class and id stripping. Every other column comes
        // from getStr, and null or "" there becomes &nbsp;.
        if (!curNode.tok.tokVal.equals("default"))      // select parm, parm , list
        {
            // Each node yields exactly one cell, in list order, matching the header loop in
            // getHeader that walks the same nodes.
            while (curNode != null)
            {
        	if (curNode.tok.tokVal.equalsIgnoreCase("severity"))
        	{
        		sb.append(format_severity(ir));
        	}
            else if (curNode.tok.tokVal.equalsIgnoreCase("logtext"))
            {
            	sb.append(format_logtext(ir));
            }
        	else
        	{
        		String columnValue = curNode.getStr(curNode, ir);
        		if (columnValue!=null && !columnValue.equals("")) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(columnValue)).append("</td>\n").toString());
        		else sb.append("<td class=\"table-data\">&nbsp;</td>\n");
        	}
        	curNode = curNode.next;
            }
        }
        else                // default columns
        {
        // date-time
        if (ir.time!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.time)).append("</td>\n").toString());
        else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

        // severity
        sb.append(format_severity(ir));

        // message-id
        if (ir.messageId!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.messageId)).append("</td>\n").toString());
        else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

        // log-text
        sb.append(format_logtext(ir));

        // server
        if (ir.server!=null && !ir.server.equals("")) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.server)).append("</td>\n").toString());
        else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

        // product-id
        if (ir.productId!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.productId)).append("</td>\n").toString());
        else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

        // component
        if (ir.component!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.component)).append("</td>\n").toString());
        else sb.append("<td class=\"table-data\">&nbsp;</td>\n");

        // product-instance
        if (ir.productInstance!=null) sb.append(new StringBuffer("<td class=\"table-data\">").append(markup_text(ir.productInstance)).append("</td>\n").toString());
        else sb.append("<td class=\"table-data\">&nbsp;</td>\n");
        }
    }
    // Every mode writes its cells before this close, so each call returns one complete row.
    sb.append("</tr>\n");
    return sb.toString();
}

/**
 * Null or empty log text gives an &nbsp; cell. Otherwise the text is escaped and marked up first.
 * For MESSAGE elements the part before the first space is then tested with isId; an id is dropped
 * but the space is kept, so "ABC1234I Server started" shows " Server started". Ids hold only
 * letters and digits, so escaping leaves them unchanged and the test still works on marked-up
 * text.
 */
private String format_logtext(LogRecord ir) {
 	//	 log-text
	String lt;
    if (ir.logText!=null && !ir.logText.equals("")) {
    	lt = markup_logtext(ir.logText);
	int idx = lt.indexOf(" ");
	boolean isMessage = (ir.element!=null && ir.element.equalsIgnoreCase("MESSAGE"));
	// idx > 0 leaves text whole when it starts with a space or has none.
	if (isMessage && idx > 0)
	{	String text = lt.substring(idx);
            if (isId(lt.substring(0,idx)))
		return  new StringBuffer("<td class=\"table-data\">").append(text).append("</td>\n").toString();
	    else
		return new StringBuffer("<td class=\"table-data\">").append(lt).append("</td>\n").toString();
	}
	else return new StringBuffer("<td class=\"table-data\">").append(lt).append("</td>\n").toString();
    }
    else return "<td class=\"table-data\">&nbsp;</td>\n";
}

/**
 * Picks the cell class by severity, ignoring case. "error" gives status-critical, "warn" gives
 * status-error, and any other non-null value, even "", gives status-normal. Null gives a plain
 * table-data &nbsp; cell.
 */
private String format_severity(LogRecord ir) {
      if (ir.messageSeverity!=null) {
        if (ir.messageSeverity.equalsIgnoreCase("error")) return new StringBuffer("<td class=\"status-critical\">").append(markup_text(ir.messageSeverity)).append("</td>\n").toString();
	    else if (ir.messageSeverity.equalsIgnoreCase("warn")) return new StringBuffer("<td class=\"status-error\">").append(markup_text(ir.messageSeverity)).append("</td>\n").toString();
	    else
	    return new StringBuffer("<td class=\"status-normal\">").append(markup_text(ir.messageSeverity)).append("</td>\n").toString();
	}
	else return "<td class=\"table-data\">&nbsp;</td>\n";
}

  public String getHeader(String title) {

  TreeNode curNode;
  // getBundle, and getString in lookup_column, throw MissingResourceException when the bundle or a
  // label key is absent, which ends the header build.
  ResourceBundle rb = ResourceBundle.getBundle("com.syrerio.log.viewer.viewermsg");

  curNode=selectClause;
  StringBuffer sb=new StringBuffer();

  sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n<HTML>\n<HEAD>\n");
  sb.append("<META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
  sb.append("<TITLE>Tivoli Trace/Log Viewer</TITLE>\n");

  // The script runs in the browser at page load. It opens a style element, writes the netscape47
  // sheet when document.layers exists without document.all and the ie5 sheet otherwise, then adds
  // one rule and closes the element.
  sb.append("<script language=\"JavaScript\">\n\n <!--\n browser_version= parseInt(navigator.appVersion);\n");
  sb.append("browser_type = navigator.appName;\n\n");
  sb.append("document.write(\"<style>\");\n");

  sb.append("if (!document.all && document.layers) {\n");

  sb.append("document.write(\n");
  // Both sheets are read from disk and embedded on every call; readcss returns a chained string
  // expression that becomes the document.write argument.
  sb.append(readcss(new StringBuffer(String.valueOf(viewerhome)).append(netscape47).toString()));
  sb.append(");\n");
  sb.append("\n } \n \n else  {\n");

  sb.append("document.write(\n");
  sb.append(readcss(new StringBuffer(String.valueOf(viewerhome)).append(ie5).toString()));
  sb.append(");\n");
  sb.append("}\n \n");
  sb.append("document.write(\n");

  sb.append("\"status.normal { }\" +\n");
  sb.append("\"</style>\"\n");
  sb.append(");\n // -->\n");
  sb.append("</script>\n");

  sb.append("</head>\n");
  sb.append("<body bgcolor=\"#FFFFFF\" text=\"#000000\">\n\n<form name=\"form1\" method=\"post\" action>\n");

  // dialog title
  if (title != null) {
 	// The title goes in as given, without markup_text, so it must already be valid HTML; a null
 	// title leaves out the heading table.
 	sb.append("<!-- This is the header. Enter the dialog title here -->\n <table width=\"95%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n <tr>\n");
  	sb.append("<td class=\"heading-text\">");
  	sb.append(title);
  	sb.append( "</td>\n </tr>\n</table>\n <br>");
	}

  // add the table, table header and table title
  sb.append(" <table width=\"95%\" border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bordercolor=\"8CB1D1\" class=\"table-border\">\n");
  // This row holds the labels; rows from format follow in the same table, and getTrailer closes
  // it.
  sb.append("<tbody>\n<tr>\n");

    // "default" is tested first here and "all" first in format; both compare exactly, so the two
    // methods pick the same mode for any token.
    if (curNode.tok.tokVal.equals("default"))       // default columns
    {
	sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "time")).append("</td>\n").toString());
    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "severity")).append("</td>\n").toString());
	sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "messageid")).append("</td>\n").toString());
	sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "logtext")).append("</td>\n").toString());
	sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "server")).append("</td>\n").toString());
	sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "productid")).append("</td>\n").toString());
	sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "component")).append("</td>\n").toString());
	sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "productinstance")).append("</td>\n").toString());
    }
    else
    {
        if (!curNode.tok.tokVal.equals("all"))      // select parm, parm , list
        {
	    while (curNode != null)
	    {
    		// The token itself is the label key, lowercased by lookup_column, so "LogText" and
    		// "logtext" read the same label.
    		sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, curNode.tok.tokVal)).append("</td>\n").toString());
	    	curNode = curNode.next;
	    }
        }
	else                // select all
	{
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "time")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "millis")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "severity")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "messageid")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "logtext")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "server")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "productid")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "component")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "productinstance")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "serverformat")).append("</td>\n").toString());

	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "sourcefile")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "sourcemethod")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "sourceline")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "correlationid")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "principal")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "process")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "thread")).append("</td>\n").toString());
	    // The stack trace column is labelled by the key "exception".
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "exception")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "tracelevel")).append("</td>\n").toString());
	    sb.append(new StringBuffer("<td class=\"table-header\">").append(lookup_column(rb, "logattribs")).append("</td>\n").toString());

	}
    }
  sb.append("</tr>\n");
  return sb.toString();
}

  public String getTrailer() {
    return "</table> </BODY> </HTML>";
  }

    public static boolean isId(String msg) {
    /*  A message id is 7 to 10 chars: an upper case letter A-J, two more
	upper case letters, a run of letters and digits as checked below,
	and a closing type letter out of I, W or E.
    */
	final int min = 7;
	final int max = 10;

	if (msg==null) return false;
	// Outside 7 to 10 chars the answer is false before any char is read.
	if (msg.length() < min || msg.length() > max) return false;

	final int alpha_upper = 1;
	final int alpha_lower = 2;
	final int alpha_digit = 4;
	final String message_type = "IWE";

	// Slots past the end of msg, or after a stopping char, keep '\0' and type 0. These match no
	// class and no type letter, so the shape tests below fail on them; that is how a test that
	// reads position 9 also requires length 10.
	char[]cArray = new char[max];
	int[] type = new int[max];
	boolean brk = false;

	// The scan stops at the first char that is not an ASCII letter or digit.
	for (int i =0; i<msg.length() && i<max && brk==false; i++ ) {
		char c = msg.charAt(i);
		if (c>='A' && c<='Z') {
			cArray[i]=c;
			type[i]=alpha_upper;
		}
		else if (c>='a' && c<='z') {
			cArray[i]=c;
			type[i]=alpha_lower;
		}
		else if (c>='0' && c<='9') {
			cArray[i]=c;
			type[i]=alpha_digit;
		}
		else {
			brk=true;
		}
	}

	// Position 0 must be A to J, and positions 1 and 2 upper case letters; the branches below
	// split on where the first digit falls among positions 3 to 5.
	boolean bErrorFormat = (cArray[0]<'A'||cArray[0]>'J'||
			  type[1]!=alpha_upper||type[2]!=alpha_upper);
	if (bErrorFormat) return false;

	// three alpha followed by digit
	if (type[3]!=alpha_digit && type[4] != alpha_digit && type[5] != alpha_digit){
		// Positions 3 to 5 are not digits here, so the one shape left is digits at 6 to 8 and I, W
		// or E at 9, as in ABCDEF123I.
		if (type[6]!=alpha_digit || type[7]!=alpha_digit || type[8]!=alpha_digit ||
		message_type.indexOf(cArray[9])==-1 ) return false;
	}
	// two alph followed by digits
	else if (type[3] != alpha_digit && type[4] != alpha_digit) {
		// The first digit is at 5. Either digits run 5 to 8 with a type letter at 9, as in
		// ABCDE1234W, or digits run 5 to 7 with a type letter at 8 and length 9, as in ABCDE123W.
		if (type[5]!=alpha_digit || type[6]!=alpha_digit || type[7]!=alpha_digit ||
		type[8]!=alpha_digit || message_type.indexOf(cArray[9])==-1 ) {

			if (type[5]!=alpha_digit || type[6]!=alpha_digit || type[7]!=alpha_digit ||
			message_type.indexOf(cArray[8])==-1 || msg.length() != 9) {
				return false;
			}
		}
	}
	// one alpha followed by digits
	else if (type[3] != alpha_digit) {
		// The first digit is at 4, and the type letter may sit at 9, 8 or 7 for lengths 10, 9 or
		// 8, as in ABCD12345E, ABCD1234E or ABCD123E.
		if (type[4]!=alpha_digit||type[5]!=alpha_digit||type[6]!=alpha_digit||
		    type[7]!=alpha_digit||type[8]!=alpha_digit||message_type.indexOf(cArray[9])==-1) {

			if (type[4]!=alpha_digit||type[5]!=alpha_digit||type[6]!=alpha_digit||
		  	    type[7]!=alpha_digit||message_type.indexOf(cArray[8])==-1 ||  msg.length() != 9 ) {

				if (type[4]!=alpha_digit||type[5]!=alpha_digit||type[6]!=alpha_digit||
				    message_type.indexOf(cArray[7])==-1 ||  msg.length() != 8 )	{
					return false;
				}
			}
		}
	}
	// all digits
	else {
		// The first digit is at 3, and the type letter may sit at 9, 8, 7 or 6. For ABC1234E the
		// first two tests fail at position 7, which holds 'E'. The third passes with digits at 3
		// to 6, E at 7 and length 8, so the method returns true.
		if (type[3]!=alpha_digit||type[4]!=alpha_digit||type[5]!=alpha_digit||
		    type[6]!=alpha_digit||type[7]!=alpha_digit||type[8]!=alpha_digit||message_type.indexOf(cArray[9])==-1) {

			if (type[3]!=alpha_digit||type[4]!=alpha_digit||type[5]!=alpha_digit||
			    type[6]!=alpha_digit||type[7]!=alpha_digit||message_type.indexOf(cArray[8])==-1 ||  msg.length() != 9) {

				if (type[3]!=alpha_digit||type[4]!=alpha_digit||type[5]!=alpha_digit||
				    type[6]!=alpha_digit||message_type.indexOf(cArray[7])==-1 ||  msg.length() != 8 ) {

					if (type[3]!=alpha_digit||type[4]!=alpha_digit||type[5]!=alpha_digit||
					    message_type.indexOf(cArray[6])==-1 ||  msg.length() != 7 ) {
					   return false;
					}
				}
			}
		}
	}
	return true;
     }


private String lookup_column(ResourceBundle rb, String s)
{
    // Lowercasing means the caller's case does not matter; a key missing from the bundle throws
    // MissingResourceException.
    return rb.getString(s.toLowerCase());
}

	 private String markup_amp(String s)
	 {
	 // Recurses on the text after each "&", so the "&amp;" just written is never rescanned; the
	 // depth grows by one per "&".
	 int l = s.indexOf("&");
	 if (l >= 0)
	     	return  new StringBuffer(s.substring(0,l)).append("&amp;").append(markup_amp(s.substring(l+1))).toString();
	 else
	     return s;
	 }

	 private String markup_gt(String s)
	 {
	 // Same recursion shape as markup_amp, one level per ">".
	 int l = s.indexOf(">");
	 if (l >= 0)
	     	return  new StringBuffer(s.substring(0,l)).append("&gt;").append(markup_gt(s.substring(l+1))).toString();
	 else
	     return s;
	 }

	 /**
	  * The order matters. "&" is escaped first so later entities stay intact. break_words runs
	  * while tabs and newlines still separate words; after markup_tab, "&nbsp;" would join
	  * neighbouring words into one long word. The "<br>" that break_words adds is never escaped,
	  * because escaping has already run.
	  */
	 private String markup_logtext(String s)
	 {
	     return markup_quot(markup_tab(markup_nl(break_words(markup_gt(markup_lt(markup_amp(s)))))));
	 }

	 private String markup_lt(String s)
	 {
	 int l = s.indexOf("<");
	 if (l >= 0)
	     	return  new StringBuffer(s.substring(0,l)).append("&lt;").append(markup_lt(s.substring(l+1))).toString();
	 else
	     return s;
	 }

	 private String markup_nl(String s)
	 {
	 // Keeps the newline after the "<br>" so the page source stays line-broken; the kept "\n" lies
	 // before the recursed remainder, so it is not matched again.
	 int l = s.indexOf("\n");
	 if (l >= 0)
	     	return  new StringBuffer(s.substring(0,l)).append("<br>\n").append(markup_nl(s.substring(l+1))).toString();
	 else
	     return s;
	 }

	 private String markup_quot(String s)
	 {
	 int l = s.indexOf("\"");
	 if (l >= 0)
	     	return  new StringBuffer(s.substring(0,l)).append("&quot;").append(markup_quot(s.substring(l+1))).toString();
	 else
	     return s;
	 }

	 private String markup_text(Object o)
	 {
	 // String.valueOf turns a null into the text "null".
	 String s = String.valueOf(o);
	 StringBuffer sb = new StringBuffer(s.length());
	 // Each char is handled once, so, unlike the chained markup_* calls, no escape can be escaped
	 // again and order does not matter; the apostrophe becomes &#39; too.
	 for (int i = 0; i < s.length(); i++) {
	     char c = s.charAt(i);
	     switch (c) {
	     case '&': sb.append("&amp;"); break;
	     case '<': sb.append("&lt;"); break;
	     case '>': sb.append("&gt;"); break;
	     case '"': sb.append("&quot;"); break;
	     case '\'': sb.append("&#39;"); break;
	     default: sb.append(c);
	     }
	 }
	 return sb.toString();
	 }

	 private String markup_tab(String s)
	 {
	 int l = s.indexOf("\t");
	 // Each tab becomes three non-breaking spaces, which the browser shows without collapsing
	 // them.
	 if (l >= 0)
	     return new StringBuffer(s.substring(0,l)).append("&nbsp;&nbsp;&nbsp;").append(markup_tab(s.substring(l+1))).toString();
	 else
	     return s;
	 }

    /**
     * Reads a stylesheet line by line into a JavaScript string expression. Each line goes through
     * css2html, and a closing "" ends the last " +", so the lines "a {" and "}" give "a {" +, "}"
     * + and "". readLine drops line ends, so the written CSS has no breaks between lines.
     */
    private String readcss(String cssPath) {
	BufferedReader bInput = null;
	FileReader fInput;
        StringBuffer css=new StringBuffer();

	try {
            fInput = new FileReader(cssPath);
	    bInput = new BufferedReader(fInput);

	    String cssLine = bInput.readLine();
	    while (cssLine!=null) {
    	                css.append(css2html(cssLine));
		        cssLine = bInput.readLine();
	    }
	    css.append("\"\"");
	}
	catch (Exception e) { Object[] os = new Object[1];
			      os[0] = cssPath;
			      Cli.warn(Level.WARN,this,"readcss", "missing_css", os);
			      return "";
	}
	finally { try { if (bInput != null) bInput.close(); } catch (Exception e) {} }
        return (css.toString());
    }
}
