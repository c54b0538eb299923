/*
 * Describes the language settings of a project: a symbolic name, the separator of hierarchical
 * names, and the two flatten action names that a RestructuringSet compares against. java() gives
 * the Java settings, with '.' as separator. It serves as its own PatternProvider.
 */
package com.miretra.seaview;

import com.miretra.foundation.layering.PatternProvider;

/**
 * The language a project's settings are for: its symbolic name, name separator and flatten action
 * names.
 */
public class SeaviewProject implements PatternProvider {

  private final String symbolicName;
  private final char separator;
  private final String flattenToEntity;
  private final String flattenToLeafFolder;
  private boolean showModules = false;

  public SeaviewProject(String symbolicName, char separator, String flattenToEntity, String flattenToLeafFolder) {
    this.symbolicName = symbolicName;
    this.separator = separator;
    this.flattenToEntity = flattenToEntity;
    this.flattenToLeafFolder = flattenToLeafFolder;
  }

  public static SeaviewProject java() {
    return new SeaviewProject("java", '.', "flatten-to-class", "flatten-to-leaf-package");
  }

  public String getSymbolicName() {
    return symbolicName;
  }

  /**
   * For java() this is '.', as in package names.
   */
  public char getHStringSeparator() {
    return separator;
  }

  public PatternProvider getPatternProvider() {
    return this;
  }

  public String flattenToEntityActionName() {
    return flattenToEntity;
  }

  public String flattenToLeafFolderActionName() {
    return flattenToLeafFolder;
  }

  public void setShowModules(boolean showModules) {
    this.showModules = showModules;
  }

}
