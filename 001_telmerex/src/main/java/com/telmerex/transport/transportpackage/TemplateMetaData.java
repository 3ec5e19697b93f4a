/*
 * Acts as the JAXB root of a Templates file: Template entries are kept in a list and indexed by
 * initMetaData into a map keyed by each template's getKey value.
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

@XmlRootElement(name = "Templates")
@XmlAccessorOrder(XmlAccessOrder.UNDEFINED)
@XmlAccessorType(XmlAccessType.FIELD)
public class TemplateMetaData extends MetaDataFile<TemplateKey, Template> {

	@XmlElement(name = "Template")
	private List<Template> templates;

    @Override
    protected void initMetaData() {
        setMetaData(new HashMap<TemplateKey, Template>());
        for (Template template : templates) {
            // Equal keys leave the last template in the map, while the list still holds all of
            // them.
            getMetaData().put(template.getKey(), template);
        }
    }

	public void addTemplate(Template template) {
	    getTemplates().add(template);
	}

	public List<Template> getTemplates() {
	    // Lazy creation lets addTemplate run before unmarshalling has filled the list.
	    if (templates == null) {
	        templates = new ArrayList<Template>();
	    }
		return templates;
	}
}
