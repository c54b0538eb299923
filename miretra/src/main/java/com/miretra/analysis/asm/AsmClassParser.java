/*
 * Parses class-file bytes with ASM's ClassReader and wraps the reader in an AsmParsedClass,
 * registered under the name "asm". The input stream is closed quietly whether reading succeeds or
 * throws.
 */
package com.miretra.analysis.asm;

import com.miretra.analysis.jvm.parser.ClassParser;
import com.miretra.analysis.jvm.parser.ParseException;
import com.miretra.analysis.jvm.parser.ParsedClass;
import com.miretra.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import org.objectweb.asm.ClassReader;

public class AsmClassParser extends ClassParser {

  @Override
  public String getName() {
    return "asm";
  }

  @Override
  public ParsedClass parse(InputStream in, String fileName) throws ParseException, IOException {
    try {
      ClassReader cr = new ClassReader(in);
      return new AsmParsedClass(cr);
    } finally {
      StreamUtils.closeQuietly(in);
    }
  }

}
