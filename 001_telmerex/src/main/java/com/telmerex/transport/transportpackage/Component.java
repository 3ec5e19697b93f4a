/*
 * Holds one component's metadata as read from or written to a Component XML element through JAXB:
 * the Id attribute, an isMultimedia flag, a Mandatory element and a Custom element map onto
 * fields, while the initial publication date and an internal custom meta object stay out of the
 * XML. Most getters hand off to the MandatoryFields object, so it must be set, by setMandatory or
 * by unmarshalling, before they are called. getComponentMetaFacade wraps the same live state as a
 * ComponentMeta view whose values are read from the id, the mandatory fields and the custom
 * metadata at each call.
 */
package com.telmerex.transport.transportpackage;

import com.telmerex.meta.ComponentMeta;
import com.telmerex.meta.CustomMeta;
import com.telmerex.meta.FullItemMeta;
import com.telmerex.storage.NamespaceConstants;
import com.telmerex.util.TCMURI;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.w3c.dom.Document;

@XmlRootElement(name = "Component")
@XmlAccessorType(XmlAccessType.FIELD)
public class Component extends Item {

    @XmlAttribute(name = "Id")
    @XmlJavaTypeAdapter(TCMURIAdapter.class)
    private TCMURI compId;

    /**
     * Excluded from the XML, so after unmarshalling it keeps the time the constructor stored
     * unless setInitialPublicationDate replaces it.
     */
    @XmlTransient
    private Date initialPublicationDate;

    @XmlTransient
    private CustomMeta internalCustomMeta;

    @XmlAttribute(name = "isMultimedia")
    private boolean isMultimedia = false;

    @XmlElement(name = "Mandatory")
    private MandatoryFields mandatory;

    /**
     * Initialized so getCustomMeta has a holder to ask even when no Custom element was read;
     * setCustomMetaData can still replace it with null.
     */
    @XmlElement(name = "Custom")
    private CustomMetaData customMetaData = new CustomMetaData();

    public Component() {
        this.initialPublicationDate = new Date();
    }

    public void setInitialPublicationDate(Date newDate) {
        this.initialPublicationDate = newDate;
    }

    public TCMURI getId() {
        return compId;
    }

    public TCMURI getSchemaId() {
        return mandatory.getSchemaId();
    }

    /**
     * Wraps the current id; while the id is unset the key holds null.
     */
    public ComponentKey getKey() {
        return new ComponentKey(this.compId);
    }

    public Iterator<Map.Entry<String, Category>> getCategories() {
        return mandatory.getCategories();
    }

    public void addCategory(Category category) {
        mandatory.addCategory(category);
    }

    public Category getCategory(String categoryId) {
        return mandatory.getCategory(categoryId);
    }

    public VersionInfo getVersionInfo() {
        return mandatory.getVersionInfo();
    }

    public Document getCustomMeta() {
        return customMetaData.getMetaData();
    }

    /**
     * Stores the document as the raw custom meta inherited from Item, whereas getCustomMeta reads
     * from the Custom element holder, so a value set here is not what getCustomMeta returns.
     */
    public void setCustomMeta(Document customMeta) {
        setRawCustomMeta(customMeta);
    }

    public void setCustomMetaData(final CustomMetaData customMetaData) {
        this.customMetaData = customMetaData;
    }

    public boolean isMultimedia() {
        return isMultimedia;
    }

    public void setMultimedia(boolean multimedia) {
        isMultimedia = multimedia;
    }

    /**
     * Throws NullPointerException while the id or the mandatory fields are still unset.
     */
    public String toString() {
        return "[Component id=" + this.compId.toString() +
                " title=" + this.mandatory.getTitle() +
                " schema=" + this.getSchemaId() + ']';
    }

    public boolean containsCategory(String fullCategoryId) {
        return mandatory.containsCategory(fullCategoryId);
    }

    public ComponentMeta getComponentMetaFacade() {
        return new ComponentMetaFacade();
    }

    public void setMandatory(MandatoryFields mandatory) {
        this.mandatory = mandatory;
    }

    public void setId(TCMURI id) {
        this.compId = id;
    }

    public MandatoryFields getMandatory() {
        return mandatory;
    }

    public void setCategories(List<Category> categories) {
        mandatory.setCategoryList(categories);
    }

    /**
     * A non-static inner class, so every getter reads the enclosing component's fields at call
     * time and later changes to the component show through an existing facade.
     */
    private class ComponentMetaFacade implements ComponentMeta, FullItemMeta {
        public com.telmerex.meta.Category[] getCategories() {
            // The array is sized from getCategorySize and filled from getCategoryValues, so the
            // two must agree: fewer values leave trailing nulls, more would run past the end of
            // the array.
            final com.telmerex.meta.Category[] result = new com.telmerex.meta.Category[mandatory.getCategorySize()];
            final Iterator<Category> iterator = mandatory.getCategoryValues();
            int index = 0;
            while (iterator.hasNext()) {
                final Category category = iterator.next();
                result[index++] = category.getCategory();
            }
            return result;
        }

        public Date getCreationDate() {
            return mandatory.getVersionInfo().getCreationDate();
        }

        public int getNamespaceId() {
            return NamespaceConstants.TELMEREX_NS;
        }

        public int getId() {
            return compId.getItemId();
        }

        public int getType() {
            return compId.getItemType();
        }

        public Date getInitialPublicationDate() {
            return initialPublicationDate;
        }

        /**
         * Returns a new timestamp for the moment of the call rather than a stored value.
         */
        public Date getLastPublicationDate() {
            return new Date();
        }

        /**
         * The version number maps to the major version and the revision to the minor version.
         */
        public int getMajorVersion() {
            return mandatory.getVersionInfo().getVersion();
        }

        public int getMinorVersion() {
            return mandatory.getVersionInfo().getRevision();
        }

        public Date getModificationDate() {
            return mandatory.getVersionInfo().getVersionDate();
        }

        public String getAuthor() {
            return mandatory.getVersionInfo().getAuthor();
        }

        public int getOwningPublicationId() {
            return mandatory.getOwningPublicationId().getItemId();
        }

        public int getPublicationId() {
            return compId.getPublicationId();
        }

        public int getSchemaId() {
            return mandatory.getSchemaId().getItemId();
        }

        public String getTitle() {
            return mandatory.getTitle();
        }

        /**
         * Returns internalCustomMeta, which in this code only setInternalCustomMeta assigns;
         * getCustomMetaAsDocument returns the Custom element's DOM instead.
         */
        public CustomMeta getCustomMeta() {
            return internalCustomMeta;
        }

        public void setInternalCustomMeta(CustomMeta customMeta) {
            internalCustomMeta = customMeta;
        }

        public Document getCustomMetaAsDocument() {
            return customMetaData.getMetaData();
        }

        /**
         * Component.this reaches the protected getters inherited from Item, which the facade
         * cannot call on itself.
         */
        public Document getCustomMetaSchema() {
            return Component.this.getSchema();
        }

        public HashMap getCustomMetaTypeMap() {
            return Component.this.getTypeMap();
        }

        public boolean isMultimedia() {
            return isMultimedia;
        }
    }
}
