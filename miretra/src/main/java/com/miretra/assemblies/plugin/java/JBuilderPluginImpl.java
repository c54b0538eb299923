/*
 * Checks a classpath against a reference snapshot, found through the repository, project and
 * snapshot named in its settings. The dependencies of the given classpath and of the snapshot's
 * classpath are both read. Then, for each diagram of the snapshot's layering runtime, every
 * current violation is reported, with the new-violation severity when the snapshot's own classes
 * lacked it. Settings move between the panel and the settings object only through showSettings and
 * applySettings.
 */
package com.miretra.assemblies.plugin.java;

import com.miretra.assemblies.plugin.IBuilder;
import com.miretra.assemblies.plugin.IBuilderListener;
import com.miretra.assemblies.plugin.settings.IUserSettings;
import com.miretra.assemblies.plugin.settings.PluginException;
import com.miretra.assemblies.plugin.settings.SettingsPanel;
import com.miretra.assemblies.plugin.settings.SeverityComboBox;
import com.miretra.assemblies.plugin.settings.UserSettings;
import com.miretra.assemblies.seaview.JavaProjectSettings;
import com.miretra.foundation.layering.LayeringRuntime;
import com.miretra.foundation.xb.CodeBase;
import com.miretra.foundation.xb.EmptyBaseException;
import com.miretra.seaview.Depot;
import com.miretra.seaview.RepositoryProxy;
import com.miretra.seaview.Snapshot;
import com.miretra.util.recent.RecentsList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The plug-in: checks the classes of a classpath against the architecture of the reference
 * snapshot chosen in its settings.
 */
public class JBuilderPluginImpl implements IBuilder {

  private final IBuilderListener listener;
  private final JBuilderSettings settings = new JBuilderSettings();
  private final JBuilderSettingsPanel panel = new JBuilderSettingsPanel();

  public JBuilderPluginImpl(IBuilderListener listener) {
    this.listener = listener;
  }

  public SettingsPanel getSettingsPanel() {
    return panel;
  }

  /**
   * A view of the current settings; applySettings replaces them, so take a new one after it.
   */
  public IUserSettings getUserSettings() {
    return new UserSettingsBasedOnJbuilderSettings(settings);
  }

  public void applySettings() {
    // Replaces the whole settings object with the one the panel builds.
    settings.userSettings = panel.getSettings();
  }

  public void showSettings() {
    RecentsList recents = new RecentsList(5);
    List locations = new ArrayList(settings.userSettings.getRecentRepositories());
    // Walks the locations from last to first; the set keeps them latest first.
    for (int i = locations.size() - 1; i >= 0; i--) {
      recents.addRecent(new RepositoryProxy((String) locations.get(i)));
    }
    panel.setRecentsList(recents);
    panel.setToSettings(settings.userSettings);
  }

  public void build(List classpath) throws PluginException {
    if (settings.userSettings.isEnabled() && !settings.userSettings.isOnDemand()) {
      runCheck(classpath);
    }
  }

  public void check(List classpath) throws PluginException {
    if (settings.userSettings.isEnabled()) {
      runCheck(classpath);
    }
  }

  private void runCheck(List classpath) throws PluginException {
    // Read once, so the whole check uses one settings object even if applySettings replaces the
    // field meanwhile.
    UserSettings s = settings.userSettings;
    JavaProjectSettings reference;
    try {
      Depot depot = s.getRepository().getDepot(s.getProject());
      if (depot == null) {
        throw new PluginException("No project " + s.getProject() + " in " + s.getRepositoryString());
      }
      Snapshot snapshot = depot.getSnapshot(s.getSnapshot());
      if (snapshot == null) {
        throw new PluginException("No snapshot " + s.getSnapshot() + " of " + s.getProject());
      }
      reference = snapshot.getSettings();
    } catch (PluginException ex) {
      // Rethrown unchanged, so its message is not wrapped as a read failure.
      throw ex;
    } catch (Exception ex) {
      throw new PluginException("Could not read the reference snapshot: " + ex.getMessage(), ex);
    }

    // A copy, so removing excluded entries leaves the caller's list alone.
    List entries = new ArrayList(classpath);
    List excludes = new ArrayList(reference.getExcludes());
    if (s.isExcludesEnabled()) {
      String[] paths = s.getExcludePaths().split(";");
      for (int i = 0; i < paths.length; i++) {
        // Backslashes become '/' so both path styles match, and blank parts, such as the one
        // between the two ';' in "a;;b", are skipped.
        String path = paths[i].trim().replace('\\', '/');
        if (path.length() == 0) {
          continue;
        }
        for (Iterator it = entries.iterator(); it.hasNext();) {
          // Any classpath folder or jar whose absolute path contains the fragment is dropped
          // entirely.
          if (((File) it.next()).getAbsolutePath().replace('\\', '/').contains(path)) {
            it.remove();
          }
        }
        // a class file's path below its class folder or jar is its dotted name with '/'
        excludes.add("*" + path.replace('/', '.') + "*");
      }
    }
    // The current classes use the widened excludes, while the reference classes use only the
    // snapshot's own.
    Map current = readDependencies(entries, excludes);
    Map previous = readDependencies(reference.getClasspathFiles(), reference.getExcludes());

    LayeringRuntime runtime = reference.getLayeringRuntime();
    for (int i = 0; i < runtime.getGridCount(); i++) {
      Set known = new HashSet();
      // Violations the reference already had, keyed as "from to".
      for (Iterator it = runtime.getViolations(i, previous).iterator(); it.hasNext();) {
        String[] v = (String[]) it.next();
        known.add(v[0] + " " + v[1]);
      }
      for (Iterator it = runtime.getViolations(i, current).iterator(); it.hasNext();) {
        String[] v = (String[]) it.next();
        // Example: if the reference had a -> b and the current classes have a -> b and a -> c,
        // then a -> b gets the violations severity and a -> c the new-violations severity.
        boolean isNew = !known.contains(v[0] + " " + v[1]);
        String severity = isNew ? s.getNewViolationsSeverity() : s.getViolationsSeverity();
        // A severity of ignore suppresses only the report, not the check.
        if (!SeverityComboBox.IGNORE.equals(severity)) {
          listener.report(severity, (isNew ? "New dependency " : "Dependency ") + v[0] + " -> " + v[1]
              + " violates the architecture diagram " + runtime.getGridName(i));
        }
      }
    }
  }

  /**
   * No class at all gives no dependencies.
   */
  private static Map readDependencies(List classpath, List excludes) throws PluginException {
    try {
      return CodeBase.read(classpath, excludes).getDependencies();
    } catch (EmptyBaseException ex) {
      // An empty reference therefore makes every current violation new.
      return Collections.EMPTY_MAP;
    } catch (Exception ex) {
      throw new PluginException("Could not read the classes of " + classpath + ": " + ex.getMessage(), ex);
    }
  }

}
