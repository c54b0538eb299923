package com.miretra.widgets.lists;

import java.util.List;

/**
 * A list of entries a list widget shows and edits.
 */
public interface EntryListModel {

  void setEntries(List entries);

  List getEntries();

}
