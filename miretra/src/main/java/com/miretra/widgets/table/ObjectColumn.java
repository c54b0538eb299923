package com.miretra.widgets.table;

/**
 * A column of an ObjectTableModel: its name and the value it shows for a row object.
 */
public abstract class ObjectColumn {

  private final String name;

  public ObjectColumn(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public abstract Object getValue(Object row);

}
