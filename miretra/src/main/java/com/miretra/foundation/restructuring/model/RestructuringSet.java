/*
 * Holds an ordered list of restructuring actions read from the "action" children of an XML
 * element, and writes them back as children of a new element. Two configured type names decide
 * which actions count as flatten actions. Equality and hash code depend only on the action list,
 * so two sets with different flatten names but the same actions are equal.
 */
package com.miretra.foundation.restructuring.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Restructuring actions in the order they are applied.
 */
public class RestructuringSet {

  private final String flattenToEntity;
  private final String flattenToLeafFolder;
  /**
   * getActions returns this same list, so a caller that changes it changes the set.
   */
  private final List actions = new ArrayList();

  public RestructuringSet(String flattenToEntity, String flattenToLeafFolder) {
    this.flattenToEntity = flattenToEntity;
    this.flattenToLeafFolder = flattenToLeafFolder;
  }

  /**
   * Reads the action children of a restructuring element.
   */
  public RestructuringSet(Element ele, String flattenToEntity, String flattenToLeafFolder) {
    this(flattenToEntity, flattenToLeafFolder);
    for (Iterator it = ele.getChildren("action").iterator(); it.hasNext(); ) {
      actions.add(new RestructuringAction((Element) it.next()));
    }
  }

  public List getActions() {
    return actions;
  }

  public int size() {
    return actions.size();
  }

  /**
   * True for the two flatten types, which only change how the model is shown.
   */
  public boolean isFlatten(RestructuringAction action) {
    // Both flatten names must be non-null here, or this throws NullPointerException.
    return flattenToEntity.equals(action.getType()) || flattenToLeafFolder.equals(action.getType());
  }

  public Element toElement(String name) {
    Element ele = new Element(name);
    for (Iterator it = actions.iterator(); it.hasNext(); ) {
      ele.addContent(((RestructuringAction) it.next()).toElement());
    }
    return ele;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof RestructuringSet && actions.equals(((RestructuringSet) obj).actions);
  }

  @Override
  public int hashCode() {
    return actions.hashCode();
  }

}
