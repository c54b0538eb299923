package com.miretra.assemblies.plugin.settings;

/**
 * When the plug-in runs its check; this plug-in keeps no schedule of its own.
 */
public class CheckSchedule {

}
