package com.telmerex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marshals and unmarshals JAXB objects, with one cached {@link JAXBContext} per class.
 * XML is read with DTDs and external entities disabled.
 */
public final class JAXBUtil {

    private static final Logger LOG = LoggerFactory.getLogger(JAXBUtil.class);

    private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

    private static final XMLInputFactory INPUT_FACTORY = createInputFactory();

    private JAXBUtil() {
    }

    /**
     * @param object the object to marshal; a {@link JAXBElement} is marshalled with its declared type
     * @return the object as UTF-8 XML text
     * @throws JAXBException when marshalling fails
     */
    public static String marshalToString(Object object) throws JAXBException {
        StringWriter writer = new StringWriter();
        createMarshaller(object).marshal(object, writer);
        return writer.toString();
    }

    /**
     * Marshals to a temporary file in the target's folder and then moves it over the target, so
     * readers never see a partly written file.
     *
     * @param object the object to marshal
     * @param file the file to write
     * @throws JAXBException when marshalling fails
     * @throws IOException when writing or moving the file fails
     */
    public static void marshalToFile(Object object, File file) throws JAXBException, IOException {
        Path target = file.getAbsoluteFile().toPath();
        Path temp = Files.createTempFile(target.getParent(), "." + target.getFileName(), ".tmp");
        try {
            try (OutputStream out = Files.newOutputStream(temp)) {
                createMarshaller(object).marshal(object, out);
            }
            try {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    /**
     * @param type the class to read
     * @param xml the XML text
     * @return the object, or null when the text could not be unmarshalled (the error is logged)
     */
    public static <T> T unmarshalFromString(Class<T> type, String xml) {
        try {
            return unmarshal(type, INPUT_FACTORY.createXMLStreamReader(new StringReader(xml)));
        } catch (JAXBException | XMLStreamException | RuntimeException e) {
            LOG.warn("Unable to unmarshal " + type.getName() + " from string", e);
            return null;
        }
    }

    /**
     * @param type the class to read
     * @param file the XML file
     * @return the object
     * @throws JAXBException when the content could not be unmarshalled
     * @throws IOException when the file could not be read
     */
    public static <T> T unmarshalFromFile(Class<T> type, File file) throws JAXBException, IOException {
        try (InputStream in = new FileInputStream(file)) {
            return unmarshal(type, INPUT_FACTORY.createXMLStreamReader(file.toURI().toString(), in));
        } catch (XMLStreamException e) {
            throw new JAXBException("Unable to read XML from " + file, e);
        }
    }

    /**
     * @param stateFile the state file to delete; a missing file is ignored
     * @throws IOException when the file exists but could not be deleted
     */
    public static void deleteStateFile(File stateFile) throws IOException {
        Files.deleteIfExists(stateFile.toPath());
    }

    private static <T> T unmarshal(Class<T> type, XMLStreamReader reader) throws JAXBException {
        try {
            return getContext(type).createUnmarshaller().unmarshal(reader, type).getValue();
        } finally {
            try {
                reader.close();
            } catch (XMLStreamException e) {
                LOG.debug("Unable to close XML reader", e);
            }
        }
    }

    private static Marshaller createMarshaller(Object object) throws JAXBException {
        Class<?> type = object instanceof JAXBElement
                ? ((JAXBElement<?>) object).getDeclaredType() : object.getClass();
        Marshaller marshaller = getContext(type).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        return marshaller;
    }

    private static JAXBContext getContext(Class<?> type) throws JAXBException {
        JAXBContext context = CONTEXTS.get(type);
        if (context == null) {
            context = JAXBContext.newInstance(type);
            CONTEXTS.putIfAbsent(type, context);
        }
        return context;
    }

    private static XMLInputFactory createInputFactory() {
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return factory;
    }
}
