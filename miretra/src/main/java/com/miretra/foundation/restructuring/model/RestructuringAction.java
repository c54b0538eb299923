/*
 * An immutable value for one restructuring action that can be read from and written to an action
 * element, with equality based on its text form.
 */
package com.miretra.foundation.restructuring.model;

import org.jdom.Element;

/**
 * One restructuring action: its type (move, rename, remove-node, ...) and the from and to
 * patterns it has.
 */
public class RestructuringAction {

  private final String type;
  private final String from;
  private final String to;

  public RestructuringAction(String type, String from, String to) {
    this.type = type;
    this.from = from;
    this.to = to;
  }

  RestructuringAction(Element ele) {
    this(ele.getAttributeValue("type"), ele.getAttributeValue("from"), ele.getAttributeValue("to"));
  }

  public String getType() {
    return type;
  }

  public String getFrom() {
    return from;
  }

  Element toElement() {
    Element ele = new Element("action").setAttribute("type", type);
    // Absent parts are left out of the element, so reading it back gives the same nulls.
    if (from != null) {
      ele.setAttribute("from", from);
    }
    if (to != null) {
      ele.setAttribute("to", to);
    }
    return ele;
  }

  @Override
  public boolean equals(Object obj) {
    // Equality and hash both come from toString, so a null from or to compares as the text null.
    return obj instanceof RestructuringAction && toString().equals(obj.toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return type + " " + from + " " + to;
  }

}
