/*
 * Builds a repository by hand: one folder per project and one XML file per snapshot, written from
 * project settings. It then connects through a repository proxy and checks the project list,
 * snapshot order, lookup by label and the settings read back from the latest snapshot.
 */
package com.miretra.seaview;

import static org.junit.Assert.*;

import com.miretra.assemblies.seaview.JavaProjectSettings;
import com.miretra.seaview.pages.history.HistoryFolder;
import com.miretra.util.xml.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

public class RepositoryTest {

  /**
   * Each snapshot gets one empty grid named g, so the grid count read back is 1.
   */
  private static void snapshot(File dir, String label, String date, String classpath) throws Exception {
    File f = new File(dir, label + ".xml");
    JavaProjectSettings s = new JavaProjectSettings(SeaviewProject.java());
    s.setProperty("classpath", classpath);
    Element ele = s.toSnapshotElement(label, HistoryFolder.dateFormat.parse(date), f);
    ele.addContent(new Element("grid-set").addContent(new Element("grid").setAttribute("name", "g")));
    XmlUtil.outputter.output(new Document(ele), new FileOutputStream(f));
  }

  @Test
  public void listsProjectsAndSnapshots() throws Exception {
    File root = Files.createTempDirectory("repo").toFile();
    File beta = new File(root, "beta");
    beta.mkdir();
    new File(root, "alpha").mkdir();
    // Written out of order; the listing comes back by date as v8, v9, v10, not in the text order
    // of the labels.
    snapshot(beta, "v9", "2024-02-01 10:00:00", "two.jar");
    snapshot(beta, "v8", "2024-01-01 10:00:00", "one.jar");
    snapshot(beta, "v10", "2024-03-01 10:00:00", "three.jar");

    Repository repo = new RepositoryProxy(root.getPath()).connect(null);
    // Projects are listed as alpha before beta, and alpha, having no snapshots, has no most recent
    // one.
    assertEquals(2, repo.getNumDepots());
    assertEquals("alpha", repo.getDepot(0).getName());
    assertNull(repo.getDepot("gamma"));
    assertNull(repo.getDepot("alpha").getMostRecentSnapshot());

    Depot depot = repo.getDepot("beta");
    assertEquals("[v8, v9, v10]", depot.getSnapshots().toString());
    assertEquals("v10", depot.getMostRecentSnapshot().getLabel());
    // The "(most recent)" label returns the same snapshot object as getMostRecentSnapshot.
    assertSame(depot.getMostRecentSnapshot(), depot.getSnapshot("(most recent)"));
    assertEquals(HistoryFolder.dateFormat.parse("2024-02-01 10:00:00"), depot.getSnapshot("v9").getDate());
    JavaProjectSettings settings = depot.getMostRecentSnapshot().getSettings();
    assertEquals("three.jar", settings.getClasspath());
    assertEquals(1, settings.getLayeringRuntime().getGridCount());
    // three.jar resolves against the project folder that holds the snapshot file.
    assertEquals(new File(beta, "three.jar").getAbsoluteFile(), settings.getClasspathFiles().get(0));
  }

}
