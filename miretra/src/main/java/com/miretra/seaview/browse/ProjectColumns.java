package com.miretra.seaview.browse;

import com.miretra.seaview.Depot;
import com.miretra.widgets.table.ObjectColumn;

/**
 * Columns of a table of projects (Depot rows).
 */
public class ProjectColumns {

  public static class NameColumn extends ObjectColumn {

    public NameColumn(RepositoryContext context) {
      super("Name");
    }

    public Object getValue(Object row) {
      return ((Depot) row).getName();
    }
  }

  /**
   * The number of snapshots of the project.
   */
  public static class DetailsColumn extends ObjectColumn {

    public DetailsColumn() {
      super("Details");
    }

    public Object getValue(Object row) {
      return ((Depot) row).getNumSnapshots() + " snapshot(s)";
    }
  }

}
