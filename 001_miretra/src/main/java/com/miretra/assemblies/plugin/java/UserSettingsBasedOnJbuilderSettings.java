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

/**
 * Exposes a UserSettings through IUserSettings. The instance is shared with the given
 * JBuilderSettings, so setters here change that object too.
 */
public class UserSettingsBasedOnJbuilderSettings implements IUserSettings {
  private UserSettings S;

  private List projectsData = new ArrayList();

  public UserSettingsBasedOnJbuilderSettings(JBuilderSettings Settings) {
    if (Settings != null) {
      this.S = Settings.S;
    } else {
      this.S = new UserSettings();
    }
    // The project list is filled once at construction.
    refresh();
  }

  public void setProjectName(String S0) {
    S.setProject(S0);
  }

  public String getProjectName() {
    return S.getProject();
  }

  public void setRepositoryLocation(String S0) {
    S.setRepository(S0);
  }

  public String getRepositoryLocation() {
    // Any failure is reported as message text instead of an exception.
    try {
      return S.getRepositoryString();

    } catch (Exception ex) {
      return "No repository defined or selected";
    }
  }

  /**
   * There is no check schedule; the getter always returns null.
   */
  public CheckSchedule getCheckSchedule() {
    return null;
  }

  public void setCheckSchedule(CheckSchedule S0) {
  }

  /**
   * Any exception while restoring gives false.
   */
  public boolean restore(String fileLocation) {
    try {
      S.restore(fileLocation);
      return true;

    } catch (Exception ex) {
      return false;
    }
  }

  public boolean save(String S0) {
    try {
      // True only when save returns a File. An exception gives false.
      return S.save(S0) instanceof File;

    } catch (Exception ex) {
      return false;
    }
  }

  public String getNewViolationsSeverity() {
    return S.getNewViolationsSeverity();
  }

  public void setViolationsSeverity(String S0) {
    S.setViolationsSeverity(S0);
  }

  public String getViolationsSeverity() {
    return S.getViolationsSeverity();
  }

  public void setNewViolationsSeverity(String S0) {
    S.setNewViolationsSeverity(S0);
  }

  public String getExcludePaths() {
    return S.getExcludePaths();
  }

  public void setExcludePaths(String S0) {
    S.setExcludePaths(S0);
  }

  public boolean isExcludesEnabled() {
    return S.isExcludesEnabled();
  }

  public void setExcludesEnabled(boolean b) {
    S.setExcludesEnabled(b);
  }

  public boolean isEnabled() {
    return S.isEnabled();
  }

  public void setEnabled(boolean b) {
    S.setEnabled(b);
  }

  public boolean isOnDemand() {
    return S.isOnDemand();
  }

  public void setOnDemand(boolean b) {
    S.setOnDemand(b);
  }

  public String getSnapshot() {
    return S.getSnapshot();
  }

  public void setSnapshot(String S0) {
    S.setSnapshot(S0);
  }

  public List getProjectsData() {
    return projectsData;
  }

  /**
   * When the repository cannot be read before the clear, the old entries stay. A failure inside
   * the loop leaves only the depots read so far. Both cases return false.
   */
  public boolean refresh() {
    boolean B;

    try {
      int nProjects = S.getRepository().getNumDepots();
      Depot p;
      projectsData.clear();
      for (int i = 0; i < nProjects; i++) {
        p = S.getRepository().getDepot(i);
        projectsData.add(new ProjectData(p));
      }
      B = true;
    } catch (Exception ex) {
      B = false;
    }
    return B;
  }

  public Set getRecentRepositories() {
    return S.getRecentRepositories();
  }

  /**
   * Returns false for any other implementation and for null.
   */
  public boolean isDifferent(IUserSettings U) {

    if (U instanceof UserSettingsBasedOnJbuilderSettings)
      return this.S.isDifferent(((UserSettingsBasedOnJbuilderSettings) U).S);
    else
      return false;
  }

}
