package com.telmerex.transport.transportpackage;

import com.telmerex.util.TCMURI;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * This class is used to destructure TCM URI for Id attributes of XML tags, which
 * may be either component, page, template, schema, etc URIs 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class IdHolder {
	/**
	 * Converted through TCMURIAdapter; the id stays null when the attribute is absent.
	 */
	@XmlAttribute(name = "Id")
	@XmlJavaTypeAdapter(value = TCMURIAdapter.class)
	private TCMURI id;

	public TCMURI getId() {
		return id;
	}
}
