package com.miretra.foundation.xb;

/**
 * Thrown when a code base holds no class at all.
 */
public class EmptyBaseException extends Exception {

  private static final long serialVersionUID = 1L;

  public EmptyBaseException(String message) {
    super(message);
  }

}
