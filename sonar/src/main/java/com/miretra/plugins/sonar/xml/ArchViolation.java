package com.miretra.plugins.sonar.xml;

/**
 * A dependency from one class to another that the architecture does not allow.
 */
public class ArchViolation {

	private final String from;
	private final String to;

	public ArchViolation(String from, String to) {
		this.from = from;
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}
}
