/*
 * Search-criteria exception holding the rejected operator text, exposed by getOperator and
 * toString, with no message passed to the superclass.
 */
package com.pelderio.arca;

public class ARCAIllegalSearchOperatorException extends ARCASearchCriteriaException
{

   private static final long serialVersionUID = 6939464681257153509L;
   private String operator;

   public ARCAIllegalSearchOperatorException(String operator)
   {
      this.operator = operator;
   }

   public String getOperator()
   {
      return operator;
   }

   public String toString()
   {
      return "[" + getClass().getName() + "] - Operator : " + operator;
   }

}
