/*
 * A list of path strings. readFrom appends the path attribute of each sourcepath child, and
 * writeTo adds each entry back as a new sourcepath child.
 */
package com.miretra.util.paths;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Source folder paths, read from and written to <sourcepath path=".."/> children.
 */
public class SourcePaths extends ArrayList {

  public void readFrom(Element ele) {
    for (Iterator it = ele.getChildren("sourcepath").iterator(); it.hasNext(); ) {
      add(((Element) it.next()).getAttributeValue("path"));
    }
  }

  public void writeTo(Element ele) {
    for (Iterator it = iterator(); it.hasNext(); ) {
      ele.addContent(new Element("sourcepath").setAttribute("path", (String) it.next()));
    }
  }

}
