package com.miretra.analysis.jvm.parser;

import java.util.Map;
import java.util.Set;

/**
 * A class as read from its class file. Class names are internal names ("a/b/C$D").
 */
public interface ParsedClass {

  String getName();

  /**
   * Internal names of every class this class refers to.
   */
  Set getReferences();

  /**
   * Method name and descriptor ("m(I)V") to its cyclomatic complexity (Integer), for each method
   * with code.
   */
  Map getMethodComplexities();

  /**
   * Number of distinct dependencies between the class's own members.
   */
  int getMemberDependencyCount();

}
