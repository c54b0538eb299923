/*
 * Walks the report's StAX events once, inside the constructor, so a reader is fully loaded when it
 * is built. The architecture element gives the violation total, and each violation element adds
 * one from/to pair in document order.
 */
package com.miretra.plugins.sonar.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Reader of the architecture report: the violation count and each violation.
 */
public class ArchViolationReader extends S101Reader {

	private int totalViolations;
	private List<ArchViolation> archViolations = new ArrayList<ArchViolation>();

	public ArchViolationReader(File datafile) throws XMLStreamException, FileNotFoundException {
		super(datafile);

		while (eventReader.hasNext()) {
			final XMLEvent event = eventReader.nextEvent();

			if (event.isStartElement()) {
				final StartElement se = event.asStartElement();

				if (se.getName().getLocalPart().equals("architecture")) {
					// The total comes from this attribute rather than from counting violation
					// elements, so the two can differ. A missing attribute makes
					// getAttributeByName return null and this call throw, and a non-integer value
					// throws NumberFormatException.
					totalViolations = Integer.parseInt(se.getAttributeByName(new QName("violations")).getValue());
				} else if (se.getName().getLocalPart().equals("violation")) {
					archViolations.add(new ArchViolation(se.getAttributeByName(new QName("from")).getValue(),
							se.getAttributeByName(new QName("to")).getValue()));
				}
			}
		}
	}

	public int getTotalViolations() {
		return totalViolations;
	}

	public List<ArchViolation> getArchViolations() {
		return archViolations;
	}
}
