/*
 * Abstract parser, with a name, that reads a class file stream into a ParsedClass.
 */
package com.miretra.analysis.jvm.parser;

import java.io.IOException;
import java.io.InputStream;

public abstract class ClassParser {

  public abstract String getName();

  public abstract ParsedClass parse(InputStream in, String fileName) throws ParseException, IOException;

}
