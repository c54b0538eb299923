/*
 * Parses the summary report in one pass of StAX events inside the constructor, copying the
 * attributes of three elements into fields. The xs element gives the XS totals, each slice element
 * becomes a Slice in the map, and the model element gives the model figures. Other elements are
 * skipped. An element that appears again overwrites what the earlier one set, and one that never
 * appears leaves its fields at 0 or null.
 */
package com.miretra.plugins.sonar.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Reader of the summary report: the XS totals, the slices keyed by Slice.toString(), and the
 * model figures.
 * @see com.miretra.plugins.sonar.xml.S101Reader
 */
public class SummaryReader extends S101Reader {

	private double cumulative_xs;
	private double average_xs;
	/**
	 * A later slice whose toString equals an earlier one's replaces it, and this HashMap keeps no
	 * document order.
	 */
	private Map<String, Slice> slices = new HashMap<String, Slice>();
	private String current_model;
	private double sequential_actions;
	private double refactoring_actions;
	private double class_mappings;
	private double alignment;

	public SummaryReader(String datafile) throws XMLStreamException, FileNotFoundException {
		super(new File(datafile));

		while (eventReader.hasNext()) {
			final XMLEvent event = eventReader.nextEvent();

			if (event.isStartElement()) {
				final StartElement se = event.asStartElement();
				final String name = se.getName().getLocalPart();

				if (name.equals("xs")) {
					cumulative_xs = number(se, "cumulative");
					average_xs = number(se, "average");
				} else if (name.equals("slice")) {
					Slice slice = new Slice();
					slice.setMetric(value(se, "metric"));
					slice.setScope(value(se, "scope"));
					slice.setCumulativeXS(number(se, "cumulative-xs"));
					slice.setProportionOfXs(number(se, "proportion-of-xs"));
					slices.put(slice.toString(), slice);
				} else if (name.equals("model")) {
					current_model = value(se, "current-model");
					sequential_actions = number(se, "sequential-actions");
					refactoring_actions = number(se, "refactoring-actions");
					class_mappings = number(se, "class-mappings");
					alignment = number(se, "alignment");
				}
			}
		}
	}

	/**
	 * Every attribute asked for is required: getAttributeByName returns null for a missing one, so
	 * getValue then throws a NullPointerException.
	 */
	private static String value(StartElement se, String attribute) {
		return se.getAttributeByName(new QName(attribute)).getValue();
	}

	/**
	 * Parsed as a double, so a cumulative of 29 reads as 29.0, and text that is not a number
	 * throws NumberFormatException.
	 */
	private static double number(StartElement se, String attribute) {
		return Double.parseDouble(value(se, attribute));
	}

	public double getCumulative_xs() {
		return cumulative_xs;
	}

	public double getAverage_xs() {
		return average_xs;
	}

	public Map<String, Slice> getSlices() {
		return slices;
	}

	public String getCurrent_model() {
		return current_model;
	}

	public double getSequential_actions() {
		return sequential_actions;
	}

	public double getRefactoring_actions() {
		return refactoring_actions;
	}

	public double getClass_mappings() {
		return class_mappings;
	}

	public double getAlignment() {
		return alignment;
	}
}
