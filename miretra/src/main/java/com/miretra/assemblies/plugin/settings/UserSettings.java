/*
 * Holds the plug-in's mode, its reference repository, project and snapshot, two severities, the
 * exclude paths and the recent repository locations, and writes them to or reads them from a
 * properties file. The repository location becomes a proxy only when it is non-empty, and
 * connecting goes through that proxy with the settings' owner. restore expects the keys, and the
 * path-separator-joined recent list, that save writes.
 */
package com.miretra.assemblies.plugin.settings;

import com.miretra.seaview.Repository;
import com.miretra.seaview.RepositoryProxy;
import com.miretra.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

/**
 * The plug-in's settings: the mode, the reference repository, project and snapshot, the
 * severities and the excluded paths. Saved as a properties file.
 */
public class UserSettings {

  public static final String MOST_RECENT = "(most recent)";

  /**
   * Null unless the settings were built from a panel; handed to connect when the repository is
   * opened.
   */
  private final Object owner;

  /**
   * Defaults: disabled, auto mode, no repository or project, latest snapshot, known violations as
   * warnings, new ones as errors, and no excludes.
   */
  private boolean enabled = false;
  private boolean onDemand = false;
  private String repository = "";
  private String project = "";
  private String snapshot = MOST_RECENT;
  private String violationsSeverity = SeverityComboBox.WARNING;
  private String newViolationsSeverity = SeverityComboBox.ERROR;
  private boolean excludesEnabled = false;
  private String excludePaths = "";

  /** Of String locations, latest first. */
  private final Set recentRepositories = new LinkedHashSet();

  public UserSettings() {
    this.owner = null;
  }

  /**
   * Settings edited in the panel: it is the owner when connecting, and its recent repositories
   * are kept.
   */
  public UserSettings(SettingsPanel panel) {
    // The panel must supply a recents list here, and its entries are cast to RepositoryProxy.
    this.owner = panel;
    // Copies each proxy's location in the list's order; the LinkedHashSet drops duplicates and
    // keeps the first-seen order.
    for (Iterator it = panel.getRecentsList().getRecents().iterator(); it.hasNext();) {
      recentRepositories.add(((RepositoryProxy) it.next()).getLocation());
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isOnDemand() {
    return onDemand;
  }

  public void setOnDemand(boolean onDemand) {
    this.onDemand = onDemand;
  }

  /**
   * The location of the repository; empty for none.
   */
  public void setRepository(String repository) {
    this.repository = repository;
  }

  public String getProject() {
    return project;
  }

  public void setProject(String project) {
    this.project = project;
  }

  public String getSnapshot() {
    return snapshot;
  }

  /**
   * A label, or "(most recent)" for the latest snapshot.
   */
  public void setSnapshot(String snapshot) {
    this.snapshot = snapshot;
  }

  public String getViolationsSeverity() {
    return violationsSeverity;
  }

  public void setViolationsSeverity(String violationsSeverity) {
    this.violationsSeverity = violationsSeverity;
  }

  public String getNewViolationsSeverity() {
    return newViolationsSeverity;
  }

  public void setNewViolationsSeverity(String newViolationsSeverity) {
    this.newViolationsSeverity = newViolationsSeverity;
  }

  public boolean isExcludesEnabled() {
    return excludesEnabled;
  }

  public void setExcludesEnabled(boolean excludesEnabled) {
    this.excludesEnabled = excludesEnabled;
  }

  /**
   * Paths separated by ';'; a class is left out when its file path contains one.
   */
  public String getExcludePaths() {
    return excludePaths;
  }

  public void setExcludePaths(String excludePaths) {
    this.excludePaths = excludePaths;
  }

  public Set getRecentRepositories() {
    return recentRepositories;
  }

  /**
   * Null when no repository is set.
   */
  public RepositoryProxy getRepositoryProxy() {
    // Null and empty are both treated as no repository.
    return repository == null || repository.length() == 0 ? null : new RepositoryProxy(repository);
  }

  public Repository getRepository() throws Exception {
    return getRepositoryProxyOrFail().connect(owner);
  }

  public String getRepositoryString() throws PluginException {
    return getRepositoryProxyOrFail().getLocation();
  }

  private RepositoryProxy getRepositoryProxyOrFail() throws PluginException {
    // getRepository and getRepositoryString both go through this check, so an unset location fails
    // with "No repository selected" in both, before any connection is tried.
    if (getRepositoryProxy() == null) {
      throw new PluginException("No repository selected");
    }
    // Builds a fresh proxy on each call.
    return getRepositoryProxy();
  }

  public File save(String fileLocation) throws IOException {
    Properties p = new Properties();
    // Booleans are stored as "true" or "false", and restore reads them back with Boolean.valueOf.
    p.setProperty("enabled", String.valueOf(enabled));
    p.setProperty("on-demand", String.valueOf(onDemand));
    // Strings go in unchanged, so an empty repository is saved as an empty value and read back as
    // empty.
    p.setProperty("repository", repository);
    p.setProperty("project", project);
    p.setProperty("snapshot", snapshot);
    p.setProperty("violations-severity", violationsSeverity);
    p.setProperty("new-violations-severity", newViolationsSeverity);
    p.setProperty("excludes-enabled", String.valueOf(excludesEnabled));
    p.setProperty("exclude-paths", excludePaths);
    StringBuilder recents = new StringBuilder();
    for (Iterator it = recentRepositories.iterator(); it.hasNext();) {
      // Joined with the platform path separator, so locations a and b become "a:b" where that
      // separator is ':'; no separator goes before the first.
      recents.append(recents.length() > 0 ? File.pathSeparator : "").append(it.next());
    }
    p.setProperty("recent-repositories", recents.toString());

    File file = new File(fileLocation);
    // Overwrites any existing file; the stream is closed even when storing fails.
    OutputStream out = new FileOutputStream(file);
    try {
      p.store(out, "Architecture check settings");
    } finally {
      StreamUtils.closeQuietly(out);
    }
    return file;
  }

  /**
   * Reads what save wrote; a missing key keeps its current value.
   */
  public void restore(String fileLocation) throws IOException {
    Properties p = new Properties();
    // A missing file throws here, before any field changes.
    InputStream in = new FileInputStream(fileLocation);
    try {
      p.load(in);
    } finally {
      StreamUtils.closeQuietly(in);
    }
    // Anything but "true", in any letter case, reads as false: "yes" gives false.
    enabled = Boolean.valueOf(p.getProperty("enabled", String.valueOf(enabled))).booleanValue();
    onDemand = Boolean.valueOf(p.getProperty("on-demand", String.valueOf(onDemand))).booleanValue();
    repository = p.getProperty("repository", repository);
    project = p.getProperty("project", project);
    snapshot = p.getProperty("snapshot", snapshot);
    violationsSeverity = p.getProperty("violations-severity", violationsSeverity);
    newViolationsSeverity = p.getProperty("new-violations-severity", newViolationsSeverity);
    excludesEnabled = Boolean.valueOf(p.getProperty("excludes-enabled", String.valueOf(excludesEnabled))).booleanValue();
    excludePaths = p.getProperty("exclude-paths", excludePaths);
    // Unlike the other keys, a missing recent-repositories key leaves the set empty: the set is
    // cleared first, and the empty default splits into one empty part that is skipped.
    recentRepositories.clear();
    String[] recents = p.getProperty("recent-repositories", "").split(File.pathSeparator);
    for (int i = 0; i < recents.length; i++) {
      if (recents[i].length() > 0) {
        recentRepositories.add(recents[i]);
      }
    }
  }

  /**
   * True when any setting differs; the recent repositories are not compared.
   */
  public boolean isDifferent(UserSettings other) {
    // Objects.equals lets the fields on either side be null.
    return enabled != other.enabled || onDemand != other.onDemand
        || !Objects.equals(repository, other.repository) || !Objects.equals(project, other.project)
        || !Objects.equals(snapshot, other.snapshot)
        || !Objects.equals(violationsSeverity, other.violationsSeverity)
        || !Objects.equals(newViolationsSeverity, other.newViolationsSeverity)
        || excludesEnabled != other.excludesEnabled || !Objects.equals(excludePaths, other.excludePaths);
  }

}
