package com.miretra.plugins.sonar.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Base class for S101 XML data files.
 */
public class S101Reader {
  
  
    /**
     * XMLEventReader.
     */
    protected final XMLEventReader xMLEventReader;
    
    /**
     * Standard constructor.
     * 
     * @param datafile
     *            - The data file to read which contains the S101 report.
     * @throws XMLStreamException if an XML exception occurs.
     */
    public S101Reader(File datafile) throws XMLStreamException,
    FileNotFoundException {
        final XMLInputFactory factory = XMLInputFactory.newInstance();
        // Do not resolve external entities from the report file.
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        // The file is opened here, so a missing report fails at construction with
        // FileNotFoundException rather than on the first read.
        xMLEventReader = factory.createXMLEventReader(new FileInputStream(datafile));
        
    }
}
