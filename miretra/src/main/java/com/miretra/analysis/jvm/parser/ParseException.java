/*
 * Checked exception that carries only a message, with no cause.
 */
package com.miretra.analysis.jvm.parser;

public class ParseException extends Exception {

  private static final long serialVersionUID = 1L;

  public ParseException(String message) {
    super(message);
  }

}
