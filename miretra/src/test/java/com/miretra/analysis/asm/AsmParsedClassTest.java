/*
 * Compiles one small class, then checks what the bytecode parser reads from it: the internal class
 * name, the sorted set of referenced types, a complexity figure per method descriptor, and a count
 * of member dependencies.
 */
package com.miretra.analysis.asm;

import static org.junit.Assert.*;

import com.miretra.analysis.jvm.parser.ParsedClass;
import com.miretra.foundation.xb.CodeBaseTest;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;

public class AsmParsedClassTest {

  @Test
  public void parsesNameReferencesComplexityAndMemberDependencies() throws Exception {
    File dir = CodeBaseTest.compile("p/A.java", "package p; public class A extends java.util.ArrayList {"
        + " java.io.File[][] f; int n; long[] l;"
        + " int m(int a) { if (a > 0) a--; switch (a) { case 1: return 1; case 5: return 2; case 90: return 3; } return a; }"
        + " int g() { return m(n) + m(1); }"
        + " int t(int x) { switch (x) { case 1: return 1; case 2: return 2; case 4: return 4; default: return 0; } } }");
    ParsedClass pc = new AsmClassParser().parse(new FileInputStream(new File(dir, "p/A.class")), "p/A.class");
    assertEquals("p/A", pc.getName());
    assertEquals("[java/io/File, java/util/ArrayList, p/A]", pc.getReferences().toString());
    // The expected figures fit one plus each if and each non-default case: m has one if and three
    // cases, so 5; t has three cases and a default, so 4; g has no branches, so 1.
    assertEquals(new Integer(5), pc.getMethodComplexities().get("m(I)I"));
    assertEquals(new Integer(1), pc.getMethodComplexities().get("g()I"));
    assertEquals(new Integer(4), pc.getMethodComplexities().get("t(I)I"));
    assertEquals(2, pc.getMemberDependencyCount());
  }

}
