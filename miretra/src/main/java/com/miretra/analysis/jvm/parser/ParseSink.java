/*
 * Callback that receives each referenced class's internal name during parsing.
 */
package com.miretra.analysis.jvm.parser;

public interface ParseSink {

  void addReference(String internalName);

}
