/*
 * Acts as the JAXB root of a Pages file: Page entries are kept in a list, and initMetaData indexes
 * them into a map keyed by each page's getKey value.
 */
package com.telmerex.transport.transportpackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Pages")
@XmlAccessorOrder(XmlAccessOrder.UNDEFINED)
@XmlAccessorType(XmlAccessType.FIELD)
public class PageMetaData extends MetaDataFile<PageKey, Page> {

	@XmlElement(name = "Page")
	private List<Page> pages;

    @Override
    protected void initMetaData() {
        // A later page whose key equals an earlier one replaces it in the map, while the list
        // still holds both.
        setMetaData(new HashMap<PageKey, Page>());
        for (Page page : pages) {
            getMetaData().put(page.getKey(), page);
        }
    }

	public void addPage(Page page) {
	    getPages().add(page);
	}

	public List<Page> getPages() {
	    // Created on first use so addPage works before or without unmarshalling.
	    if (pages == null) {
	        pages = new ArrayList<Page>();
	    }
		return pages;
	}

}
