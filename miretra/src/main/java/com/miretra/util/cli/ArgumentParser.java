/*
 * Collects -name=value arguments into a map when constructed, and getValue looks names up later.
 */
package com.miretra.util.cli;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads arguments of the form -name=value.
 */
public class ArgumentParser {

  private final Map values = new HashMap();

  public ArgumentParser(String[] args) {
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      int eq = arg.indexOf('=');
      // eq > 1 needs a non-empty name, so "-=x" and arguments without '=' are dropped. A repeated
      // name keeps its last value.
      if (arg.startsWith("-") && eq > 1) {
        values.put(arg.substring(1, eq), arg.substring(eq + 1));
      }
    }
  }

  public String getValue(String name, boolean required) {
    String value = (String) values.get(name);
    if (value == null && required) {
      throw new IllegalArgumentException("Missing required argument -" + name + "=...");
    }
    return value;
  }

}
