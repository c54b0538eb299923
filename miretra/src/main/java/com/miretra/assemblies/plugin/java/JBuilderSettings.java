package com.miretra.assemblies.plugin.java;

import com.miretra.assemblies.plugin.settings.UserSettings;

/**
 * The settings of the plug-in.
 */
public class JBuilderSettings {

  public UserSettings userSettings = new UserSettings();

}
