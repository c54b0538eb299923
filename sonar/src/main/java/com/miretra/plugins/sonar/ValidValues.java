package com.miretra.plugins.sonar;

/**
 * The values of the architectureAnalysis setting.
 */
public enum ValidValues {
	ALL, ROOT, MODULE, DISABLE
}
