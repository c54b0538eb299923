/*
 * Checked exception for plug-in failures, with an optional cause that keeps the wrapped error.
 */
package com.miretra.assemblies.plugin.settings;

public class PluginException extends Exception {

  private static final long serialVersionUID = 1L;

  public PluginException(String message) {
    super(message);
  }

  public PluginException(String message, Throwable cause) {
    super(message, cause);
  }

}
