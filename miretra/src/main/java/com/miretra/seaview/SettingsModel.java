package com.miretra.seaview;

/**
 * Marks the settings of a project.
 */
public interface SettingsModel {
}
