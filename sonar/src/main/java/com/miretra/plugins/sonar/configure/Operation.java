/*
 * An XML element operation with attribute type=name, whose nested argument children carry
 * name/value pairs; callers attach it under an operations element.
 */
package com.miretra.plugins.sonar.configure;

import org.jdom.Element;

public class Operation extends Element {

	public Operation(String name) {
		super("operation");
		setAttribute("type", name);
	}

	public void addArgument(String name, String value) {
		Element argument = new Element("argument");
		argument.setAttribute("name", name);
		argument.setAttribute("value", value);
		addContent(argument);
	}

}
