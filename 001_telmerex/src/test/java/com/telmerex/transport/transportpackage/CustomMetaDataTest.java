/*
 * Unmarshals a small meta document into CustomMetaData with JAXB and checks the DOM built from its
 * custom element: the element is renamed to custom-meta and its attributes and children are
 * copied.
 */
package com.telmerex.transport.transportpackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The custom-meta element built from the custom element of a transport package.
 */
class CustomMetaDataTest {

    @Test
    void copiesCustomElementIntoCustomMeta() throws Exception {
        String xml = "<meta><custom xmlns=\"urn:custom\" lang=\"en\"><title kind=\"main\">Hi</title><!-- note --></custom></meta>";
        // Unmarshalling with a declared type returns a JAXBElement, so getValue yields the object
        // even though the root is named meta.
        CustomMetaData metaData = JAXBContext.newInstance(CustomMetaData.class).createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(xml)), CustomMetaData.class).getValue();

        Element root = metaData.getMetaData().getDocumentElement();

        assertEquals("custom-meta", root.getNodeName());
        assertEquals("en", root.getAttribute("lang"));
        // The namespace declaration is not copied as an attribute.
        assertFalse(root.hasAttribute("xmlns"));
        // The comment node is dropped, which leaves the title element as the only child.
        assertEquals(1, root.getChildNodes().getLength());
        Element title = (Element) root.getFirstChild();
        assertEquals("main", title.getAttribute("kind"));
        assertEquals("Hi", title.getTextContent());
    }
}
