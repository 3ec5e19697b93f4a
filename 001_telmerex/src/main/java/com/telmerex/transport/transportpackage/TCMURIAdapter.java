package com.telmerex.transport.transportpackage;

import com.telmerex.util.TCMURI;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts between the text form of a TCM URI in XML and a {@link TCMURI}; null stays null.
 */
public class TCMURIAdapter extends XmlAdapter<String, TCMURI> {

	@Override
	public TCMURI unmarshal(String value) throws Exception {
		return value == null ? null : new TCMURI(value);
	}

	@Override
	public String marshal(TCMURI uri) {
		return uri == null ? null : uri.toString();
	}
}
