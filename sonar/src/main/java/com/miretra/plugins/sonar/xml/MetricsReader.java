/*
 * Parses a metrics report in a single pass during construction into a list of offenders, each with
 * its metrics. Each offender element starts a new S101Offender built from its name, type and xs
 * attributes. Each metric element that follows is attached to the most recently started offender.
 * Callers read the result through getItems.
 */
package com.miretra.plugins.sonar.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Reader to read the Cascade metrics XML file.
 * @see com.miretra.plugins.sonar.xml.S101Reader
 */
public class MetricsReader extends S101Reader {
	
	/**
	 * The list of offending items.
	 */
	private List<S101Offender> items = new ArrayList<S101Offender>();
	
	/**
	 * Standard constructor.
	 *
	 * @param datafile The Cascade export XML file to process.
	 * @throws XMLStreamException
	 * @throws FileNotFoundException
	 */
	public MetricsReader(String datafile) throws XMLStreamException,
	FileNotFoundException {
		super(new File(datafile));

		// Tracks the latest offender so each metric element attaches to it, which requires every
		// metric element to come after an offender element.
		S101Offender item = null;
		
		while (eventReader.hasNext()) {
			final XMLEvent event = eventReader.nextEvent();

			if (event.isStartElement()) {
				final StartElement se = event.asStartElement();

				if (se.getName().getLocalPart().equals("offender")) {
					// Parse the item attributes.
					Iterator<Attribute> attributes = se.getAttributes();
					String name = null;
					String type = null;
					// Stays 0 when the xs attribute is missing; a non-numeric value makes parseInt
					// throw NumberFormatException out of the constructor.
					int xs = 0;

					while (attributes.hasNext()) {
						final Attribute attribute = attributes.next();

						// Attribute names match case-insensitively, while element names above
						// match exactly.
						if (attribute.getName().getLocalPart().equalsIgnoreCase("name")) {
							name = attribute.getValue();
						}

						if (attribute.getName().getLocalPart().equalsIgnoreCase("type")) {
							type = attribute.getValue();
						}
						
						if (attribute.getName().getLocalPart().equalsIgnoreCase("xs")) {
							xs = Integer.parseInt(attribute.getValue());
						}
					}

					item = new S101Offender(type, name, xs);				
					items.add(item);
				} else if (se.getName().getLocalPart().equals("metric")) {
					item.setMetrics(se);
				}
			}
		}
	}
	
	public List<S101Offender> getItems() {
		return items;
	}
	
	/**
	 * Overrides the toString() method. 
	 */
	@Override
	public String toString() {
		
		// Prints to standard output as a side effect and returns Object's default text, not the
		// item list.
		System.out.println("Total Items = " + items.size());
		
		for (int i=0;i<items.size();i++){
			
			System.out.println(" " + items.get(i).getName());
			
		}
		
		return super.toString();
		
	}
}
