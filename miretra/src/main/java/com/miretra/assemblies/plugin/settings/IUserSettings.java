package com.miretra.assemblies.plugin.settings;

import java.util.List;
import java.util.Set;

/**
 * The plug-in's settings as the IDE sees them: kept in a file, read and written through
 * save and restore.
 */
public interface IUserSettings {

  void setProjectName(String name);

  String getProjectName();

  void setRepositoryLocation(String location);

  String getRepositoryLocation();

  CheckSchedule getCheckSchedule();

  void setCheckSchedule(CheckSchedule schedule);

  boolean restore(String fileLocation);

  boolean save(String fileLocation);

  String getNewViolationsSeverity();

  void setViolationsSeverity(String severity);

  String getViolationsSeverity();

  void setNewViolationsSeverity(String severity);

  String getExcludePaths();

  void setExcludePaths(String paths);

  boolean isExcludesEnabled();

  void setExcludesEnabled(boolean b);

  boolean isEnabled();

  void setEnabled(boolean b);

  boolean isOnDemand();

  void setOnDemand(boolean b);

  String getSnapshot();

  void setSnapshot(String label);

  /**
   * Of ProjectData, one for each project of the repository.
   */
  List getProjectsData();

  /**
   * Reads the projects of the repository again; false when it cannot be read.
   */
  boolean refresh();

  /**
   * Of String repository locations, latest first.
   */
  Set getRecentRepositories();

  boolean isDifferent(IUserSettings other);

}
