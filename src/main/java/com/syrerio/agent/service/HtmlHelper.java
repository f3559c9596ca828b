package com.syrerio.agent.service;

/**
 * Stateless source of HTML tag strings: each open and close method returns one fixed tag, and the
 * wrapping methods put their argument between a tag pair unchanged, so any markup in the argument
 * passes through as markup. HtmlFile joins these strings into the lines it writes.
 */
public class HtmlHelper {
	public HtmlHelper() {
	}
    
	public String openHTML() {
		return "<html>";
	}
    
	public String openHeader() {
		return "<head>";
	}
    
    public String openTitle() {
        return "<title>";
    }
    
    public String openBody() {
        return "<body>";
    }
    
    public String openPara() {
        return "<p>";
    }
    
    /**
     * openLine and closeLine pair a div, a block element that starts on its own line.
     */
    public String openLine() {
        return "<div>";
    }
    
    public String openSubHeader1() {
        return "<h1>";
    }
    
    public String openSubHeader2() {
        return "<h2>";
    }
        
    public String openSubHeader3() {
        return "<h3>";
    }
        
    public String openBullet() {
        return "<li>";
    }
    
    /**
     * Same as openTable but with a grey background colour.
     */
    public String openGTable() {
        return "<table bgcolor=#CCCCCC>";
    }
    
    public String openTable() {
        return "<table>";
    }
        
    public String openTableHead() {
        return "<thead>";
    }
    
    public String openTableBody() {
        return "<tbody>";
    }

    public String openTableRow() {
        return "<tr>";
    }    
    
    public String openTableEle() {
        return "<td>";
    }
    
    /**
     * The format pair is a preformatted block, which keeps spaces and line breaks as written;
     * HtmlFile puts section text inside it.
     */
    public String openFormat() {
        return "<pre>";
    }
    
    public String closeHTML() {
        return "</html>";
    }
    
    public String closeHeader() {
        return "</head>";
    }
    
    public String closeTitle() {
        return "</title>";
    }
    
    public String closeBody() {
        return "</body>";
    }
    
    public String closePara() {
        return "</p>";
    }
    
    public String closeLine() {
        return "</div>";
    }    

    public String closeSubHeader1() {
        return "</h1>";
    }
    
    public String closeSubHeader2() {
        return "</h2>";
    }
    
    public String closeSubHeader3() {
        return "</h3>";
    }
    
    public String closeBullet() {
        return "</li>";
    }
    
    public String closeTable() {
        return "</table>";
    }
    
    public String closeTableHead() {
        return "</thead>";
    }
        
    public String closeTableBody() {
        return "</tbody>";
    }
    
    public String closeTableRow() {
        return "</tr>";
    }
    
    public String closeTableEle() {
        return "</td>";
    }
    
    public String closeFormat() {
        return "</pre>";
    }
    
    /**
     * Wraps one value in a table cell, e.g. "x" gives "<td>x</td>".
     */
    public String writeTableEntry(String str) {
        return "<td>" + str + "</td>";
    }
    
    /**
     * Builds a one-cell row: "x" gives "<tr><td>x</td></tr>".
     */
    public String writeTableRow(String str) {
    	return openTableRow() + writeTableEntry(str) + closeTableRow();
    }
    
    /**
     * Returns a horizontal rule, not a line of text.
     */
    public String writeLine() {
        return "<hr>";
    }
    
    /**
     * Returns a line break tag.
     */
    public String newLine() {
        return "<br>";
    }
    
    public String strong(String str) {
        return "<strong>"+str+"</strong>";
    }
        
    public String bold(String str) {
        return "<b>"+str+"</b>";
    }
        
    public String italics(String str) {
        return "<i>"+str+"</i>";
    }
        
    public String underline(String str) {
        return "<u>"+str+"</u>";
    }
        
}
