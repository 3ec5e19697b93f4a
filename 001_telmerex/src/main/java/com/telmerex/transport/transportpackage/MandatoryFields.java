/*
 * Every category accessor builds the name-keyed map first if it does not yet exist, and then works
 * only on that map.
 */
package com.telmerex.transport.transportpackage;

import com.telmerex.util.TCMURI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Represents the mandatory fields child of the component, page and template tag in
 * a transport package index.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MandatoryFields {

	@XmlElement(name = "Schema")
	private SchemaKey schema;
	@XmlElement(name = "OwningPublication")
	private IdHolder owningPublication;
	@XmlElement(name = "Title")
	private String title;
	@XmlElement(name = "VersionInfo")
	private VersionInfo versionInfo;
    /**
     * Filled by JAXB from the Category elements inside the Keywords wrapper. After the map has
     * been built, this list is not read again.
     */
    @XmlElementWrapper(name = "Keywords")
    @XmlElement(name = "Category")
    private List<Category> categoryList = new ArrayList<Category>();
	@XmlTransient
    private Map<String, Category> categories;

	/**
	 * The Schema element must have been present, or schema is null here.
	 */
	public TCMURI getSchemaId() {
		return schema.getId();
	}

	/**
	 * The map is a HashMap, so iteration order is unspecified and need not follow document order.
	 */
	public Iterator<Map.Entry<String, Category>> getCategories() {
		if (categories == null)
			initCategories();
		return categories.entrySet().iterator();
	}

    Iterator<Category> getCategoryValues() {
        if (categories == null)
            initCategories();
        return categories.values().iterator();
    }

    int getCategorySize() {
        if (categories == null)
            initCategories();
        return categories.size();
    }

    /**
     * Adds to the map only, never to categoryList. A category with the same name is replaced here,
     * not merged.
     */
    public void addCategory(Category category) {
        if (categories == null)
	        initCategories();
        categories.put(category.getName(), category);
    }

    public Category getCategory(String name) {
        if (categories == null)
	        initCategories();
        return categories.get(name);
    }

    public boolean containsCategory(String name) {
        if (categories == null)
	        initCategories();
        return categories.containsKey(name);
    }

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}

    /**
     * Duplicate names are folded into the first occurrence. For example, two Category elements
     * named "x" give one map entry: the first object, with the second merged into it. That mutates
     * the first object.
     */
    private void initCategories() {
        categories = new HashMap<String, Category>();
        for (Category category : categoryList) {
            Category oldCategory = categories.get(category.getName());
            if (oldCategory == null)
                categories.put(category.getName(), category);
            else
                oldCategory.merge(category);
        }
    }

	public String getTitle() {
		return title;
	}

	/**
	 * The OwningPublication element must have been present, or owningPublication is null here.
	 */
	public TCMURI getOwningPublicationId() {
		return owningPublication.getId();
	}
}
