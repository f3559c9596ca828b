package com.syrerio.log.viewer;

/**
 *
 * Writes a log record as one line of text: the selected columns that have a
 * value, separated by " | ". A message id at the start of a message's text
 * is dropped, as the id has its own column.
 *
 */
public class AsciiFormatter
{
   TreeNode selectClause;

   public AsciiFormatter( TreeNode selectClause )
   {
      this.selectClause = selectClause;
   }

   public String format( LogRecord lr )
   {
      StringBuffer sb = new StringBuffer();
      String s = selectClause.tok.tokVal;
      if ( s.equals("all") || s.equals("default") )
      {
         String[] columns = s.equals("all") ? TreeNode.COLUMNS : TreeNode.DEFAULT_COLUMNS;
         for ( int i = 0; i < columns.length; i++ )
            append( sb, columns[i], TreeNode.getColumn(columns[i], lr), lr );
      }
      else
      {
         for ( TreeNode n = selectClause; n != null; n = n.next )
            append( sb, n.tok.tokVal, n.getStr(n, lr), lr );
      }
      return sb.toString();
   }

   private void append( StringBuffer sb, String column, String value, LogRecord lr )
   {
      if ( value == null || value.equals("") )
         return;
      if ( column.equals("logtext") && "Message".equalsIgnoreCase(lr.element) )
      {
         int idx = value.indexOf(" ");
         if ( idx > 0 && HTMLFormatter.isId(value.substring(0, idx)) )
            value = value.substring(idx + 1);
      }
      if ( sb.length() > 0 )
         sb.append(" | ");
      sb.append(value);
   }
}
