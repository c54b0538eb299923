/*
 * Keeps the list-shaped parts of a project's settings and converts them to and from XML. The read
 * methods append the children of a given element to the lists, and the build methods produce fresh
 * elements from them. Both pattern lists use exclude elements with a pattern attribute, and
 * transformations use transformation elements with from and to attributes.
 */
package com.miretra.assemblies.seaview;

import com.miretra.seaview.SeaviewProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * The project, exclude patterns, patterns excluded from XS, entries and name transformations of a
 * project's settings.
 */
public abstract class SettingsBase {

  protected final SeaviewProject project;
  /**
   * The getters return these lists themselves, so a caller's changes are seen here.
   */
  protected final List excludes = new ArrayList();
  protected final List xsExcludes = new ArrayList();
  protected final List entries = new ArrayList();
  /** Of two-element lists: from, to. */
  protected final List transformations = new ArrayList();

  public SettingsBase(SeaviewProject project) {
    this.project = project;
  }

  public List getExcludes() {
    return excludes;
  }

  public List getXsExcludes() {
    return xsExcludes;
  }

  /**
   * Appends to whatever is already held; nothing is cleared first.
   */
  protected void readExcludes(Element ele) {
    readPatterns(ele, excludes);
  }

  protected void readXsExcludes(Element ele) {
    readPatterns(ele, xsExcludes);
  }

  protected void readTransformations(Element ele) {
    for (Iterator it = ele.getChildren("transformation").iterator(); it.hasNext(); ) {
      Element t = (Element) it.next();
      // Each pair is a fixed-size list [from, to]; a missing attribute leaves null in its slot.
      transformations.add(Arrays.asList(new String[] { t.getAttributeValue("from"), t.getAttributeValue("to") }));
    }
  }

  public Element buildExcludesElement() {
    return buildPatterns("excludes", excludes);
  }

  public Element buildXsExcludesElement() {
    return buildPatterns("excludes-from-xs", xsExcludes);
  }

  public Element buildTransformationsElement() {
    Element ele = new Element("transformations");
    for (Iterator it = transformations.iterator(); it.hasNext(); ) {
      List t = (List) it.next();
      // setAttribute returns the element, so this chain builds one transformation element per pair
      // from slots 0 and 1.
      ele.addContent(new Element("transformation").setAttribute("from", (String) t.get(0)).setAttribute("to", (String) t.get(1)));
    }
    return ele;
  }

  private static void readPatterns(Element ele, List patterns) {
    for (Iterator it = ele.getChildren("exclude").iterator(); it.hasNext(); ) {
      patterns.add(((Element) it.next()).getAttributeValue("pattern"));
    }
  }

  private static Element buildPatterns(String name, List patterns) {
    Element ele = new Element(name);
    for (Iterator it = patterns.iterator(); it.hasNext(); ) {
      ele.addContent(new Element("exclude").setAttribute("pattern", (String) it.next()));
    }
    return ele;
  }

}
