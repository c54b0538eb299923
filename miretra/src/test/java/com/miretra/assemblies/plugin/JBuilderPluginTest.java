/*
 * Drives the builder plugin against a temporary snapshot repository. setUp compiles three class
 * folders and writes two snapshots of project "app"; the second carries a classpath and a layering
 * grid with a p.ui row followed by a p.core row. One test walks the settings panel's Swing tree to
 * reach its combo box, tables and labels, switches repositories, and round-trips the settings
 * through apply, save and restore into a second builder. The other applies different settings and
 * collects each report the builder sends to its listener as a "severity|message" string.
 */
package com.miretra.assemblies.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miretra.assemblies.plugin.java.JBuilderFactory;
import com.miretra.assemblies.plugin.java.JBuilderSettingsPanel;
import com.miretra.assemblies.plugin.settings.IUserSettings;
import com.miretra.assemblies.plugin.settings.SettingsPanel;
import com.miretra.assemblies.plugin.settings.UserSettings;
import com.miretra.foundation.xb.CodeBaseTest;
import com.miretra.seaview.RepositoryProxy;
import com.miretra.seaview.Snapshot;
import com.miretra.widgets.table.ObjectTable;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JBuilderPluginTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * repo is the repository root; cur and excl are the two class folders passed to check and build.
   */
  private File repo, cur, excl;
  private final List reports = new ArrayList();
  private IBuilder builder;

  @Before
  public void setUp() throws Exception {
    String u = "package p.ui; public class U {}";
    // ref is the baseline classpath of snapshot v2. In it only A uses p.ui.U, so B's use of U in
    // cur is new, and so is T's in excl.
    File ref = CodeBaseTest.compile("p/ui/U.java", u, "p/core/A.java", "package p.core; public class A { p.ui.U u; }");
    cur = CodeBaseTest.compile("p/ui/U.java", u, "p/core/A.java", "package p.core; public class A { p.ui.U u; }",
        "p/core/B.java", "package p.core; public class B { p.ui.U u; }");
    excl = CodeBaseTest.compile("p/ui/U.java", u, "p/core/T.java", "package p.core; public class T { p.ui.U u; }");
    repo = tmp.newFolder("repo");
    // The empty "zoo" folder makes the repository list two projects.
    new File(repo, "zoo").mkdir();
    File app = new File(repo, "app");
    app.mkdir();
    // v1 holds only a label and a date, with no classpath and no grid.
    write(new File(app, "v1.xml"), "<snapshot label='v1' date='2020-01-01 10:00:00'/>");
    // A dependency from p.core to p.ui breaks this grid, which is what every violation report
    // below names.
    write(new File(app, "v2.xml"), "<snapshot label='v2' date='2021-01-01 10:00:00'>"
        + "<property name='classpath' value='" + ref + "'/><grid-set sep='.'><grid name='layers'>"
        + "<row><cell pattern='p.ui.*'/></row><row><cell pattern='p.core.*'/></row></grid></grid-set></snapshot>");
    // The listener records each report in order, so the check test can compare exact lists.
    builder = JBuilderFactory.newJBuilder(new IBuilderListener() {
      public void report(String severity, String message) {
        reports.add(severity + "|" + message);
      }
    });
  }

  private static void write(File f, String text) throws Exception {
    Files.write(f.toPath(), text.getBytes());
  }

  private UserSettings settings(boolean enabled, boolean onDemand, boolean excludes) {
    UserSettings s = new UserSettings();
    s.setEnabled(enabled);
    s.setOnDemand(onDemand);
    s.setRepository(repo.getPath());
    s.setProject("app");
    s.setViolationsSeverity("info");
    s.setExcludesEnabled(excludes);
    // Two ';'-separated exclude entries: one matches nothing and one is excl's folder name, so
    // with excludes on, T's violation drops out.
    s.setExcludePaths("nothing;" + excl.getName());
    return s;
  }

  /**
   * Depth-first search of the whole component tree; casting each child to Container holds because
   * Swing components all extend Container.
   */
  private static void find(Container c, Class type, List found) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) found.add(child);
      find((Container) child, type, found);
    }
  }

  private List labels(SettingsPanel panel) {
    List labels = new ArrayList(), texts = new ArrayList();
    find(panel, JLabel.class, labels);
    for (Object l : labels) texts.add(((JLabel) l).getText());
    return texts;
  }

  @Test
  public void panelListsProjectsAndSnapshotsAndSettingsRoundTrip() throws Exception {
    SettingsPanel panel = builder.getSettingsPanel();
    RepositoryProxy missing = new RepositoryProxy(new File(repo, "none").getPath());
    // addRecent puts each item first, so the missing repository ends up ahead of the real one.
    panel.getRecentsList().addRecent(new RepositoryProxy(repo.getPath()));
    panel.getRecentsList().addRecent(missing);
    ((JBuilderSettingsPanel) panel).setRecentsList(panel.getRecentsList());
    List combos = new ArrayList(), tables = new ArrayList();
    find(panel, JComboBox.class, combos);
    find(panel, ObjectTable.class, tables);
    ObjectTable projects = (ObjectTable) tables.get(0), snapshots = (ObjectTable) tables.get(1);
    ((JComboBox) combos.get(0)).setSelectedItem(new RepositoryProxy(repo.getPath()));
    // Two projects, app and zoo; three snapshot rows, a "(most recent)" entry first, then v1, then
    // v2.
    assertEquals(2, projects.getRowCount());
    assertEquals(3, snapshots.getRowCount());
    assertEquals("(most recent)", ((Snapshot) snapshots.getRowObject(0)).getLabel());
    assertEquals("v2", ((Snapshot) snapshots.getRowObject(2)).getLabel());
    // The counts in the labels cover only real snapshots, so the "(most recent)" row is not
    // counted.
    assertTrue(labels(panel).containsAll(Arrays.asList("Projects (2):", "Snapshots (2):")));
    assertEquals("app", panel.getSettings().getProject());

    ((JComboBox) combos.get(0)).setSelectedItem(missing);
    // Selecting a repository folder that does not exist empties both tables, drops the counts from
    // the labels and leaves the snapshot blank.
    assertEquals(0, projects.getRowCount() + snapshots.getRowCount());
    assertTrue(labels(panel).containsAll(Arrays.asList("Projects:", "Snapshots:")));
    assertEquals("", panel.getSettings().getSnapshot());

    UserSettings s = settings(true, true, true);
    s.setSnapshot("v1");
    panel.setToSettings(s);
    // Setting the panel and reading it back must give settings equal to the input.
    assertFalse(s.isDifferent(panel.getSettings()));

    builder.applySettings();
    IUserSettings saved = builder.getUserSettings();
    assertEquals(2, saved.getProjectsData().size());
    File file = new File(tmp.getRoot(), "settings.properties");
    assertTrue(saved.save(file.getPath()));
    // A second builder with no listener restores from the saved file; the recent repositories come
    // back with it, including the missing one.
    IBuilder other = JBuilderFactory.newJBuilder(null);
    assertTrue(other.getUserSettings().restore(file.getPath()));
    assertFalse(saved.isDifferent(other.getUserSettings()));
    assertTrue(other.getUserSettings().getRecentRepositories().contains(missing.getLocation()));
    // Showing the settings and applying them again, with no change in between, must leave the
    // restored settings equal to the saved ones.
    other.showSettings();
    other.applySettings();
    assertFalse(saved.isDifferent(other.getUserSettings()));
    // Changing one field, the exclude paths, must make the two differ.
    other.getUserSettings().setExcludePaths("other");
    assertTrue(saved.isDifferent(other.getUserSettings()));
  }

  /**
   * Clears earlier reports, pushes the settings through the panel and applies them, then runs an
   * explicit check or a build over cur and excl.
   */
  private List check(UserSettings s, boolean explicit) throws Exception {
    reports.clear();
    builder.getSettingsPanel().setToSettings(s);
    builder.applySettings();
    if (explicit) builder.check(Arrays.asList(cur, excl));
    else builder.build(Arrays.asList(cur, excl));
    return new ArrayList(reports);
  }

  @Test
  public void checkReportsViolationsWithTheirSeverity() throws Exception {
    String tail = " -> p.ui.U violates the architecture diagram layers";
    // On demand with excludes: A's dependency already in the baseline comes at the configured
    // "info" severity, B's new one at error, and T is excluded.
    List found = check(settings(true, true, true), true);
    assertEquals(Arrays.asList("info|Dependency p.core.A" + tail, "error|New dependency p.core.B" + tail), found);
    // When on demand, a build reports nothing; only an explicit check reports.
    assertEquals(0, check(settings(true, true, true), false).size());
    // Disabled, even an explicit check reports nothing.
    assertEquals(0, check(settings(false, false, false), true).size());
    // Enabled, not on demand and without excludes, a build reports all three: A, B and T.
    List all = check(settings(true, false, false), false);
    assertEquals(3, all.size());
    assertTrue(all.contains("error|New dependency p.core.T" + tail));
  }

}
