/*
 * Turns XML text into a tree of XMLParseResult nodes. parse sets up a DOM builder that refuses
 * DOCTYPE declarations and parses the whole string, then toResult walks the DOM from the root
 * element, copying attributes, joined and trimmed text and child elements recursively. Malformed
 * input and a builder that cannot be configured both reach the caller as SAXException.
 */
package com.telmerex.util.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML string into an {@link XMLParseResult} tree. DOCTYPE declarations are rejected.
 */
public class XMLParser
{
    public XMLParser()
    {
    }

    /**
     * @param xml the XML text
     * @return the result for the root element
     * @throws IOException when the text cannot be read
     * @throws SAXException when the XML is malformed
     */
    public XMLParseResult parse(String xml) throws IOException, SAXException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringComments(true);
            factory.setExpandEntityReferences(false);
            // With this feature on, any input holding a DOCTYPE fails to parse, so DTD definitions
            // and external entities are never read.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // report errors only through the thrown exception, not on stderr
            builder.setErrorHandler(new DefaultHandler()
            {
                @Override
                public void fatalError(SAXParseException e) throws SAXException
                {
                    throw e;
                }
            });
            return toResult(builder.parse(new InputSource(new StringReader(xml))).getDocumentElement());
        }
        catch (ParserConfigurationException e)
        {
            // This is thrown when the factory rejects a feature set above; wrapping it keeps
            // parse's signature to IOException and SAXException.
            throw new SAXException("XML parser not available", e);
        }
    }

    private static XMLParseResult toResult(Element element)
    {
        XMLParseResult result = new XMLParseResult(element.getNodeName());
        // Any xmlns declarations on the element are copied like any other attribute.
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Node attribute = attributes.item(i);
            result.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList children = element.getChildNodes();
        // Text and CDATA pieces on either side of child elements are joined into one string, and
        // comments and other node kinds are skipped; for <a> x <b/> y </a> the text is "x  y"
        // after trimming.
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                result.addChild(toResult((Element) child));
            }
            else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
            {
                text.append(child.getNodeValue());
            }
        }
        result.setText(text.toString().trim());
        return result;
    }
}
