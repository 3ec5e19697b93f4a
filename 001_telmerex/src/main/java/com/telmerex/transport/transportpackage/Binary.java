/*
 * Holds one binary's metadata as read from a transport package through JAXB: id, variant and
 * structure group as attributes, and path, URL, type and description as elements. getKey derives
 * the BinaryKey used to look the binary up, and getBinaryMetaFacade exposes the same fields
 * through the BinaryMeta interface without copying them. Path values come back with backslashes
 * turned into forward slashes. Custom meta is attached separately because it is not part of the
 * XML.
 */
package com.telmerex.transport.transportpackage;

import com.telmerex.meta.BinaryMeta;
import com.telmerex.meta.ComponentMeta;
import com.telmerex.meta.CustomMeta;
import com.telmerex.storage.NamespaceConstants;
import com.telmerex.util.TCDURI;
import com.telmerex.util.TCMURI;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Binary meta data as defined in the transport package.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Binary
{

    @XmlAttribute(name = "Id")
    @XmlJavaTypeAdapter(TCMURIAdapter.class)
    private TCMURI id;

    /**
     * Defaults to the empty string when the attribute is absent, as does structureGroupId.
     */
    @XmlAttribute(name = "VariantId")
    private String variantId = "";

    @XmlAttribute(name = "StructureGroup")
    private String structureGroupId = "";

    @XmlElement(name = "Path")
    private String path;
    
    @XmlElement(name = "URL")
    private String urlPath;

    @XmlElement(name = "Type")
    private String type;

    @XmlElement(name = "Description")
    private String description;

    /**
     * Not in the XML; it stays null until setCustomMeta is called, and the facade returns this
     * same object.
     */
    @XmlTransient
    private CustomMeta customMeta;

    /**
     * Builds a new key on each call, passing variant and structure group through the key
     * constructor's normalization.
     */
    public BinaryKey getKey()
    {
        return new BinaryKey(id, variantId, structureGroupId);
    }

    public String getType()
    {
        return type;
    }

    public TCMURI getId()
    {
        return id;
    }

    /**
     * Backslashes become slashes, e.g. img\logo.png returns img/logo.png; null stays null.
     */
    public String getPath()
    {
        if (path != null)
        {
            return path.replace('\\', '/');
        }

        return path;
    }

    public String getURLPath() {
        // Without a URL element the normalized path is used; an explicit URL is returned
        // unchanged, backslashes included.
        if (urlPath == null) 
        {
            return this.getPath();
        }
        return urlPath;
    }
    
	public String getVariantId()
    {
        return variantId;
    }

    public String getStructureGroupId()
    {
        return structureGroupId;
    }

    public String getDescription()
    {
        return description;
    }

    @Override
    public String toString()
    {
        // Prints the raw path, before slash normalization.
        return "[Binary id=" + id + " variantId=" + variantId + " sg=" + structureGroupId + " path=" + path + "]";
    }

    public CustomMeta getCustomMeta()
    {
        return customMeta;
    }

    public void setCustomMeta(CustomMeta customMeta)
    {
        this.customMeta = customMeta;
    }

    public BinaryMeta getBinaryMetaFacade()
    {
        return new BinaryMetaFacade();
    }

    /**
     * Reads the enclosing Binary's fields on every call, so setters applied after the facade is
     * created show through.
     */
    private class BinaryMetaFacade implements BinaryMeta
    {

        /**
         * Never changed, so isComponent always answers true.
         */
        private boolean isComponent = true;

        BinaryMetaFacade()
        {
        }

        @Override
        public String getDescription()
        {
            return Binary.this.description;
        }

        @Override
        public long  getId()
        {
            // Needs a non-null id, as do getPublicationId and getURI.
            return Binary.this.id.getItemId();
        }

        @Override
        public String getPath()
        {
            if (Binary.this.path != null)
            {
                return Binary.this.path.replace('\\', '/');
            }

            return Binary.this.path;
        }

        @Override
        public String getURLPath() {
            if (Binary.this.urlPath == null) 
            {
                return this.getPath();
            }
            return Binary.this.urlPath;
        }
        
        @Override
        public int getPublicationId()
        {
            return Binary.this.id.getPublicationId();
        }

        @Override
        public int getNamespaceId()
        {
            // Always NamespaceConstants.TELMEREX_NS, whatever the binary's id.
            return NamespaceConstants.TELMEREX_NS;
        }

        @Override
        public String getVariantId()
        {
            return Binary.this.variantId;
        }
        
        @Override
        public String getStructureGroupId() {
        	return Binary.this.structureGroupId;
        }

        @Override
        public String getType()
        {
            return Binary.this.type;
        }

        @Override
        public TCDURI getURI()
        {
            // Combines the id's publication and item ids with a fixed numeric value and the
            // variant id.
            return new TCDURI(Binary.this.id.getPublicationId(), 481036337168L, Binary.this.id.getItemId(), Binary.this.variantId);
        }

        @Override
        public boolean isComponent()
        {
            return this.isComponent;
        }

        @Override
        public ComponentMeta getMultimediaMeta()
        {
            // Callers of the facade must not ask for multimedia meta; it always throws.
            throw new UnsupportedOperationException("Getting multimedia meta is not supported from transport package facade");
        }

        @Override
        public CustomMeta getCustomMeta()
        {
            return Binary.this.customMeta;
        }
    }

	public void setId(TCMURI id) {
		this.id = id;
	}

	public void setVariantId(String variantId) {
		this.variantId = variantId;
	}

	public void setStructureGroupId(String structureGroupId) {
		this.structureGroupId = structureGroupId;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}
    
    

}
