package com.miretra.util.recent;

import java.util.ArrayList;
import java.util.List;

/**
 * The most recently used items, latest first, at most max of them.
 */
public class RecentsList {

  private final int max;
  private final List recents = new ArrayList();

  public RecentsList(int max) {
    this.max = max;
  }

  /**
   * Puts the item first; null is ignored.
   *
   * @return true when the list changed
   */
  public boolean addRecent(Object item) {
    if (item == null || (!recents.isEmpty() && recents.get(0).equals(item))) {
      return false;
    }
    recents.remove(item);
    recents.add(0, item);
    while (recents.size() > max) {
      recents.remove(max);
    }
    return true;
  }

  public List getRecents() {
    return recents;
  }

}
