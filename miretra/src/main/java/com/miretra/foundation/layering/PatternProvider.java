package com.miretra.foundation.layering;

/**
 * Gives the character that separates the parts of a hierarchical name.
 */
public interface PatternProvider {

  char getHStringSeparator();

}
