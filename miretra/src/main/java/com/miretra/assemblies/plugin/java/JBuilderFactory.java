/*
 * Creates the builder plugin: newJBuilder hands the given listener to a new JBuilderPluginImpl,
 * whose construction may throw PluginException.
 */
package com.miretra.assemblies.plugin.java;

import com.miretra.assemblies.plugin.IBuilder;
import com.miretra.assemblies.plugin.IBuilderListener;
import com.miretra.assemblies.plugin.settings.PluginException;

public class JBuilderFactory {

  public static IBuilder newJBuilder(final IBuilderListener listener) throws PluginException {
    return new JBuilderPluginImpl(listener);
  }

}
