/*
 * Binds a keyword element, with its Id, TaxonomyId and Name attributes and its text content as the
 * body.
 */
package com.telmerex.transport.transportpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
public class Keyword {
	@XmlAttribute(name = "Id")
	private String keywordId;
	@XmlAttribute(name = "TaxonomyId")
	private String taxonomyId;
	@XmlAttribute(name = "Name")
	private String keywordName;
	@XmlValue
	private String body;

	public String getKeywordId() {
		return keywordId;
	}

	public String getTaxonomyId() {
		return taxonomyId;
	}

	public String getKeywordName() {
		// When the Name attribute is absent, the element text is used instead. It is stored into
		// keywordName, so later calls return it directly.
		if (keywordName == null)
			keywordName = body;
		return keywordName;
	}
}
