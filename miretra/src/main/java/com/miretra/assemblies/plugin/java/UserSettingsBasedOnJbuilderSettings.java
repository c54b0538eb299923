/*
 * Presents a UserSettings object through the IUserSettings interface, forwarding most getters and
 * setters to it unchanged. It either shares the UserSettings of a given JBuilderSettings or makes
 * a default one. It also keeps a list of ProjectData built from the repository's depots, filled by
 * the constructor and again by each refresh. Calls that may throw are turned into false results or
 * a fixed message.
 */
package com.miretra.assemblies.plugin.java;

import com.miretra.assemblies.plugin.settings.CheckSchedule;
import com.miretra.assemblies.plugin.settings.IUserSettings;
import com.miretra.assemblies.plugin.settings.ProjectData;
import com.miretra.assemblies.plugin.settings.UserSettings;
import com.miretra.seaview.Depot;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserSettingsBasedOnJbuilderSettings implements IUserSettings {
  private UserSettings userSettings;

  /**
   * getProjectsData returns this same list object and refresh refills it in place, so callers
   * holding it see later refreshes.
   */
  private List projectsData = new ArrayList();

  public UserSettingsBasedOnJbuilderSettings(JBuilderSettings settings) {
    if (settings != null) {
      // The UserSettings is shared, not copied, so changes made through this adapter appear in the
      // given JBuilderSettings.
      this.userSettings = settings.userSettings;
    } else {
      this.userSettings = new UserSettings();
    }
    // A failed refresh here is ignored and leaves the project list empty.
    refresh();
  }

  public void setProjectName(String name) {
    userSettings.setProject(name);
  }

  public String getProjectName() {
    return userSettings.getProject();
  }

  public void setRepositoryLocation(String location) {
    userSettings.setRepository(location);
  }

  public String getRepositoryLocation() {
    try {
      // Any failure, such as no repository being set, yields a fixed message instead of an
      // exception.
      return userSettings.getRepositoryString();

    } catch (Exception ex) {
      return "No repository defined or selected";
    }
  }

  public CheckSchedule getCheckSchedule() {
    // Check schedules aren't kept here: the getter gives null and the setter discards its
    // argument.
    return null;
  }

  public void setCheckSchedule(CheckSchedule schedule) {
  }

  public boolean restore(String fileLocation) {
    try {
      userSettings.restore(fileLocation);
      return true;

    } catch (Exception ex) {
      return false;
    }
  }

  public boolean save(String fileLocation) {
    try {
      // Returns true only when save returns a File; any other result or an exception gives false.
      return userSettings.save(fileLocation) instanceof File;

    } catch (Exception ex) {
      return false;
    }
  }

  public String getNewViolationsSeverity() {
    return userSettings.getNewViolationsSeverity();
  }

  public void setViolationsSeverity(String severity) {
    userSettings.setViolationsSeverity(severity);
  }

  public String getViolationsSeverity() {
    return userSettings.getViolationsSeverity();
  }

  public void setNewViolationsSeverity(String severity) {
    userSettings.setNewViolationsSeverity(severity);
  }

  public String getExcludePaths() {
    return userSettings.getExcludePaths();
  }

  public void setExcludePaths(String paths) {
    userSettings.setExcludePaths(paths);
  }

  public boolean isExcludesEnabled() {
    return userSettings.isExcludesEnabled();
  }

  public void setExcludesEnabled(boolean b) {
    userSettings.setExcludesEnabled(b);
  }

  public boolean isEnabled() {
    return userSettings.isEnabled();
  }

  public void setEnabled(boolean b) {
    userSettings.setEnabled(b);
  }

  public boolean isOnDemand() {
    return userSettings.isOnDemand();
  }

  public void setOnDemand(boolean b) {
    userSettings.setOnDemand(b);
  }

  public String getSnapshot() {
    return userSettings.getSnapshot();
  }

  public void setSnapshot(String label) {
    userSettings.setSnapshot(label);
  }

  public List getProjectsData() {
    return projectsData;
  }

  public boolean refresh() {
    try {
      // The list is cleared only after the count is read, so a failure there keeps the old list,
      // while a failure inside the loop leaves it partly filled. Either way false is returned.
      int nProjects = userSettings.getRepository().getNumDepots();
      Depot p;
      projectsData.clear();
      for (int i = 0; i < nProjects; i++) {
        p = userSettings.getRepository().getDepot(i);
        projectsData.add(new ProjectData(p));
      }
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  public Set getRecentRepositories() {
    return userSettings.getRecentRepositories();
  }

  public boolean isDifferent(IUserSettings other) {

    // Settings of any other IUserSettings type always count as not different.
    if (other instanceof UserSettingsBasedOnJbuilderSettings)
      return this.userSettings.isDifferent(((UserSettingsBasedOnJbuilderSettings) other).userSettings);
    else
      return false;
  }

}
