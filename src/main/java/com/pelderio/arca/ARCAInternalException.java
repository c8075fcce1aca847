/*
 * System exception recording the class and method where an internal failure surfaced, plus the
 * lower-level throwable behind it when there is one. The three constructors take a throwable
 * alone, a throwable with a message, or a message alone. The throwable is kept in this class's own
 * field and read back through getTargetException. toString joins the class, method, throwable and
 * message, printing "null" for whichever is absent.
 */
package com.pelderio.arca;

public class ARCAInternalException extends ARCASystemException
{

   private static final long serialVersionUID = 4885063481258124127L;
   private String className;
   private String methodSignature;
   private Throwable targetException;

   /**
    * This form passes no message to the superclass, so only the throwable describes the failure.
    */
   public ARCAInternalException(String className, String methodSignature, Throwable targetException)
   {
      this.className = className;
      this.methodSignature = methodSignature;
      this.targetException = targetException;
   }

   public ARCAInternalException(
      String className,
      String methodSignature,
      Throwable targetException,
      String message)
   {
      super(message);
      this.className = className;
      this.methodSignature = methodSignature;
      this.targetException = targetException;
   }

   /**
   * Cette exception peut être utilisée dans des cas exceptionnels pour lesquels l'exception interne recue ne
   * peut être associée.
   *
   * @param className String
   * @param methodSignature String
   * @param message String
   */
   public ARCAInternalException(String className, String methodSignature, String message)
   {
      super(message);
      this.className = className;
      this.methodSignature = methodSignature;
      // Explicit null target for failures with no caught exception, such as the unexpected super
      // domain branch in the group management service.
      targetException = null;
   }

   public String getClassName()
   {
      return className;
   }

   public String getMethodSignature()
   {
      return methodSignature;
   }

   public Throwable getTargetException()
   {
      return targetException;
   }

   public String toString()
   {
      return "[" +
         getClass().getName() +
         "]" +
         " - Classe : " +
         getClassName() +
         " - Méthode : " +
         getMethodSignature() +
         " - Exception : " +
         getTargetException() +
         " - Message : " +
         getMessage();
   }

}
