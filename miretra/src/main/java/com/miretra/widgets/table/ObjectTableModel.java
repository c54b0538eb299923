/*
 * Adapts a list of row objects to a Swing table: each column supplies a header name and pulls a
 * cell value out of a row object, and the model looks both up by index. setRows copies the
 * caller's list, sorts the copy when the model was built sorted, then fires a data change. Adding
 * a column fires a structure change so views rebuild their columns.
 */
package com.miretra.widgets.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model whose rows are objects and whose columns are ObjectColumns.
 */
public class ObjectTableModel extends AbstractTableModel {

  private static final long serialVersionUID = 1L;

  private final boolean sorted;
  private final List columns = new ArrayList();
  private final List rows = new ArrayList();

  /**
   * @param sorted when true, setRows orders the rows by the text of the first column
   */
  public ObjectTableModel(boolean sorted) {
    this.sorted = sorted;
  }

  public void addColumn(ObjectColumn column) {
    columns.add(column);
    fireTableStructureChanged();
  }

  public void setRows(List newRows) {
    rows.clear();
    rows.addAll(newRows);
    if (sorted) {
      // Rows compare by the string form of their first-column value, so numbers sort as text ("10"
      // before "9") and a null value sorts as "null". With two or more rows this needs at least
      // one column already added.
      Collections.sort(rows, new Comparator() {
        public int compare(Object a, Object b) {
          return String.valueOf(getColumn(0).getValue(a)).compareTo(String.valueOf(getColumn(0).getValue(b)));
        }
      });
    }
    fireTableDataChanged();
  }

  public void clear() {
    rows.clear();
    fireTableDataChanged();
  }

  public Object getRowObject(int i) {
    return rows.get(i);
  }

  private ObjectColumn getColumn(int i) {
    return (ObjectColumn) columns.get(i);
  }

  public int getRowCount() {
    return rows.size();
  }

  public int getColumnCount() {
    return columns.size();
  }

  @Override
  public String getColumnName(int column) {
    return getColumn(column).getName();
  }

  public Object getValueAt(int row, int column) {
    return getColumn(column).getValue(rows.get(row));
  }

}
