package com.miretra.assemblies.plugin.settings;

import com.miretra.seaview.Depot;

/**
 * What the settings tell of a project of the repository.
 */
public class ProjectData {

  private final String name;

  public ProjectData(Depot depot) {
    this.name = depot.getName();
  }

  public String getName() {
    return name;
  }

}
