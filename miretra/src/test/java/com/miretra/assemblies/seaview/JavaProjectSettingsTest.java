/*
 * Tests reading and writing the local-project XML of Java project settings. One test reads a file
 * with every section and writes it to another folder. It checks the written child order and
 * relative-path handling, re-reads and compares it, then checks that a relative-to property
 * resolves classpath entries. The others check that an old xml-version is refused, and how the
 * layering grid places classes, lists violations, scores alignment and keeps its separator.
 */
package com.miretra.assemblies.seaview;

import static org.junit.Assert.*;

import com.miretra.foundation.layering.LayeringRuntime;
import com.miretra.foundation.restructuring.model.RestructuringAction;
import com.miretra.util.xml.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

public class JavaProjectSettingsTest {

  /**
   * A layering grid with row 0 holding one cell, a.web, and row 1 holding two cells, a.core and
   * a.util.
   */
  private static final String GRID = "<grid-set sep=\".\"><grid name=\"layers\"><row><cell pattern=\"a.web.*\"/></row>"
      + "<row><cell pattern=\"a.core.*\"/><cell pattern=\"a.util.*\"/></row></grid></grid-set>";

  private static File write(File dir, String body) throws Exception {
    File f = new File(dir, "p.xml");
    Files.write(f.toPath(), ("<local-project>" + body + "</local-project>").getBytes("UTF-8"));
    return f;
  }

  @Test
  public void roundTripAndRelativeTo() throws Exception {
    File dir = Files.createTempDirectory("lp").toFile();
    // The classpath value ends in a comma; the later classpath check expects exactly one file from
    // it.
    JavaProjectSettings read = JavaProjectSettings.read(write(dir,
        "<property name=\"classpath\" value=\"a.jar,\"/><excludes><exclude pattern=\"a.gen.*\"/></excludes>"
        + "<excludes-from-xs><exclude pattern=\"*.Main\"/></excludes-from-xs>"
        + "<transformations><transformation from=\"a.*\" to=\"acme.*\"/></transformations>"
        + "<restructuring><action type=\"move\" from=\"a.util.*\" to=\"a.core\"/>"
        + "<action type=\"flatten-to-class\" from=\"a.web\"/></restructuring>" + GRID
        + "<sourcepaths><sourcepath path=\"src\"/></sourcepaths>"));
    File out = new File(new File(dir, "out"), "q.xml");
    out.getParentFile().mkdir();
    // Writing records the target file's folder as relativeTo on the settings themselves, and the
    // second property is written with the value const(THIS_FILE).
    Element written = read.toLocalProjectElement(out);
    assertEquals("const(THIS_FILE)", ((Element) written.getChildren("property").get(1)).getAttributeValue("value"));
    assertEquals(out.getParentFile().getAbsolutePath(), read.getRelativeTo());
    String names = "";
    for (Object c : written.getChildren()) {
      names += ((Element) c).getName() + " ";
    }
    // Children come out in a fixed order, with grid-set last even though it was read before
    // sourcepaths.
    assertEquals("property property excludes excludes-from-xs transformations restructuring sourcepaths grid-set ", names);
    XmlUtil.outputter.output(new Document(written), new FileOutputStream(out));

    JavaProjectSettings back = JavaProjectSettings.read(out);
    assertEquals(read, back);
    assertEquals(read.toString(), back.toString());
    assertEquals(2, back.getRestructuring().size());
    assertTrue(back.getRestructuring().isFlatten((RestructuringAction) back.getRestructuring().getActions().get(1)));
    // a.jar resolves against the folder of the file it was read from, here the out folder.
    assertEquals(Arrays.asList(new File(out.getParentFile(), "a.jar")), back.getClasspathFiles());
    // Removing the second row of grid 0 changes equality, so the grid takes part in equals and
    // getRows returns a list that can be changed.
    back.getLayeringRuntime().getRows(0).remove(1);
    assertFalse(read.equals(back));

    // A relative-to of "lib" resolves against the project file's folder, giving dir/lib/a.jar.
    JavaProjectSettings rel = JavaProjectSettings.read(write(dir,
        "<property name=\"relative-to\" value=\"lib\"/><property name=\"classpath\" value=\"a.jar\"/>"));
    assertEquals(Arrays.asList(new File(new File(dir, "lib"), "a.jar")), rel.getClasspathFiles());
  }

  @Test
  public void xmlVersion4Refused() throws Exception {
    File f = new File(Files.createTempDirectory("lp").toFile(), "p.xml");
    // xml-version 4 must fail with a RuntimeException whose message contains "too old".
    Files.write(f.toPath(), "<local-project xml-version=\"4\"/>".getBytes("UTF-8"));
    try {
      JavaProjectSettings.read(f);
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getMessage().contains("too old"));
    }
  }

  @Test
  public void gridRules() throws Exception {
    LayeringRuntime grid = JavaProjectSettings.read(write(Files.createTempDirectory("lp").toFile(), GRID)).getLayeringRuntime();
    Map deps = new TreeMap();
    deps.put("a.web.A", new TreeSet(Arrays.asList("a.core.B", "org.X")));
    deps.put("a.core.B", new TreeSet(Arrays.asList("a.web.A", "a.util.C", "a.core.D")));
    deps.put("org.X", new TreeSet(Arrays.asList("a.web.A")));
    // org.X matches no pattern, so it has no cell, and its dependencies are ignored.
    assertNull(grid.findCell(0, "org.X"));
    // Of the four dependencies between classes in the grid, a.web.A to a.core.B goes down a row
    // and a.core.B to a.core.D stays in one cell; a.core.B to a.util.C crosses cells in a row and
    // a.core.B to a.web.A goes up. That gives two violations, listed in name order, and alignment
    // 2/4 = 0.5.
    assertEquals(2, grid.getViolations(0, deps).size());
    assertArrayEquals(new String[] { "a.core.B", "a.util.C" }, (Object[]) grid.getViolations(0, deps).get(0));
    assertArrayEquals(new String[] { "a.core.B", "a.web.A" }, (Object[]) grid.getViolations(0, deps).get(1));
    assertEquals(0.5, grid.getAlignment(0, deps), 1e-9);
    // With no dependencies, alignment is 1.0.
    assertEquals(1.0, grid.getAlignment(0, new TreeMap()), 1e-9);

    // Every dot, including the one in sep, becomes '/'; a dotted class name still finds row 1,
    // cell 0, and the separator is written back as "/".
    JavaProjectSettings slash = JavaProjectSettings.read(write(Files.createTempDirectory("lp").toFile(),
        GRID.replace('.', '/')));
    assertEquals('/', slash.getLayeringRuntime().getSeparatorChar());
    assertArrayEquals(new int[] { 1, 0 }, slash.getLayeringRuntime().findCell(0, "a.core.B"));
    assertEquals("/", slash.toLocalProjectElement(null).getChild("grid-set").getAttributeValue("sep"));
  }

}
