package com.syrerio.log.viewer;

/**
 *
 * One token of a query: a word, a quoted value, a comma or an operator.
 *
 */
public class Token
{
   static final int WORD = 1;
   static final int VALUE = 2;
   static final int COMMA = 3;
   static final int OPERATOR = 4;

   int type;
   String tokVal;

   public Token( int type, String tokVal )
   {
      this.type = type;
      this.tokVal = tokVal;
   }
}
