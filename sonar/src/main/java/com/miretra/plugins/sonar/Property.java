package com.miretra.plugins.sonar;

/**
 * The project settings the plug-in reads, by their Sonar keys.
 */
public enum Property {

	STRUCTURE101_REPOSITORY("structure101repository"), PROJECT("project"), LOCAL_PROJECT(
			"localProject"), OVERRIDECLASSPATH("overrideClasspath"), ARCHITECTURE_ANALYSIS(
			"architectureAnalysis");

	private final String name;

	private Property(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The value named by the given setting, in any case; an unset or unknown one gives ALL.
	 */
	public ValidValues getValidValue(String value) {
		for (ValidValues valid : ValidValues.values()) {
			if (valid.name().equalsIgnoreCase(value)) {
				return valid;
			}
		}
		return ValidValues.ALL;
	}
}
