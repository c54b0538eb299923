/*
 * Supplies the compile helper other tests use and tests reading a code base. The helper writes the
 * given sources into a fresh temp folder and compiles them with the system Java compiler into that
 * same folder. The test builds a code base from a class folder plus a jar and checks that both are
 * merged, that nested classes fold into their outer class, and that excluded classes are dropped.
 */
package com.miretra.foundation.xb;

import static org.junit.Assert.*;

import com.miretra.archive.entry.ResourceEntry;
import com.miretra.archive.entry.ResourceOwner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Test;

public class CodeBaseTest {

  /** Compiles path/source pairs into a new temp folder. */
  public static File compile(String... pathsAndSources) throws Exception {
    File dir = Files.createTempDirectory("xb").toFile();
    List args = new ArrayList(Arrays.asList("-d", dir.getPath()));
    for (int i = 0; i < pathsAndSources.length; i += 2) {
      File f = new File(dir, pathsAndSources[i]);
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), pathsAndSources[i + 1].getBytes());
      args.add(f.getPath());
    }
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, (String[]) args.toArray(new String[0])));
    return dir;
  }

  @Test
  public void readsFolderAndJarFoldingNestedAndLeavingOutExcluded() throws Exception {
    File dir = compile("a/B.java", "package a; public class B { class C { c.D d; } }",
        "c/D.java", "package c; public class D { a.B b; }", "c/X.java", "package c; public class X { a.B b; }");
    File jar = new File(dir, "c.jar");
    JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
    // Each class of package c is copied into the jar and then deleted, so those classes exist only
    // in the jar.
    File[] classes = new File(dir, "c").listFiles();
    for (int i = 0; i < classes.length; i++) {
      out.putNextEntry(new JarEntry("c/" + classes[i].getName()));
      out.write(Files.readAllBytes(classes[i].toPath()));
      classes[i].delete();
    }
    out.close();

    // Each stream of a jar entry reads it from the start, and its file is named inside the jar.
    ResourceEntry entry = (ResourceEntry) new ResourceOwner(jar).getClassEntries().get(0);
    // Class files start with the byte 0xCA of the 0xCAFEBABE magic, so two reads of 0xCA prove
    // each stream starts over.
    assertEquals(0xCA, entry.openStream().read());
    assertEquals(0xCA, entry.openStream().read());
    assertEquals(new File(jar, entry.getName()), entry.getFile());

    // "c.X*" leaves out c.X, and B$C's use of c.D counts for a.B, which gives two dependencies in
    // total.
    CodeBase base = CodeBase.read(Arrays.asList(dir, jar), Arrays.asList("c.X*"));
    assertEquals("[a.B, c.D]", base.getClassNames().toString());
    assertEquals("{a.B=[c.D], c.D=[a.B]}", base.getDependencies().toString());
    assertEquals(2, base.getDependencyCount());
  }

}
