/*
 * Unmarshals a transport package metadata file into the JAXB class chosen by a type string. It
 * returns null when no class matches or when reading or parsing fails. A single eagerly created
 * instance is shared through getInstance.
 */
package com.telmerex.transport.transportpackage;

import com.telmerex.configuration.Configurable;
import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.util.JAXBUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetaDataFactory implements Configurable {

	private static Logger log = LoggerFactory.getLogger(MetaDataFactory.class);
	private static MetaDataFactory instance = new MetaDataFactory();
	
	private MetaDataFactory() {
		
	}
	
	public static MetaDataFactory getInstance() {
		return instance;
	}

	/**
	 * Takes no settings from the configuration.
	 */
	public void configure(Configuration config) throws ConfigurationException {
	}
	
	/**
	 * Recognized types are "Pages", "Components", "Binaries", "ComponentPresentations", "Schemas"
	 * and "Templates". Any other type leaves context null, so the method returns null without
	 * logging an error.
	 */
	public MetaDataFile createMetaDataFile(String type, File file) {
		MetaDataFile result = null;
		try {
			// getCanonicalPath can itself throw an IOException, which the first catch handles.
			log.debug("Creating MetaDataFile for type=" + type + " from file " + file.getCanonicalPath());
			JAXBContext context = null;
			if (type.equals("Pages"))
				context = JAXBUtil.getContext(PageMetaData.class);
			else if (type.equals("Components"))
				context = JAXBUtil.getContext(ComponentMetaData.class);
			else if (type.equals("Binaries"))
				context = JAXBUtil.getContext(BinaryMetaData.class);
			else if (type.equals("ComponentPresentations"))
				context = JAXBUtil.getContext(ComponentPresentationMetaData.class);
			else if (type.equals("Schemas"))
				context = JAXBUtil.getContext(SchemaMetaData.class);
			else if (type.equals("Templates"))
				context = JAXBUtil.getContext(TemplateMetaData.class);
			if (context != null) {
				Unmarshaller unmarshaller = context.createUnmarshaller();
				// Parse without resolving external entities
				XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
				// External entities are not resolved, so entity references in the file are not
				// expanded from outside sources.
				xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				// try-with-resources closes the file stream whether or not unmarshalling succeeds.
				try (InputStream in = new FileInputStream(file)) {
					XMLStreamReader reader = xmlInputFactory.createXMLStreamReader(in);
					// The root object JAXB produces is cast to MetaDataFile, so each mapped class
					// is expected to implement it.
					result = (MetaDataFile) unmarshaller.unmarshal(reader);
				}
			}
		} catch (IOException ioe) {
			// Only a message is logged here, without the exception, unlike the parse failures
			// below.
			log.error("Could not construct MetaDataFile for " + type + " from file " + file);
		} catch (JAXBException se) {
			log.error("Could not parse MetaDataFile for " + type + " from file " + file, se);
		} catch (XMLStreamException xse) {
			log.error("Could not parse MetaDataFile for " + type + " from file " + file, xse);
		}
		return result;
	}
}
