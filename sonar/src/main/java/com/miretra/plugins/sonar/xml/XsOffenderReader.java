package com.miretra.plugins.sonar.xml;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.stream.XMLStreamException;

/**
 * Reader to read the Cascade xsoffenders XML file.
 * @see com.miretra.plugins.sonar.xml.S101Reader
 */
public class XsOffenderReader extends S101Reader {
	
	/**
	 * Standard constructor.
	 *
	 * @param datafile The Cascade export XML file to process.
	 * @throws XMLStreamException
	 * @throws FileNotFoundException
	 */
	public XsOffenderReader(String datafile) throws XMLStreamException,
	FileNotFoundException {
		// Nothing is parsed here; the event stream is left unread for code with access to
		// eventReader.
		super(new File(datafile));
	}
	
}
