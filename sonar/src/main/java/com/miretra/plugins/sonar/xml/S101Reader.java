package com.miretra.plugins.sonar.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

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
    protected final XMLEventReader eventReader;
    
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
        // The file is read whole and closed here, so a missing report fails at construction with
        // FileNotFoundException rather than on the first read, and no handle stays open.
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
        try (FileInputStream input = new FileInputStream(datafile)) {
            final byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1;) {
                content.write(buffer, 0, n);
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new XMLStreamException(e);
        }
        eventReader = factory.createXMLEventReader(new ByteArrayInputStream(content.toByteArray()));
        
    }
}
