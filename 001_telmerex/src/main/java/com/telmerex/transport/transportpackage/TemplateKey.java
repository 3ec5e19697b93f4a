/*
 * Describes a template as a set of XML attributes that JAXB maps straight onto its fields, and
 * converts such a key into a TemplateMeta storage record. A key can be built empty for
 * unmarshalling, from a bare id, or copied from a Template with a name and dynamic flag given by
 * the caller. Equality and hashing depend on the id alone, so keys that differ only in format,
 * priority, name or title collide in sets and maps.
 */
package com.telmerex.transport.transportpackage;

import com.telmerex.storage.NamespaceConstants;
import com.telmerex.storage.TemplateMeta;
import com.telmerex.util.StringUtils;
import com.telmerex.util.TCMURI;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * With field access, JAXB reads and writes the private fields directly, so the getters and setters
 * play no part in marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TemplateKey extends MetaKey 
{
	@XmlAttribute(name = "Id")
	@XmlJavaTypeAdapter(TCMURIAdapter.class)
	private TCMURI id;

	@XmlAttribute(name = "Format")
	private String type;

	@XmlAttribute(name = "Priority")
	private Integer priority;

	@XmlAttribute(name = "Name")
	private String name;

	@XmlAttribute(name = "IsDynamic")
	private Boolean isDynamic = false;

	@XmlAttribute(name = "Title")
	private String title;

	public TemplateKey()
	{
	}

	public TemplateKey(TCMURI uri)
	{
		this.id = uri;
	}

	/**
	 * Id, format, priority and title come from the template, while the name and dynamic flag come
	 * from the caller.
	 */
	public TemplateKey(Template template, String name,  boolean isDynamic)
	{
		this.id = template.getId();
		this.type = template.getType();
		this.priority = template.getPriority();
		this.title =  template.getTitle();
		this.name = name;
		this.isDynamic = isDynamic;
	}
	
	
	public TCMURI getId()
	{
		return id;
	}

	public Boolean isDynamic()
	{
		return isDynamic;
	}

	public String getType()
	{
		return type;
	}

	public Integer getPriority()
	{
		return priority;
	}

	public String getName()
	{
		return name;
	}

	public String getTitle()
	{
		return title;
	}

	@Override
	public boolean equals(Object other)
	{
		if (other == null)
			return false;

		if (this == other)
			return true;

		if (other instanceof TemplateKey)
		{
			// Only the ids are compared; every other attribute is ignored.
			return (this.getId().equals(((TemplateKey) other).getId()));
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// Built from the id's string form, matching equals, which also looks only at the id.
		return getId().toString().hashCode();
	}

	/**
	 * Returns null for a null key; otherwise fills a new TemplateMeta with the id's item and
	 * publication ids, the fixed namespace, and the key's format and priority.
	 */
	public static TemplateMeta mapTemplateMeta (TemplateKey templateKey)
	{
		if (templateKey != null)
		{
			TemplateMeta templateMeta = new TemplateMeta();
			templateMeta.setItemId (templateKey.getId().getItemId());
			templateMeta.setNamespaceId (NamespaceConstants.TELMEREX_NS);
			templateMeta.setPublicationId(templateKey.getId().getPublicationId());
			templateMeta.setOutputFormat(templateKey.getType());
			templateMeta.setPriority(templateKey.getPriority());
			templateMeta.setItemType(32);
			// A null or empty title falls back to one built from the item id, so item id 45 gives
			// the title template45.
			if (StringUtils.isNotEmpty(templateKey.getTitle()))
			{
				templateMeta.setTitle(templateKey.getTitle());
			}
			else
			{
				templateMeta.setTitle ("template" + templateKey.getId().getItemId());
			}
			return templateMeta;
		}				
		return null;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setPriority(Integer priority)
	{
		this.priority = priority;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDynamic(Boolean dynamic)
	{
		isDynamic = dynamic;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setId(TCMURI id)
	{
		this.id = id;
	}
}
