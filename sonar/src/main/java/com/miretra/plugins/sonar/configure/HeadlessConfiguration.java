/*
 * Contract for supplying the headless tool's configuration file and license directory; OPERATIONS
 * holds operation type names.
 */
package com.miretra.plugins.sonar.configure;

import java.io.File;

/**
 * 
 * This Class stores the configuration for HeadlessTool.
 * 
 */

public interface HeadlessConfiguration {

	/**
	 * HeadlessConfigurator picks these by index, so reordering changes which report each operation
	 * gets.
	 */
	public static final String[] OPERATIONS =
		{ 
			"report-xs",
			"report-summary",
			"report-metrics",
			"report-architecture",
			"report-actions"
		};

	public File getHeadlessConfFile();

	public File getLicenseDir();
}
