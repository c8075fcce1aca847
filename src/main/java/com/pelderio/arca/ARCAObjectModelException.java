/*
 * Abstract base for model errors, carrying either no message or one message.
 */
package com.pelderio.arca;

public abstract class ARCAObjectModelException extends ARCAException {

  public ARCAObjectModelException() {
    super();
  }
  
  public ARCAObjectModelException(final String msg) {
    super(msg);
  }
}
