/*
 * A key for a component presentation, built from a component URI and a template URI with an
 * optional priority and name, all read from XML attributes. Equality and hashing both use the
 * toString text, so two keys match when their component, template and priority render the same.
 * The name plays no part in that comparison.
 */
package com.telmerex.transport.transportpackage;

import com.telmerex.util.TCMURI;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
public class ComponentPresentationKey extends MetaKey {
	@XmlAttribute(name = "ComponentId")
	@XmlJavaTypeAdapter(value = TCMURIAdapter.class)
	private TCMURI componentId;
	@XmlAttribute(name = "TemplateId")
	@XmlJavaTypeAdapter(value = TCMURIAdapter.class)
	private TCMURI templateId;
	@XmlAttribute(name = "Priority")
	private Integer priority;
	@XmlAttribute(name = "Name")
	private String name;

	/**
	 * Default constructor, required by the JAXB marshalling/unmarshalling
	 * process.
	 */
	public ComponentPresentationKey() {
	}

	public ComponentPresentationKey(TCMURI componentId, TCMURI templateId) {
		this.componentId = componentId;
		this.templateId = templateId;
	}

	public TCMURI getComponentId() {
		return componentId;
	}

	/**
	 * Builds a new ComponentKey from the component URI on each call. Nothing is cached.
	 */
	public ComponentKey getComponentKey() {
		return new ComponentKey(componentId);
	}

	public TCMURI getTemplateId() {
		return templateId;
	}

	public TemplateKey getTemplateKey() {
		return new TemplateKey(templateId);
	}

	public Integer getPriority() {
		return priority;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		// Both ids must be set, because toString is called on each of them directly. A
		// default-constructed key has neither id set.
		return "[ComponentPresentationKey componentId=" + componentId.toString() + " templateId=" + templateId.toString() + " priority=" + priority + "]";
	}

	/**
	 * Compares the rendered text. That keeps it consistent with hashCode below, so keys that
	 * differ only by name count as duplicates in hash-based collections.
	 */
	public boolean equals(Object o) {
		if (o instanceof ComponentPresentationKey)
			return this.toString().equals(o.toString());
		return false;
	}

	public int hashCode() {
		return toString().hashCode();
	}

}
