/*
 * Static helpers for building JDOM trees: a shared pretty-printing outputter, attribute setters
 * that skip null values or turn a long into text, and a child factory that attaches the new
 * element to its parent before returning it.
 */
package com.miretra.util.xml;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlUtil {

  public static final XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

  /**
   * A null value leaves the attribute out.
   */
  public static void setAttribute(Element ele, String name, String value) {
    if (value != null) {
      ele.setAttribute(name, value);
    }
  }

  public static void setLongAttribute(Element ele, String name, long value) {
    ele.setAttribute(name, String.valueOf(value));
  }

  public static Element addChild(Element parent, String name) {
    Element child = new Element(name);
    parent.addContent(child);
    return child;
  }

}
