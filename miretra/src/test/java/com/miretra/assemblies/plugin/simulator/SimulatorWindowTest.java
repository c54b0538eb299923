/*
 * Exercises the simulator window through its Swing components: it clicks buttons found by their
 * text, reads the report list, and disposes each window after one check. The test compiles a
 * two-class folder and writes a one-snapshot repository whose grid has a p.ui row followed by a
 * p.core row. It points each window at a .classpath file whose output entry is that folder. A
 * first window with no repository chosen reports an error; a second, given the repository, reports
 * A's dependency on U as a new violation.
 */
package com.miretra.assemblies.plugin.simulator;

import static org.junit.Assert.assertEquals;

import com.miretra.foundation.xb.CodeBaseTest;
import com.miretra.seaview.RepositoryProxy;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// opens windows, so it needs a display (xvfb-run)
public class SimulatorWindowTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String write(String name, String text) throws Exception {
    File f = new File(tmp.getRoot(), name);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes());
    return f.getPath();
  }

  /**
   * Returns the first match depth-first; a null text matches any component of the type, and a
   * non-null text assumes the match is a button.
   */
  private static Component find(Container c, Class type, String text) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) return child;
      Component found = find((Container) child, type, text);
      if (found != null) return found;
    }
    return null;
  }

  private static String checkIn(SimulatorWindow window) {
    ((AbstractButton) find(window, AbstractButton.class, "Check")).doClick();
    // The first list in the window holds the reports; each becomes one line ending in a newline.
    ListModel m = ((JList) find(window, JList.class, null)).getModel();
    String reports = "";
    for (int i = 0; i < m.getSize(); i++) reports += m.getElementAt(i) + "\n";
    window.dispose();
    return reports;
  }

  @Test
  public void checkListsTheViolationsAndKeepsTheSettings() throws Exception {
    File bin = CodeBaseTest.compile("p/ui/U.java", "package p.ui; public class U {}",
        "p/core/A.java", "package p.core; public class A { p.ui.U u; }");
    write("repo/app/v1.xml", "<snapshot label='v1' date='2021-01-01 10:00:00'><grid-set sep='.'><grid name='layers'>"
        + "<row><cell pattern='p.ui.*'/></row><row><cell pattern='p.core.*'/></row></grid></grid-set></snapshot>");
    String dot = write(".classpath", "<classpath><classpathentry kind='src' path='src'/><classpathentry kind='output' path='" + bin + "'/></classpath>");
    String expected = "error: New dependency p.core.A -> p.ui.U violates the architecture diagram layers\n";

    SimulatorWindow window = new SimulatorWindow(dot);
    ((AbstractButton) find(window, AbstractButton.class, "On demand")).doClick();
    // Checking without choosing a repository yields a single error line.
    assertEquals("error: No repository selected\n", checkIn(window));
    window = new SimulatorWindow(dot);
    JComboBox repositories = (JComboBox) find(window, JComboBox.class, null);
    // Adding the temp repository and selecting it gives the second window its snapshot to check
    // against.
    repositories.addItem(new RepositoryProxy(tmp.getRoot() + "/repo"));
    repositories.setSelectedItem(repositories.getItemAt(0));
    assertEquals(expected, checkIn(window));
  }

}
