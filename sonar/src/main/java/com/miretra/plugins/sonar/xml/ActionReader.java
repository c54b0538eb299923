/*
 * Opens an S101 report through the base reader and consumes its first event, leaving the rest for
 * later reads.
 */
package com.miretra.plugins.sonar.xml;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.stream.XMLStreamException;

public class ActionReader extends S101Reader {
	public ActionReader(File datafile) 
	throws FileNotFoundException, XMLStreamException 
	{
		super(datafile);		
		eventReader.nextEvent();
	}
}
