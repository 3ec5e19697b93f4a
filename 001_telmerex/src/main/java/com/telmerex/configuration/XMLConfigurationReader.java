/*
 * Parses XML with a hardened DOM parser, optionally validated against an XSD found on the
 * classpath, then copies the element tree recursively into Configuration objects. Both public
 * entry points go through read, which differs only in whether a Schema is set on the factory.
 * StrictErrorHandler makes errors abort the parse, and parser, SAX and I/O failures all surface as
 * a ConfigurationException that keeps the original cause.
 */
package com.telmerex.configuration;

import java.io.IOException;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads XML into a {@link Configuration} tree and returns the root element. DOCTYPE declarations
 * and external entities are rejected; comments and processing instructions are skipped and text
 * content is trimmed.
 */
public class XMLConfigurationReader
{
    public XMLConfigurationReader()
    {
    }

    /**
     * @param inputSource the XML
     * @return the root element
     * @throws ConfigurationException when the XML cannot be read
     */
    public Configuration readConfiguration(InputSource inputSource) throws ConfigurationException
    {
        // A null schema leaves validation off, so only well-formedness is checked.
        return read(inputSource, null);
    }

    /**
     * Reads the XML and validates it against an XSD found on the classpath.
     *
     * @param inputSource the XML
     * @param schemaResource classpath resource name of the XSD
     * @return the root element
     * @throws ConfigurationException when the schema is missing or the XML cannot be read or is invalid
     */
    public Configuration readConfiguration(InputSource inputSource, String schemaResource) throws ConfigurationException
    {
        // loadSchema is evaluated before read is entered, so a missing or broken XSD fails before
        // the input source is read.
        return read(inputSource, loadSchema(schemaResource));
    }

    private Configuration read(InputSource inputSource, Schema schema) throws ConfigurationException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness gives xmlns declarations the XMLNS namespace URI that
            // toConfiguration filters on.
            factory.setNamespaceAware(true);
            factory.setIgnoringComments(true);
            factory.setXIncludeAware(false);
            factory.setExpandEntityReferences(false);
            // A document containing any DOCTYPE makes parse throw a SAXException, which is
            // rethrown below as a ConfigurationException.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            if (schema != null)
            {
                // Setting the schema on the factory makes validation happen during parsing, so
                // violations reach the builder's error handler.
                factory.setSchema(schema);
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Installed on each builder so that errors reported through error() abort parse
            // instead of leaving an unvalidated document.
            builder.setErrorHandler(new StrictErrorHandler());
            return toConfiguration(builder.parse(inputSource).getDocumentElement());
        }
        catch (ParserConfigurationException | SAXException | IOException e)
        {
            throw new ConfigurationException("Could not read configuration: " + e.getMessage(), e);
        }
    }

    private static Schema loadSchema(String schemaResource) throws ConfigurationException
    {
        // Class loader resource names take no leading slash, so "/schemas/a.xsd" is looked up as
        // "schemas/a.xsd".
        String resource = schemaResource.startsWith("/") ? schemaResource.substring(1) : schemaResource;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The context class loader is tried first; the class's own loader is the fallback when
        // there is none or it finds nothing.
        URL url = loader == null ? null : loader.getResource(resource);
        if (url == null)
        {
            url = XMLConfigurationReader.class.getClassLoader().getResource(resource);
        }
        if (url == null)
        {
            throw new ConfigurationException("Schema not found on the classpath: " + schemaResource);
        }
        try
        {
            SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            // An empty value forbids the schema from loading external DTDs over any protocol.
            schemaFactory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            return schemaFactory.newSchema(url);
        }
        catch (SAXException e)
        {
            throw new ConfigurationException("Could not load schema " + schemaResource, e);
        }
    }

    private static Configuration toConfiguration(Element element)
    {
        // getNodeName keeps any namespace prefix, so a prefixed element keeps a name such as
        // "ns:Root".
        Configuration configuration = new Configuration(element.getNodeName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Node attribute = attributes.item(i);
            // Namespace declarations are dropped; every other attribute, prefixed ones included,
            // is copied.
            if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI()))
            {
                configuration.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
            }
        }
        StringBuilder text = new StringBuilder();
        NodeList children = element.getChildNodes();
        // Child elements are converted recursively in document order, while text and CDATA pieces
        // are joined, so mixed content such as "a<b/>c" yields content "ac" plus child b.
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                configuration.addConfiguration(toConfiguration((Element) child));
            }
            else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
            {
                text.append(child.getNodeValue());
            }
        }
        // Whitespace-only text between child elements trims down to an empty string.
        configuration.setContent(text.toString().trim());
        return configuration;
    }

    /**
     * Turns validation and parse errors into exceptions; the default handler only prints them.
     */
    private static class StrictErrorHandler implements ErrorHandler
    {
        @Override
        public void warning(SAXParseException exception)
        {
        }

        @Override
        public void error(SAXParseException exception) throws SAXParseException
        {
            // Rethrowing makes builder.parse throw, and read turns the exception into a
            // ConfigurationException.
            throw exception;
        }

        @Override
        public void fatalError(SAXParseException exception) throws SAXParseException
        {
            throw exception;
        }
    }
}
