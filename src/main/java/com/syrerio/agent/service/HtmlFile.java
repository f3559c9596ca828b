/*
 * Writes an HTML report one line at a time: each write reopens the file named by fileName, appends
 * one line and closes it, so no writer stays open between calls. Pages follow a fixed order:
 * openHTML writes the head, a display-toggling script, a title banner and an opening table;
 * openHTMLSection and closeHTMLSection pairs add collapsible rows whose text sits in a
 * preformatted block; closeHTML ends the table and the page. writeSystemInfo and writeGUID are
 * such sequences for report data.
 */
package com.syrerio.agent.service;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class HtmlFile{
    
    public static final int MODE_READ = 0;
    public static final int MODE_WRITE = 1;
            
    private String fileName = "";
    private FileReader fin = null;
    private BufferedReader bin = null;
        
    private HtmlHelper html = null;
    
    /**
     * Gives each collapsible section its own element id; it only grows.
     */
    private int sectionNum;
    
    public HtmlFile(String file){
        fileName = file;
        //Make sure the file is clean
        (new File(fileName)).delete();
        html = new HtmlHelper();
        sectionNum = 0;
    }
    
    public void writeLine(String str) {
        writeLine(str, true);
    }
    
    /**
     * With an empty fileName nothing is written; with append false the file is cut down to this
     * one line. On an IOException a message is printed and the line is dropped without any
     * exception reaching the caller.
     */
    public void writeLine(String str, boolean append){
        if(!fileName.equals("")){
            FileWriter fout = null;
            BufferedWriter bout = null;;
            try {
                fout = new FileWriter(fileName, append);
                bout = new BufferedWriter(fout);
                int dirIndex = 0;
                // Only the first "<DIR>" is replaced, skipping its five characters, e.g. "x <DIR>
                // cert" becomes "x  DIR  cert", so a browser shows it as text rather than reading
                // it as a tag.
                dirIndex = str.indexOf("<DIR>", 0);
                if (dirIndex >= 0){
                    str = str.substring(0, dirIndex) + " DIR " + str.substring(dirIndex+5, str.length());
                }
                bout.write(str);
                bout.newLine();
                bout.flush();
                bout.close();
                bout=null;
                fout=null;
            } catch(IOException e) {
                System.out.println("ERROR: Writing to file.");
                try { if (bout != null) bout.close(); } catch(IOException ce) { }
                bout=null;
                fout=null;
            } finally {
                bout=null;
                fout=null;
            }
        }
    }
        
    public void cleanUp(){
        try{
            bin.close();
            fin.close();
        } catch(Exception e){
        } finally {
            bin = null;
            fin = null;
        }
    }

    public String getFile() {
        return fileName;
    }
    
    /**
     * Sets the output file.
     * @param file The output file
     */
    public void setFile(String file) {
        fileName = file;
    }
    
    public void printTrace(String printStr){
    	writeLine(printStr);
    }
    
          
	public void openHTML(String title) {
		writeLine(html.openHTML());
	
		writeLine(html.openHeader());
	
		writeLine(html.openTitle()+title+html.closeTitle());
		
		// The links written by openHTMLSection call this with their section id to flip that row
		// between hidden and shown.
		writeLine("<script language=javascript>function showHideStuff(whichSection) {" +
			  "  sectObj = document.getElementById(whichSection);" + 
			  "  if (sectObj.style.display == \"none\") {" +
			  "     sectObj.style.display = \"block\";" +
			  "  } else {" +
			  "     sectObj.style.display = \"none\";" + 
			  "  }  " +
			  "}  </script> ");
		writeLine(html.openSubHeader1());
		writeLine(html.bold(title));
		writeLine(html.closeSubHeader1());
			
		writeLine(html.closeHeader());
	
		writeLine(html.openBody());
	
		writeLine(html.openTable());
	}
	
	public void closeHTML() {
		writeLine(html.closeTable());
			
		writeLine(html.closeBody());
	
		writeLine(html.closeHTML());
	}
	
	public void openHTMLSection(String header) {
		// The id is read before the increment, so the first section is "section0".
		String section = "section" + sectionNum;
		
		if (header == null || header.equals("")) {
			header = "NULL";
		}
		
		sectionNum++;
		
		writeLine(html.openTableRow());
		
		writeLine(html.writeTableEntry("<a href=\"javascript:showHideStuff('"+section+"');\">+</a>"));
		writeLine(html.writeTableEntry(html.underline(html.bold(header))));
		
		writeLine(html.closeTableRow());
			
		// Opens a hidden row with the same id and leaves a nested table, cell and preformatted
		// block open; closeHTMLSection must follow to close them in reverse order, and lines
		// written in between land inside the block.
		writeLine("<tr id=\"" + section + "\" style=\"display:none\">  " +
				  "<td width=\"5\">&nbsp;</td> " + 
				  html.openTableEle() + html.openTable() + html.openTableRow() + html.openTableEle() + html.openFormat());
	}
	
	public void closeHTMLSection() {
		writeLine(html.closeFormat() + html.closeTableEle() + html.closeTableRow() + html.closeTable() + html.closeTableEle() + html.closeTableRow());
		// A spacer row after each section.
		writeLine(html.openTableRow() + html.openTableEle() + "&nbsp;" + html.closeTableEle() + html.closeTableRow());
	}

	private void openHTMLLine() {
		writeLine(html.openFormat());
	}
	
	private void closeHTMLLine() {
		writeLine(html.closeFormat());
	}
	
	/**
	 * osInfo needs at least 11 entries in getSystemInfo order: 0 date and time, 1 host name, 2 IP
	 * address, 3 to 10 the OS and Java properties. Date and header go in standalone preformatted
	 * blocks, the rest in a collapsible section.
	 */
	public void writeSystemInfo(String[] osInfo, String header, String installDir) {
		String newLine = System.getProperty("line.separator");
		//Write out the date and time
		
		openHTMLLine();
		printTrace(newLine +"Date/Time is: " + osInfo[0]);
		closeHTMLLine();
		
		printTrace(" ");
		
		//Write out the message header identifying the command output
		openHTMLLine();
		printTrace(newLine + header);
		closeHTMLLine();
		
		printTrace(" ");
		
		openHTMLSection("System Information");
		printTrace("Host name is: " + osInfo[1]);
		printTrace("IP address is:   " + osInfo[2]);
		printTrace("OS Arch is:  ->" + osInfo[3] + "<-");
		printTrace("OS Name is:  ->" + osInfo[4] + "<-");
		printTrace("OS Version is:   ->" + osInfo[5] + "<-");			
		printTrace("Java Version is:   ->" + osInfo[6] + "<-");			
		printTrace("Java Classpath is:   ->" + osInfo[7] + "<-");			
		printTrace("Java Home is:   ->" + osInfo[8] + "<-");			
		printTrace("Java Virtual Machine Implementation Name is:   ->" + osInfo[9] + "<-");			
		printTrace("Java Virtual Machine Implementation Version is:   ->" + osInfo[10] + "<-");			
		printTrace("Common Agent Install Directory is:   ->" + installDir + "<-");
		closeHTMLSection();
		
		printTrace(" ");
    }
	
	public void writeGUID(String guid) {
		String newLine = System.getProperty("line.separator");
		//Write out the GUID
		openHTMLLine();
		printTrace(newLine +"Agent GUID is: " + guid);
		closeHTMLLine();
		
		printTrace(" ");
	}
}
