package com.miretra.seaview.browse;

import com.miretra.util.recent.RecentsList;

import java.awt.Component;
import java.util.Properties;

/**
 * What the repository browsing widgets share: the owner component, the options and the recently
 * used repositories.
 */
public class RepositoryContext {

  private final Component owner;
  private final Properties options;
  private RecentsList recentsList;

  public RepositoryContext(Component owner, Properties options) {
    this.owner = owner;
    this.options = options;
  }

  public Component getOwner() {
    return owner;
  }

  public RecentsList getRecentsList() {
    return recentsList;
  }

  public void setRecentsList(RecentsList recentsList) {
    this.recentsList = recentsList;
  }

}
