/*
 * Parses one XML log file with a SAX parser and feeds each completed Message or Trace record into
 * a LogBuffer for the merge. run wraps the file in a PDLog root element and starts the parse, and
 * the parser then calls startDocument, startElement, characters and endElement to build records.
 * Elements outside a record write into a defaults record, and each new record starts as a copy of
 * it, so server, product and time values set once carry into the records that follow. A null
 * record put into the buffer marks the end of this file, whether parsing finishes or fails.
 */
package com.syrerio.log.viewer;

import com.ibm.log.CorporateLevelLogger;
import com.ibm.log.Level;

import java.io.FileInputStream;
import java.io.SequenceInputStream;
import java.io.StringBufferInputStream;
import java.util.Hashtable;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
  *
  * This class reads an XML formatted log file 
  * and writes the records into the buffer.
  *
  */
 public class LogReader
    extends DefaultHandler
    implements Runnable
 {
    private static String version  = "1.13 03/05/01 14:09:26 1";
    /**
     * Record the callbacks currently write into: a copy of the defaults inside a record, the
     * defaults object itself outside one.
     */
    public LogRecord log;
    /**
     * Defaults gathered from elements outside any record; startDocument creates a fresh one for
     * each parse.
     */
    private LogRecord def;
    /**
     * Name of the element last opened; characters routes text by it, and endElement does not clear
     * it.
     */
    public String current;
    private String inputFile;
    /**
     * Buffer shared with the merge; putEvent blocks while it still holds a record the merge has
     * not taken.
     */
    LogBuffer lb;
    /**
     * True between the start and end of a Message or Trace element; startElement uses it to decide
     * whether log points at the defaults.
     */
    boolean inRecord = false;
    /**
     * Key and value text of the pair being read; endElement stores them at the end of a Value
     * element and resets both to null.
     */
    private String keyName = null;
    private String val = null;
    /** Whitespace trimmed off the end of the field last written, kept in case more of its text follows. */
    private String trailing = "";

    /**
     * Constructor
     */
    public LogReader( String file, LogBuffer t_lb )
    {
       inputFile = file; 
       lb = t_lb;

       return;
    }

    /**
     * SAX may deliver one element's text in several calls, so each chunk is appended to the field
     * chosen by current, matched ignoring case; text under any other element name is dropped.
     */
    public void characters( char[] ar, int i, int j )
    {
       if ( current != null )
       {
          if ( current.equalsIgnoreCase("Time") )
             log.time = load_field(log.time,ar,i,j);
          else if ( current.equalsIgnoreCase("Server") )
             log.server = load_field(log.server,ar,i,j);
          else if ( current.equalsIgnoreCase("Element") )
             log.element = load_field(log.element,ar,i,j);
          else if ( current.equalsIgnoreCase("ProductId") )
             log.productId = load_field(log.productId,ar,i,j);
          else if ( current.equalsIgnoreCase("Component") )
             log.component = load_field(log.component,ar,i,j);
          else if ( current.equalsIgnoreCase("ProductInstance") )
             log.productInstance = load_field(log.productInstance,ar,i,j);
          else if ( current.equalsIgnoreCase("LogText") )
             log.logText = load_field(log.logText,ar,i,j);
          else if ( current.equalsIgnoreCase("CorrelationId") )
             log.correlationId = load_field(log.correlationId,ar,i,j);
          else if ( current.equalsIgnoreCase("Principal") )
             log.principal = load_field(log.principal,ar,i,j);
          else if ( current.equalsIgnoreCase("Process") )
             log.process = load_field(log.process,ar,i,j);
          else if ( current.equalsIgnoreCase("Thread") )
             log.thread = load_field(log.thread,ar,i,j);
          else if ( current.equalsIgnoreCase("Exception") )
             log.stackTrace = load_field(log.stackTrace,ar,i,j);
          else if ( current.equalsIgnoreCase("MessageId") )
             log.messageId = load_field(log.messageId,ar,i,j);
          else if ( current.equalsIgnoreCase("TraceLevel") )
             log.traceLevel = load_field(log.traceLevel,ar,i,j);
          else if ( current.equalsIgnoreCase("Severity") )
             log.messageSeverity = load_field(log.messageSeverity,ar,i,j);
          else if ( current.equalsIgnoreCase("Key") ||
                current.equalsIgnoreCase("KeyName"))
          {
             // Key and KeyName both fill the same pending key.
             keyName = load_field(keyName,ar,i,j);
          }
          else if ( current.equalsIgnoreCase("Value") )
          {
             val = load_field(val,ar,i,j);
          }
       }
    }

    /**
     * A null temp starts a new value, otherwise the chunk is appended; e.g. chunks "ab" and "cd"
     * give "abcd", and chunks "a ", "&" and " b" give "a & b".
     */
    private String load_field(String temp, char [] ar, int i, int j)
    {
       // Whitespace held back from the previous chunk is put back only when more text follows, so
       // inner spaces survive while the stored value stays trimmed.
       if (temp != null)
          temp = temp + trailing + ( new String(ar,i,j) );
       else
          temp = new String( ar, i, j );
       // Worked out before trimming: for temp "a " trailing becomes " " and the method returns
       // "a".
       trailing = temp.substring(temp.stripTrailing().length());
       temp = temp.trim();

       return (temp);
    }

    public void dumpRecord( LogRecord log )
    {
       // Blocks until the merge has taken the previous record out of the single slot.
       lb.putEvent( log );

       return;
    }

    public void endDocument()
    {
       // Null is the end-of-stream marker: the merge stops choosing from a buffer whose peeked
       // record is null.
       dumpRecord( null );
       return;
    }


    public void endElement( String uri, String localname, String element )
    {
       // Check that there is no namespace.
       if( !"".equals(uri) )
       {
          // Unlike startElement, a namespaced end tag is only logged and parsing goes on.
          error( Level.FATAL, this, "endElement", "inv_end_element",
             new Object[] { uri, localname } );
       }
       if(  element.equalsIgnoreCase("Message") |
            element.equalsIgnoreCase("Trace") 
         )
       {
          inRecord = false;
          // Set here because my_clone does not copy element; the record object is then handed off,
          // and the next record start replaces log with a new copy.
          log.element = element;
          dumpRecord( log );
       }
       else if( element.equalsIgnoreCase("Value") )
       {
          // The table is created on the first Value seen for this record object.
          if (log.logAttribs == null)
             log.logAttribs = new Hashtable();
          // A missing key is stored under the literal string "null", since Hashtable rejects null
          // keys.
          if (keyName == null)
             keyName = "null";
          // Hashtable rejects null values, e.g. from an empty Value element.
          if (val == null)
             val = "";
          log.logAttribs.put( keyName,val );
          // Reset so the next pair starts new values instead of appending to this one.
          keyName = null;
          val = null;
       }
    }

    /**
     * Sends a message key and its parameters through the Cli logger, which must be a
     * CorporateLevelLogger or the cast throws ClassCastException.
     */
    private static void error( Level level, Object o, String method,
       String key, Object[] params )
    {
       ((CorporateLevelLogger) Cli.pdlogger).message( level, o, method, key, params );
    }


    /**
     * Runs on the reader thread; a successful parse puts the null end marker through endDocument,
     * and each catch block below puts it itself.
     */
    public void run()
    {
       // Get a Xerces SAX parser.
       XMLReader xr = new SAXParser();
      
       // Set the ContentHandler of the XML reader.
       xr.setContentHandler( this );
       // Set the ErrorHandler of the XML reader.
       xr.setErrorHandler( this );

       Cli.trace( Level.DEBUG_MID,  this, "run",  "enter run routine" );

       /*
        * temp variables for the parsing.
       */
       SequenceInputStream SIS_temp=null;
       SequenceInputStream SIS_temp1=null;
       FileInputStream FIS_temp=null;
       StringBufferInputStream SBIS_temp=null;
       StringBufferInputStream SBIS_temp1=null;

       try
       {
          // Open an input stream.
          FIS_temp = new FileInputStream( inputFile );
          // Attach the <PDLog> tag to the start of the file.
          SBIS_temp = new StringBufferInputStream( "<PDLog>" );
          // Attach the </PDLog> tag to the end of the file.
          SBIS_temp1 = new StringBufferInputStream( "</PDLog>" );

          // Join the stream together.
          SIS_temp = new SequenceInputStream( SBIS_temp, FIS_temp );
          // Wrapping the file in <PDLog>...</PDLog> lets a file holding many top-level record
          // elements parse as one document with a single root.
          SIS_temp1 = new SequenceInputStream( SIS_temp, SBIS_temp1 );

          if( SIS_temp1 != null)
          {
             // The parser features must be set before parse is called to take effect.
             try
             {
                // Do not resolve external entities or load external DTDs.
                xr.setFeature(
                      "http://xml.org/sax/features/external-general-entities",
                      false );
                xr.setFeature(
                      "http://xml.org/sax/features/external-parameter-entities",
                      false );
                xr.setFeature(
                      "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                      false );
                // Parse the joined XML stream.
                xr.parse( new InputSource(SIS_temp1) );
             }
             catch( SAXParseException spe )
             {
                // Ends this stream for the merge; records completed before the error have already
                // been put into the buffer.
                dumpRecord( null );
                error( Level.FATAL, this, "run", "saxparse_ex",
                      new Object[] { spe, inputFile,
                            new Integer(spe.getLineNumber()),
                            new Integer(spe.getColumnNumber()) } );
             }
             catch( Exception e )
             {
                // Any other parse or I/O failure ends the stream the same way.
                dumpRecord( null );
                error( Level.FATAL, this, "run", "sax_exception",
                      new Object[] { inputFile, e } );
             }
          }
       }
       catch( Exception e )
       {
          // Reached when the input file cannot be opened.
          dumpRecord( null );
          error( Level.FATAL, this, "run", "no_input_file",
                new Object[] { e } );
       }
       Cli.trace( Level.DEBUG_MID,  this, "run",  "exit run routine" );
    }

    public void startDocument()
    {
       Cli.trace( Level.DEBUG_MAX,  this, "startDocument",  "starting document" );

       // A record begun later copies whatever def holds at that moment, not these empty values.
       log = new LogRecord();
       def = new LogRecord();
    }

    public void startElement( String uri, String localname, String element,
       Attributes attributes )
    {
       // Check that there is no namespace.
       if( !"".equals(uri) )
       {
          error( Level.FATAL, this, "startElement", "inv_start_element",
             new Object[] { uri, localname } );
          // A namespaced element ends the whole process, not just this reader.
          System.exit(-1);
       }

       this.current = element;
       // Whitespace held from an earlier element must not leak into this element's text.
       trailing = "";

       // Each new record starts from a copy of the current defaults; e.g. after <Server>A</Server>
       // outside any record, the next Message starts with server "A".
       if(  element.equalsIgnoreCase("Message") |
            element.equalsIgnoreCase("Trace") 
         )
       {
          // Set flag saying we are processing a record.
          inRecord = true;
          // Restore the running values back to the
          // values before we dove into the record.
          // Use the clone instead of a direct assignment,
          //  so that we don't get cross connected pointers.
          log = def.my_clone();
       }
       else
       {
          // Outside a record, text and attributes go straight into the defaults.
          if (inRecord == false)
             log = def;
          // These fields are nulled first because load_field appends to a non-null value: without
          // this a second <Server>B</Server> after "A" would give "AB"; it also holds inside a
          // record, where the copy carries the default value.
          if ( element.equalsIgnoreCase("server") |
                element.equalsIgnoreCase("productid") |
                element.equalsIgnoreCase("component") |
                element.equalsIgnoreCase("productinstance") |
                element.equalsIgnoreCase("time") )
          {
             // Format belongs to the server element, so a Format from an earlier server is dropped
             // as well.
             if ( element.equalsIgnoreCase("server") )
             {
                // Clear this attribute from the dummy LogRecord.
                log.serverFormat = null;
                // Same deal for server.
                log.server = null;
             }
             else if ( element.equalsIgnoreCase("productid") )
                log.productId = null;
             else if ( element.equalsIgnoreCase("component") )
                log.component = null;
             else if ( element.equalsIgnoreCase("time") )
                log.time = null;
             else
                log.productInstance = null;
          }
       }

       // Get each of the attributes and have a look at them!
       for(int i = 0; i < attributes.getLength(); i++ )
       {
          // Attributes land on log, so outside a record they become defaults too; names match
          // ignoring case and unknown names are skipped.
          String aName = attributes.getLocalName(i);
          // A Millis value that is not a valid long makes Long.parseLong throw
          // NumberFormatException; the parsed value is what the merge orders records by.
          if (aName.equalsIgnoreCase("FileName") )
             log.sourceFile = attributes.getValue(i);
          else if (aName.equalsIgnoreCase("Method") )
             log.sourceMethod = attributes.getValue(i);
          else if (aName.equalsIgnoreCase("Line") )
             log.sourceLine = attributes.getValue(i);
          else if ( aName.equalsIgnoreCase("Millis") )
             log.timeMillis =
                Long.parseLong(attributes.getValue(i));
          else if ( aName.equalsIgnoreCase("Id") )
             log.messageId = attributes.getValue(i);
          else if (aName.equalsIgnoreCase("Severity") )
             log.messageSeverity = attributes.getValue(i);
          else if (aName.equalsIgnoreCase("Level") )
             log.traceLevel = attributes.getValue(i);
          else if (aName.equalsIgnoreCase("Format") )
             log.serverFormat = attributes.getValue(i);
          else if (aName.equalsIgnoreCase("Type") )
             log.transInfoType = attributes.getValue(i);
          else if (aName.equalsIgnoreCase("Catalog") )
             log.transInfoCatalog = attributes.getValue(i);
          else if (aName.equalsIgnoreCase("SetId") )
             log.transInfoSetId = attributes.getValue(i);
          else if (aName.equalsIgnoreCase("MsgKey") )
             log.transInfoMsgKey = attributes.getValue(i);

       }

       return;
    }
 }
