package com.miretra.assemblies.plugin;

import com.miretra.assemblies.plugin.settings.IUserSettings;
import com.miretra.assemblies.plugin.settings.PluginException;
import com.miretra.assemblies.plugin.settings.SettingsPanel;

import java.util.List;

/**
 * An IDE plug-in that checks the classes of a classpath against a reference architecture and
 * reports the violations to its listener.
 */
public interface IBuilder {

  SettingsPanel getSettingsPanel();

  /**
   * The builder's current settings, to save or restore them.
   */
  IUserSettings getUserSettings();

  /**
   * Takes the settings shown in the panel as the builder's settings.
   */
  void applySettings();

  /**
   * Shows the builder's settings in the panel.
   */
  void showSettings();

  /**
   * The automatic check after a build; runs only in auto mode.
   *
   * @param classpath of File: class folders and jars
   */
  void build(List classpath) throws PluginException;

  /**
   * The check the user asks for; runs in auto and on-demand modes.
   *
   * @param classpath of File: class folders and jars
   */
  void check(List classpath) throws PluginException;

}
