package com.syrerio.log.viewer;

import com.ibm.log.Level;

import java.util.Vector;

/**
 *
 * Parses a query and tells which records it keeps. The query is
 *    select all | default | column {, column} [where condition]
 * where a condition compares a column with a quoted value (= or !=, ignoring
 * case) and conditions are joined by and, or (and binds first), e.g.
 *    select time, logtext where severity = 'ERROR' or severity = 'WARN'
 * root is the select node: its left is the select list, its right the where
 * clause or null.
 *
 */
public class QueryTree
{
   TreeNode root;
   private Vector tokens = new Vector();
   private int pos = 0;

   /**
    * A query that cannot be parsed is reported through the viewer's logger
    * (bad_query or unknown_column) and ends in IllegalArgumentException.
    */
   public QueryTree( String query )
   {
      tokenize( query );
      if ( !isWord("select") )
         fail( "bad_query", query );
      root = new TreeNode( nextToken() );
      Token t = peek();
      if ( t != null && t.type == Token.WORD &&
           ( t.tokVal.equalsIgnoreCase("all") || t.tokVal.equalsIgnoreCase("default") ) )
      {
         pos++;
         root.left = new TreeNode( new Token(Token.WORD, t.tokVal.toLowerCase()) );
      }
      else
      {
         root.left = column( query );
         TreeNode last = root.left;
         while ( peek() != null && peek().type == Token.COMMA )
         {
            pos++;
            last.next = column( query );
            last = last.next;
         }
      }
      if ( isWord("where") )
      {
         pos++;
         root.right = or( query );
      }
      if ( peek() != null )
         fail( "bad_query", query );
      Cli.trace( Level.DEBUG_MID, this, "QueryTree", root.pprint() );
   }

   /**
    * True when the record passes the where clause, or when there is none.
    */
   public boolean eval( LogRecord lr )
   {
      return root.right == null || eval( root.right, lr );
   }

   private boolean eval( TreeNode n, LogRecord lr )
   {
      String op = n.tok.tokVal;
      if ( op.equals("and") )
         return eval( n.left, lr ) && eval( n.right, lr );
      if ( op.equals("or") )
         return eval( n.left, lr ) || eval( n.right, lr );
      String value = n.left.getStr( n.left, lr );
      boolean equal = ( value == null ? "" : value ).equalsIgnoreCase( n.right.tok.tokVal );
      return op.equals("=") ? equal : !equal;
   }

   private TreeNode or( String query )
   {
      TreeNode n = and( query );
      while ( isWord("or") && ++pos > 0 )
         n = join( new Token(Token.WORD, "or"), n, and( query ) );
      return n;
   }

   private TreeNode and( String query )
   {
      TreeNode n = compare( query );
      while ( isWord("and") && ++pos > 0 )
         n = join( new Token(Token.WORD, "and"), n, compare( query ) );
      return n;
   }

   private TreeNode join( Token op, TreeNode left, TreeNode right )
   {
      TreeNode n = new TreeNode( op );
      n.left = left;
      n.right = right;
      return n;
   }

   private TreeNode compare( String query )
   {
      if ( isWord("and") || isWord("or") )
         fail( "bad_query", query );
      TreeNode col = column( query );
      Token op = nextToken();
      Token value = nextToken();
      if ( op == null || op.type != Token.OPERATOR || value == null || value.type != Token.VALUE )
         fail( "bad_query", query );
      return join( op, col, new TreeNode(value) );
   }

   private TreeNode column( String query )
   {
      Token t = nextToken();
      if ( t == null || t.type != Token.WORD )
         fail( "bad_query", query );
      if ( !TreeNode.isColumn(t.tokVal) )
         fail( "unknown_column", t.tokVal );
      return new TreeNode( new Token(Token.WORD, t.tokVal.toLowerCase()) );
   }

   private boolean isWord( String word )
   {
      Token t = peek();
      return t != null && t.type == Token.WORD && t.tokVal.equalsIgnoreCase(word);
   }

   private Token peek()
   {
      return pos < tokens.size() ? (Token) tokens.elementAt(pos) : null;
   }

   private Token nextToken()
   {
      Token t = peek();
      if ( t != null )
         pos++;
      return t;
   }

   private void tokenize( String q )
   {
      int i = 0;
      while ( i < q.length() )
      {
         char c = q.charAt(i);
         if ( Character.isWhitespace(c) )
            i++;
         else if ( c == ',' )
         {
            tokens.addElement( new Token(Token.COMMA, ",") );
            i++;
         }
         else if ( c == '=' || ( c == '!' && q.startsWith("!=", i) ) )
         {
            String op = c == '=' ? "=" : "!=";
            tokens.addElement( new Token(Token.OPERATOR, op) );
            i += op.length();
         }
         else if ( c == '\'' || c == '"' )
         {
            int end = q.indexOf( c, i + 1 );
            if ( end < 0 )
               fail( "bad_query", q );
            tokens.addElement( new Token(Token.VALUE, q.substring(i + 1, end)) );
            i = end + 1;
         }
         else
         {
            int start = i;
            while ( i < q.length() && !Character.isWhitespace(q.charAt(i)) &&
                    ",=!'\"".indexOf(q.charAt(i)) < 0 )
               i++;
            if ( i == start )
               fail( "bad_query", q );
            tokens.addElement( new Token(Token.WORD, q.substring(start, i)) );
         }
      }
   }

   private void fail( String key, String insert )
   {
      Cli.error( Level.FATAL, this, "QueryTree", key, new Object[] { insert } );
      throw new IllegalArgumentException( key + ": " + insert );
   }
}
