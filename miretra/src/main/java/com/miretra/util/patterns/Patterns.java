/*
 * Tests names against wildcard patterns by turning each pattern into a regular expression that
 * must match the whole name.
 */
package com.miretra.util.patterns;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Name patterns as the settings write them: '*' matches any run of characters.
 */
public class Patterns {

  public static boolean matches(String pattern, String name) {
    StringBuilder regex = new StringBuilder();
    // Limit -1 keeps trailing empty parts, so "a*" gives "a" and "" and the star survives. Quoting
    // keeps other characters literal, so a dot matches only a dot.
    String[] parts = pattern.split("\\*", -1);
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        regex.append(".*");
      }
      regex.append(Pattern.quote(parts[i]));
    }
    return name.matches(regex.toString());
  }

  public static boolean matchesAny(List patterns, String name) {
    for (Iterator i = patterns.iterator(); i.hasNext();) {
      if (matches((String) i.next(), name)) {
        return true;
      }
    }
    return false;
  }

}
