package com.telmerex.transport.transportpackage;

import com.telmerex.util.TCMURI;
import com.telmerex.util.xml.XMLParseResult;
import com.telmerex.util.xml.XMLParseResultIterator;
import com.telmerex.util.xml.XMLParser;

import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.HashMap;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Generic Transport Item that contains raw transport data. The contents can be read as a string (nodeToString)
 *  or as a DOM Document.
 */
public class GenericTransportItem extends Item {

    private static final Logger LOG = LoggerFactory.getLogger(GenericTransportItem.class);

    public GenericTransportItem(Document doc) {
        super(doc);
    }

    public Document getTransportData() {
        return getRawCustomMeta();
    }

    public HashMap getTypeMap() {
        return super.getTypeMap();
    }

    /**
     * Returns an empty string when there is no custom meta or it has no children.
     */
    public String getTransportDataName() {
        String result = "";
        //GenericTransport <exampleItem> ... </exampleItem> just return exampleItem
        if (getRawCustomMeta() != null) {
            if (getRawCustomMeta().hasChildNodes()) {
                result = getRawCustomMeta().getFirstChild().getNodeName();
            }
        }
        return result;
    }

    /**
     * Get a value from the custom meta as a String, taken from an attribute of the first node
     * or else from a child element with the given name.
     */
    public String getTransportDataStringValue(String name) {
        String result = null;
        //GenericTransport <exampleItem name="XYZ"> ... </exampleItem>
        if (getRawCustomMeta() != null) {
            if (getRawCustomMeta().hasChildNodes()) {
                Node firstChild = getRawCustomMeta().getFirstChild();
                if (firstChild.getAttributes() != null) {
                    //Check attributes
                    Node attribNode = firstChild.getAttributes().getNamedItem(name);
                    if (attribNode != null) {
                        //Value found as attribute
                        result = attribNode.getNodeValue();
                    }
                }
            }

            //No value found yet check children
            //GenericTransport <exampleItem> <name>XYZ</name> ... </exampleItem>
            if (result == null) {
                if (getRawCustomMeta().hasChildNodes()) {
                    if (getRawCustomMeta().getFirstChild().getChildNodes() != null) {
                        NodeList children = getRawCustomMeta().getFirstChild().getChildNodes();
                        Node child;
                        // Stops at the first matching child; the result is that element's text.
                        for (int i = 0; i < children.getLength() && result == null; i++) {
                            child = children.item(i);
                            if (child.getNodeName().equals(name)) {
                                result = child.getTextContent();
                            }
                        }
                    }
                }
            }
            // Logs only when custom meta exists; a null result is logged as "null".
            LOG.trace("Getting value for " + name + ":" + result);
        }
        return result;
    }

    /**
     * Parse a TCMURI from the custom meta. The available value is retrieved via getTransportDataStringValue, then
     * it is parsed.
     */
    public TCMURI getTransportDataTCMURIValue(String name) {
        String value = null;
        try {
            value = getTransportDataStringValue(name);
            if (value == null) {
                return null;
            }
            // An unparseable value is logged and gives null, the same as a missing value.
            return new TCMURI(value);
        } catch (ParseException pe) {
            LOG.warn("Could not parse found value " + value + " to get TCMURI for name: " + name);
            return null;
        }
    }

    /**
     * Return an XMLParseResultIterator from the raw custom meta, iterating over nodes with name.
     */
    public XMLParseResultIterator getTransportDataIterator(String name) {
        XMLParser parser = new XMLParser();
        XMLParseResult transportData;
        try {
            transportData = parser.parse(nodeToString(getRawCustomMeta()));
        } catch (IOException | SAXException e) {
            // On a parse failure iteration runs over an empty result built from the name, so
            // callers get no items instead of an exception.
            transportData = new XMLParseResult(name);
        }

        return transportData.iterator(name);
    }

    protected static String nodeToString(Node node) {
        StringWriter sw = new StringWriter();
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            // A transformer failure is only logged and yields whatever was written so far,
            // possibly an empty string.
            t.transform(new DOMSource(node), new StreamResult(sw));
        } catch (TransformerException te) {
            LOG.warn("NodeToString Transformer Exception", te);
        }
        return sw.toString();
    }

}
