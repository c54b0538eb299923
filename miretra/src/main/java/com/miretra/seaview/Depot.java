package com.miretra.seaview;

import com.miretra.seaview.pages.history.HistoryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * A project of a repository: a folder holding one <label>.xml file per snapshot.
 */
public class Depot {

  private static final String MOST_RECENT = "(most recent)";

  private final File folder;
  private List snapshots = new ArrayList();

  Depot(File folder) {
    this.folder = folder;
  }

  public String getName() {
    return folder.getName();
  }

  File getFolder() {
    return folder;
  }

  /**
   * Reads the label and date of every snapshot file again, oldest first.
   */
  public void refresh() throws Exception {
    List read = new ArrayList();
    File[] files = folder.listFiles();
    for (int i = 0; i < files.length; i++) {
      if (files[i].isFile() && files[i].getName().endsWith(".xml")) {
        Element root = new SAXBuilder().build(files[i]).getRootElement();
        Date date = HistoryFolder.dateFormat.parse(root.getAttributeValue("date"));
        read.add(new Snapshot(root.getAttributeValue("label"), date, files[i]));
      }
    }
    Collections.sort(read, new Comparator() {
      public int compare(Object o1, Object o2) {
        return ((Snapshot) o1).getDate().compareTo(((Snapshot) o2).getDate());
      }
    });
    snapshots = read;
  }

  public List getSnapshots() {
    return snapshots;
  }

  public int getNumSnapshots() {
    return snapshots.size();
  }

  /**
   * Null when the depot has no snapshot.
   */
  public Snapshot getMostRecentSnapshot() {
    return snapshots.isEmpty() ? null : (Snapshot) snapshots.get(snapshots.size() - 1);
  }

  /**
   * "(most recent)" or null gives the most recent snapshot; an unknown label gives null.
   */
  public Snapshot getSnapshot(String label) {
    if (label == null || MOST_RECENT.equals(label)) {
      return getMostRecentSnapshot();
    }
    for (Iterator it = snapshots.iterator(); it.hasNext(); ) {
      Snapshot snapshot = (Snapshot) it.next();
      if (snapshot.getLabel().equals(label)) {
        return snapshot;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return getName();
  }

}
