/*
 * Turns ASM types and type descriptors into slash-separated internal class names and reports them
 * to a ParseSink, skipping anything that isn't a class.
 */
package com.miretra.analysis.asm;

import com.miretra.analysis.jvm.parser.ParseSink;

import org.objectweb.asm.Type;

class AsmTypeNames {

  static String toInternalName(Type t) {
    // Arrays reduce to their element type, so the descriptor [[Ljava/util/Map; yields
    // java/util/Map. Primitives, and arrays of them such as [I, end in null, which addIfNotNull
    // drops.
    if (t.getSort() == Type.ARRAY) {
      return toInternalName(t.getElementType());
    } else if (t.getSort() == Type.OBJECT) {
      return t.getClassName().replace('.', '/');
    } else {
      return null;
    }
  }

  static String toInternalName(String classDescription) {
    Type t = Type.getType(classDescription);
    return toInternalName(t);
  }

  static void addIfNotNull(ParseSink sink, String cName) {
    if (cName != null)
      sink.addReference(cName);
  }

  static void addClassReference(ParseSink sink, Type t) {
    addIfNotNull(sink, toInternalName(t));
  }

  static void addClassReference(ParseSink sink, String classDescription) {
    addIfNotNull(sink, toInternalName(classDescription));
  }

}
