/*
 * Holds arbitrary custom metadata captured from the transport XML and copies it into a separate
 * DOM document on demand. The copy has a "custom-meta" root, and the attributes and child content
 * of the captured element sit directly under it. The copy is built on the first call to
 * getMetaData and is cached after that.
 */
package com.telmerex.transport.transportpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

@XmlAccessorType(XmlAccessType.FIELD)
public class CustomMetaData {
	/**
	 * The factory is shared by all instances and is made namespace-aware once, in the static
	 * block, before any builder is created.
	 */
	private final static DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	static {
		dbFactory.setNamespaceAware(true);
	}
	/**
	 * An unmatched element is captured here as a DOM Element. The cast in initStorageMetaData
	 * depends on that.
	 */
	@XmlAnyElement
	private Object transportPackageMetaData;
	@XmlTransient
	private Document storageMetaData;

	/**
	 * The result of initStorageMetaData may be null after a failure. In that case the field stays
	 * null, and the next call tries again.
	 */
	Document getMetaData() {
		if (storageMetaData == null) {
			storageMetaData = initStorageMetaData();
		}
		return storageMetaData;
	}

	private Document initStorageMetaData() {
		try {
			DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
			// Each call builds a new document. The name of the captured element itself is not
			// copied, only its attributes and children.
			Document result = documentBuilder.newDocument();
			Element firstChild = result.createElement("custom-meta");
			result.appendChild(firstChild);
			Element element = (Element) transportPackageMetaData;
			if (element != null) {
				addAttributes(firstChild, element);
				addChildren(firstChild, element);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void addChildren(Element toElement, Element fromElement) {
		NodeList children = fromElement.getChildNodes();
		if (children != null) {
			int size = children.getLength();
			Document owner = toElement.getOwnerDocument();
			for (int i = 0; i < size; i++) {
				Node original = children.item(i);
				if (original instanceof Element) {
					// The copy is created from the node name alone, without a namespace URI, so
					// any prefix survives only as part of the name text.
					Element child = owner.createElement(original.getNodeName());
					toElement.appendChild(child);
					Element originalElement = (Element) original;
					addAttributes(child, originalElement);
					addChildren(child, originalElement);
				} else if (original instanceof Text) {
					Text child = owner.createTextNode(original.getNodeValue());
					toElement.appendChild(child);
				}
			}
		}
	}

	private static void addAttributes(Element toElement, Element fromElement) {
		NamedNodeMap attributes = fromElement.getAttributes();
		if (attributes != null) {
			int attributeSize = attributes.getLength();
			for (int i = 0; i < attributeSize; i++) {
				Node attribute = attributes.item(i);
				// The local name is used, so an attribute prefix is not carried into the copy.
				String attributeName = attribute.getLocalName();
				//Don't copy xmlns or xmlns:prefix, or it would turn into a real attribute and we might have two
				if (attribute != null && !attributeName.equalsIgnoreCase("xmlns") && !"xmlns".equals(attribute.getPrefix()))
					toElement.setAttribute(attributeName, attribute.getNodeValue());
			}

		}
	}

}
