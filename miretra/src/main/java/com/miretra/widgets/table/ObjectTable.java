package com.miretra.widgets.table;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A table showing an ObjectTableModel.
 */
public class ObjectTable extends JTable {

  private static final long serialVersionUID = 1L;

  /**
   * @param sortable when true, the user can sort the rows by clicking a column header
   */
  public ObjectTable(boolean sortable) {
    setAutoCreateRowSorter(sortable);
  }

  public JScrollPane createScrollPane() {
    return new JScrollPane(this);
  }

  /**
   * The object of view row i.
   */
  public Object getRowObject(int i) {
    return ((ObjectTableModel) getModel()).getRowObject(convertRowIndexToModel(i));
  }

}
