package com.miretra.assemblies.plugin;

/**
 * Hears what a builder's check finds.
 */
public interface IBuilderListener {

  /**
   * @param severity the severity chosen in the settings for this kind of violation
   */
  void report(String severity, String message);

}
