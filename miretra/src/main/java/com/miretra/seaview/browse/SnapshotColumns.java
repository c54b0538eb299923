package com.miretra.seaview.browse;

import com.miretra.seaview.Snapshot;
import com.miretra.seaview.pages.history.HistoryFolder;
import com.miretra.widgets.table.ObjectColumn;

/**
 * Columns of a table of snapshots.
 */
public class SnapshotColumns {

  public static class LabelColumn extends ObjectColumn {

    public LabelColumn(RepositoryContext context) {
      super("Label");
    }

    public Object getValue(Object row) {
      return ((Snapshot) row).getLabel();
    }
  }

  /**
   * The date of the snapshot; empty for one without a date.
   */
  public static class DetailsColumn extends ObjectColumn {

    public DetailsColumn() {
      super("Date");
    }

    public Object getValue(Object row) {
      Snapshot snapshot = (Snapshot) row;
      return snapshot.getDate() == null ? "" : HistoryFolder.dateFormat.format(snapshot.getDate());
    }
  }

}
