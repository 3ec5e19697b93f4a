/*
 * Builds a GenericTransportItem from a parsed DOM and reads values that appear either as an
 * attribute of the root or as the text of a child element.
 */
package com.telmerex.transport.transportpackage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telmerex.util.TCMURI;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/**
 * Values read from the raw transport data of a generic item.
 */
class GenericTransportItemTest {

    @Test
    void readsValueGivenAsAttributeOrAsChildElement() throws Exception {
        String xml = "<exampleItem source=\"tcm:0-5-16\"><target>tcm:0-6-16</target></exampleItem>";
        GenericTransportItem item = new GenericTransportItem(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));

        assertEquals(new TCMURI("tcm:0-5-16"), item.getTransportDataTCMURIValue("source"));
        assertEquals("tcm:0-6-16", item.getTransportDataStringValue("target"));
        // The same child text read as a TCMURI must equal a URI parsed from that text, which
        // compares publication, item, type and version.
        assertEquals(new TCMURI("tcm:0-6-16"), item.getTransportDataTCMURIValue("target"));
    }
}
