/*
 * Identifies a binary by its id, variant id and structure group, for use as a map key and in
 * equality checks. JAXB fills it from attributes through the no-argument constructor, while code
 * builds it through the three-argument constructor, which normalizes the two strings. The name
 * attribute is carried along but plays no part in equals or hashCode.
 */
package com.telmerex.transport.transportpackage;

import com.telmerex.util.StringUtils;
import com.telmerex.util.TCMURI;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Binary key meta data as defined in the transport package.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BinaryKey extends MetaKey
{
    @XmlAttribute(name = "Id")
    @XmlJavaTypeAdapter(TCMURIAdapter.class)
    private TCMURI uri;

    @XmlAttribute(name = "Name")
    private String name;

    @XmlAttribute(name = "VariantId")
    private String variantId = "";
    
    @XmlAttribute(name = "StructureGroup")
    private String structureGroupId = "";

    /**
     * Hash combination factor; for example, an id hashing to h with both strings empty gives 29 *
     * (29 * h + 0) + 0 = 841h.
     */
    private static final int MULTIPLIER = 29;

    public BinaryKey()
    {
    }

    public BinaryKey(TCMURI uri, String variantId, String structureGroupId)
    {
        this.uri = uri;
        // Only this constructor normalizes the strings; the setters and JAXB store them as given.
        this.variantId =  StringUtils.normalizeString(variantId);
        this.structureGroupId = StringUtils.normalizeString(structureGroupId);
    }

    public TCMURI getId()
    {
        return uri;
    }

    public String getName()
    {
        return name;
    }

    public String getVariantId()
    {
        return variantId;
    }
    
    public String getStructureGroupId()
    {
        return structureGroupId;
    }

    @Override
    public String toString()
    {
        return "[BinaryKey id='" + uri.toString() + "' variantId='" + variantId + "' structuregroupId='" + structureGroupId + "']";
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (!(o instanceof BinaryKey))
        {
            return false;
        }

        BinaryKey binaryKey = (BinaryKey) o;

        // The id must be non-null on this key, since it is dereferenced; the two strings compare
        // null-safely, so two null variant ids match.
        if (!uri.equals(binaryKey.uri))
        {
            return false;
        }

        if (variantId != null && !variantId.equals(binaryKey.variantId))
        {
            return false;
        }
        else if (variantId == null && binaryKey.variantId != null)
        {
            return false;
        }

        if (structureGroupId != null && !structureGroupId.equals(binaryKey.structureGroupId))
        {
        	return false;
        }
        else if (structureGroupId == null && binaryKey.structureGroupId != null)
        {
        	return false;
        }
        
        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses the same three fields as equals, so equal keys hash alike; the id must be non-null
        // here too.
        int result = uri.hashCode();
        result = MULTIPLIER * result + (variantId != null ? variantId.hashCode() : 0);
        result = MULTIPLIER * result + (structureGroupId != null ? structureGroupId.hashCode() : 0);
        return result;
    }

	public void setUri(TCMURI uri) {
		this.uri = uri;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVariantId(String variantId) {
		this.variantId = variantId;
	}
	
	public void setStructureGroupId(String structureGroupId) {
		this.structureGroupId = structureGroupId;
	}
     
}
