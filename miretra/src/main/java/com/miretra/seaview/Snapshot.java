package com.miretra.seaview;

import com.miretra.assemblies.seaview.JavaProjectSettings;

import java.io.File;
import java.util.Date;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * A snapshot of a depot, stored as a <snapshot label date> element in <label>.xml.
 */
public class Snapshot {

  private final String label;
  private final Date date;
  private final File file;

  /**
   * A snapshot known only by its label; it has no date.
   */
  public Snapshot(Depot depot, String label) {
    this(label, null, new File(depot.getFolder(), label + ".xml"));
  }

  Snapshot(String label, Date date, File file) {
    this.label = label;
    this.date = date;
    this.file = file;
  }

  public String getLabel() {
    return label;
  }

  public Date getDate() {
    return date;
  }

  public JavaProjectSettings getSettings() throws Exception {
    Element root = new SAXBuilder().build(file).getRootElement();
    return new JavaProjectSettings(SeaviewProject.java(), root, file);
  }

  @Override
  public String toString() {
    return label;
  }

}
