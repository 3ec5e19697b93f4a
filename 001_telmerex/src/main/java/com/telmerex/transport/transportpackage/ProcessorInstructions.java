/*
 * Binds the ProcessorInstructions root of a transport package and gives lookups over its metadata
 * and sections.
 */
package com.telmerex.transport.transportpackage;

import com.telmerex.util.TCMURI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "ProcessorInstructions")
@XmlAccessorOrder(XmlAccessOrder.UNDEFINED)
@XmlAccessorType(XmlAccessType.FIELD)
public class ProcessorInstructions {
	@XmlAttribute(name = "version")
	private String version;
	@XmlElement(name = "Publication")
	private Publication publication;
	@XmlElement(name = "Action")
    private String action;
	@XmlElement(name = "MetaData")
	private List<MetaData> metaDataList = new ArrayList<MetaData>();
	@XmlElement(name = "Section")
	private List<Section> sectionList = new ArrayList<Section>();
	@XmlElement(name = "Arguments")
	private Arguments arguments;
	/**
	 * Both maps are built lazily from their lists on first lookup and are never rebuilt. Changes
	 * to the lists after that are not seen.
	 */
	@XmlTransient
	private Map<String,Section> sections;
	@XmlTransient
	private Map<String,MetaData> metaDatas;
	@XmlElement(name = "Target")
	private Target target;
	
	public static final int TARGET_LANGUAGE_ASP_JSCRIPT = 1;
	public static final int TARGET_LANGUAGE_ASP_VBSCRIPT = 2;
	public static final int TARGET_LANGUAGE_JSP = 3;
	public static final int TARGET_LANGUAGE_NONE = 4;
	public static final int TARGET_LANGUAGE_TCDL = 5;
	public static final int TARGET_LANGUAGE_REL = 6;

	public String getAction() {
		return action;
	}
	
	/**
	 * The Publication element must have been present.
	 */
	public TCMURI getPublicationId() {
		return publication.getPublicationId();
	}
	
	/**
	 * An unknown type gives a new MetaData marked "UNKNOWN" instead of null. It is not stored, so
	 * each call creates another one.
	 */
	public MetaData getMetaData(String type) {
		if (metaDatas == null)
			initMetaDataMap();
		MetaData result = metaDatas.get(type);
		if (result == null)
			result = new MetaData("UNKNOWN", type);
		return result;
	}
	
	/**
	 * When two entries share a type, the later one overwrites the earlier.
	 */
	private void initMetaDataMap() {
		metaDatas = new HashMap<String,MetaData>();
		for (MetaData meta : metaDataList) {
			metaDatas.put(meta.getType(), meta);
		}
	}
	
	/**
	 * The Target element must have been present.
	 */
	public Integer getTargetType() {
		return target.getType();
	}
	
	/**
	 * Unlike getMetaData, an unknown name returns null here.
	 */
	public Section getSection(String name) {
		if (sections == null)
			initSectionMap();
		return sections.get(name);		
	}
	
	public Iterator<Section> getSections() {
		if (sections == null)
			initSectionMap();
		return sections.values().iterator();
	}
	
	/**
	 * When section names repeat, the last one wins.
	 */
	private void initSectionMap() {
		sections = new HashMap<String,Section>();
		for (Section section : sectionList) {
			sections.put(section.getName(), section);
		}
	}
	
	/**
	 * Always returns an iterator over a new list, so removing through it leaves the source
	 * unchanged. The publication, when present, is appended after the arguments. For example, two
	 * arguments plus a publication give three items, with the publication last.
	 */
	public Iterator<Object> getArguments() {
		if (arguments != null) {
			List<Object> args = arguments.getArguments();
			List<Object> results = new ArrayList<Object>(args);
			if (publication != null) {
				results.add(publication);
			}
			return results.iterator();
		}
		else
		{
			List<Object> results = new ArrayList<Object>();
			if (publication != null) {
				results.add(publication);
			}
			return results.iterator();
		}
	}
	
	public String getVersion() {
		return version;
	}



}
