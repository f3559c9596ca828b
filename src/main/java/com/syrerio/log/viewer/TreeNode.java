package com.syrerio.log.viewer;

/**
 *
 * A node of the parsed query. In the select list each column is a node and
 * next leads to the following one. In the where clause an operator node
 * (and, or, =, !=) holds its operands in left and right.
 *
 */
public class TreeNode
{
   /** The columns a query may name, in the order of the "all" form. */
   static final String[] COLUMNS = { "time", "millis", "severity", "messageid", "logtext",
         "server", "productid", "component", "productinstance", "serverformat", "sourcefile",
         "sourcemethod", "sourceline", "correlationid", "principal", "process", "thread",
         "exception", "tracelevel", "logattribs" };

   /** The columns of the "default" form. */
   static final String[] DEFAULT_COLUMNS = { "time", "severity", "messageid", "logtext",
         "server", "productid", "component", "productinstance" };

   Token tok;
   TreeNode next;
   TreeNode left;
   TreeNode right;

   public TreeNode( Token tok )
   {
      this.tok = tok;
   }

   /**
    * The value of the column that node names, from the record; null when the record has none.
    */
   public String getStr( TreeNode node, LogRecord lr )
   {
      return getColumn( node.tok.tokVal, lr );
   }

   static String getColumn( String column, LogRecord lr )
   {
      String c = column.toLowerCase();
      if ( c.equals("time") ) return lr.time;
      if ( c.equals("millis") ) return lr.timeMillis == 0 ? null : String.valueOf(lr.timeMillis);
      if ( c.equals("severity") ) return lr.messageSeverity;
      if ( c.equals("messageid") ) return lr.messageId;
      if ( c.equals("logtext") ) return lr.logText;
      if ( c.equals("server") ) return lr.server;
      if ( c.equals("productid") ) return lr.productId;
      if ( c.equals("component") ) return lr.component;
      if ( c.equals("productinstance") ) return lr.productInstance;
      if ( c.equals("serverformat") ) return lr.serverFormat;
      if ( c.equals("sourcefile") ) return lr.sourceFile;
      if ( c.equals("sourcemethod") ) return lr.sourceMethod;
      if ( c.equals("sourceline") ) return lr.sourceLine;
      if ( c.equals("correlationid") ) return lr.correlationId;
      if ( c.equals("principal") ) return lr.principal;
      if ( c.equals("process") ) return lr.process;
      if ( c.equals("thread") ) return lr.thread;
      if ( c.equals("exception") ) return lr.stackTrace;
      if ( c.equals("tracelevel") ) return lr.traceLevel;
      if ( c.equals("logattribs") ) return lr.logAttribs == null ? null : lr.unpackLogAttribs();
      return null;
   }

   static boolean isColumn( String name )
   {
      for ( int i = 0; i < COLUMNS.length; i++ )
         if ( COLUMNS[i].equalsIgnoreCase(name) )
            return true;
      return false;
   }

   /**
    * The subtree as text, e.g. "time, severity" for a select list or
    * "(severity = 'ERROR' and thread = 'main')" for a where clause.
    */
   public String pprint()
   {
      StringBuffer sb = new StringBuffer();
      if ( left != null )
         sb.append("(").append(left.pprint()).append(" ");
      sb.append(tok.type == Token.VALUE ? "'" + tok.tokVal + "'" : tok.tokVal);
      if ( right != null )
         sb.append(" ").append(right.pprint()).append(")");
      if ( next != null )
         sb.append(", ").append(next.pprint());
      return sb.toString();
   }
}
