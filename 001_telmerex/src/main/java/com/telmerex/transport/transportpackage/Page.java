/*
 * Holds one page's entry from an XML transport package, bound to XML through JAXB, and exposes it
 * to storage code through the PageMeta/FullItemMeta facade returned by getPageMetaFacade. Some
 * values are built lazily and cached in @XmlTransient fields: the charset name from the code page,
 * a name-keyed category map merged from the Keywords list, and a string form of the unknown
 * elements gathered under @XmlAnyElement. The facade keeps no state of its own; its getters and
 * setters read and write the enclosing Page's fields directly, so changes made through either side
 * are seen by both.
 */
package com.telmerex.transport.transportpackage;

import com.telmerex.broker.StorageException;
import com.telmerex.meta.CustomMeta;
import com.telmerex.meta.FullItemMeta;
import com.telmerex.meta.PageMeta;
import com.telmerex.storage.NamespaceConstants;
import com.telmerex.util.CodepageMapUtil;
import com.telmerex.util.TCMURI;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * FIELD access makes JAXB bind the fields themselves, not the getters, so the slash conversion in
 * getPath and getURLPath never reaches marshalled output.
 */
@XmlRootElement(name = "Page")
@XmlAccessorType(XmlAccessType.FIELD)
public class Page extends Item {

    private static final Logger LOG = LoggerFactory.getLogger(Page.class);

    /**
     * Converted to and from TCMURI by TCMURIAdapter; getKey and the facade's id, type and
     * publication id all derive from this one value.
     */
    @XmlAttribute(name = "Id")
    @XmlJavaTypeAdapter(TCMURIAdapter.class)
    private TCMURI id;
    @XmlElement(name = "Title")
    private String title;
    @XmlElement(name = "Path")
    private String path;
    @XmlElement(name = "URL")
    private String urlPath;
    @XmlElement(name = "OwningPublication")
    private IdHolder owningPublication;
    @XmlElement(name = "StructureGroup")
    private IdHolder structureGroup;
    @XmlElement(name = "Template")
    private TemplateKey template;
    @XmlElement(name = "VersionInfo")
    private VersionInfo versionInfo;
    @XmlElement(name = "CodePage")
    private String codePage;
    /**
     * Raw Category entries in document order; several may share a name, which initCategories
     * merges.
     */
    @XmlElementWrapper(name = "Keywords")
    @XmlElement(name = "Category")
    private List<Category> categoryList = new ArrayList<Category>();
    @XmlElementWrapper(name = "ComponentPresentations")
    @XmlElement(name = "ComponentPresentation")
    private List<ComponentPresentationKey> components = new ArrayList<ComponentPresentationKey>();
    @XmlElementWrapper(name = "Binaries")
    @XmlElement(name = "Binary")
    private List<BinaryKey> binaries = new ArrayList<BinaryKey>();

    @XmlElement(name = "Custom")
    private CustomMetaData customMetaData = new CustomMetaData();

    /**
     * JAXB puts any child element not matched by another mapping here as a DOM element;
     * getRenderAddedMetaData turns the list into one string.
     */
    @XmlAnyElement
    private List<Object> renderAddedMetaData = new ArrayList<Object>();
    @XmlTransient
    private String renderAddedMetaDataString;
    
    /**
     * Filled on the first getCharsetName from codePage, or set directly; stays null while no code
     * page is known.
     */
    @XmlTransient
    private String charsetName;

    @XmlElement(name = "Schema")
    private IdHolder schemaId;

    @XmlTransient
    private CustomMeta internalCustomMeta;

    /**
     * Defaults to the time this object was created unless setInitialPublicationDate replaces it;
     * never read from or written to XML.
     */
    @XmlTransient
    private Date initialPublicationDate = new Date();
    @XmlTransient
    private Map<String, Category> categories;

    /**
     * Builds a new PageKey around the current id on each call, so the key follows later setId
     * calls; PageMetaData uses it as the map key.
     */
    public PageKey getKey() {
        return new PageKey(this.id);
    }

    public TCMURI getId() {
        return this.id;
    }

    public TCMURI getSchemaId() {
        if (schemaId != null) {
            return schemaId.getId();
        } else {
            return null;
        }
    }

    /**
     * With no code page, initCharsetName only logs, so this returns null and every later call logs
     * again.
     */
    public String getCharsetName() {
        if (this.charsetName == null) {
            initCharsetName();
        }
        return this.charsetName;
    }

    private void initCharsetName() {
        if (codePage == null) {
            LOG.error("No codepage defined for page, will use default platform encoding");
        } else {
            this.charsetName = CodepageMapUtil.get(codePage);
        }
    }

    public PageMeta getPageMetaFacade() {
        return new PageMetaFacade();
    }

    public Iterator<ComponentPresentationKey> getComponentPresentationKeys() {
        return components.iterator();
    }

    public Iterator<BinaryKey> getBinaryKeys() {
        return binaries.iterator();
    }

    /**
     * Entries come out in HashMap order, not document order, with each category name once.
     */
    public Iterator<Map.Entry<String, Category>> getCategories() {
        if (this.categories == null) {
            initCategories();
        }
        return this.categories.entrySet().iterator();
    }

    public boolean containsCategory(String name) {
        if (this.categories == null) {
            initCategories();
        }
        return this.categories.containsKey(name);
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    /**
     * Converts separators on every read, e.g. a stored "pages\news\index.html" comes back as
     * "pages/news/index.html"; the field itself keeps its backslashes.
     */
    public String getPath() {
        if (this.path != null) {
            return this.path.replace('\\', '/');
        } else {
            return this.path;
        }
    }

    public String getURLPath() {
        if (this.urlPath != null) {
            return this.urlPath.replace('\\', '/');
        } else {
            return this.urlPath;
        }
    }

    public TCMURI getOwningPublication() {
        return this.owningPublication.getId();
    }

    public TCMURI getStructureGroup() {
        return this.structureGroup.getId();
    }

    @Override
    public String toString() {
        return "[Page id=" + id + " Title=" + title + "]";
    }

    public void setInitialPublicationDate(final Date newDate) {
        this.initialPublicationDate = newDate;
    }

    /**
     * The first Category seen for a name is stored, and each later one with that name is merged
     * into it, so that first object is changed in place; two entries named "Topics" leave one map
     * entry, the first object after merging the second.
     */
    private void initCategories() {
        this.categories = new HashMap<String, Category>();
        Category oldCategory;
        for (Category category : categoryList) {
            oldCategory = this.categories.get(category.getName());
            if (oldCategory == null) {
                this.categories.put(category.getName(), category);
            } else {
                oldCategory.merge(category);
            }
        }
    }

    /**
     * Being an inner class, each facade is tied to the Page that created it and reads that page's
     * fields live rather than copying them.
     */
    private class PageMetaFacade implements PageMeta, FullItemMeta {

        @Override
        public int getNamespaceId() {
            return NamespaceConstants.TELMEREX_NS;
        }

        @Override
        public int getId() {
            // Item id part of the page's own TCMURI; getType and getPublicationId take other parts
            // of the same id.
            return Page.this.getId().getItemId();
        }

        @Override
        public int getType() {
            return Page.this.getId().getItemType();
        }

        @Override
        public int getTemplateId() {
            return Page.this.template.getId().getItemId();
        }

        @Override
        public void setTemplateId(int newTemplateId) {
        }

        @Override
        public String getTitle() {
            return Page.this.title;
        }

        /**
         * Writes straight into the page's path field, so Page.getPath sees the new value as well.
         */
        @Override
        public void setPath(String newPath) {
            Page.this.path = newPath;
        }

        @Override
        public String getPath() {
            if (Page.this.path != null) {
                // replaceAll takes a regex; the pattern text is two backslashes, which matches one
                // literal backslash, so the result equals Page.getPath.
                return Page.this.path.replaceAll("\\\\", "/");	
            }
            else return Page.this.path;
        }

        /**
         * Falls back to the converted page path when no URL was given, e.g. urlPath null and path
         * "a\b.html" gives "a/b.html".
         */
        @Override
        public String getURLPath() {
            if (Page.this.urlPath == null) {
                return getPath();
            } else {
                return Page.this.getURLPath();
            }
        }

        @Override
        public int getPublicationId() {
            return Page.this.getId().getPublicationId();
        }

        @Override
        public int getOwningPublicationId() {
            // Taken from the OwningPublication element, which can differ from the publication part
            // of the page's own id.
            return Page.this.owningPublication.getId().getItemId();
        }

        @Override
        public String getStructureGroup() {
            if (Page.this.structureGroup != null) {
                return Page.this.structureGroup.getId().toString();
            } else {
                return null;
            }
        }

        /**
         * Dates and version numbers all come from versionInfo: version date as modification date,
         * version as major, revision as minor.
         */
        @Override
        public Date getModificationDate() {
            return Page.this.versionInfo.getVersionDate();
        }

        @Override
        public Date getCreationDate() {
            return Page.this.versionInfo.getCreationDate();
        }

        @Override
        public int getMajorVersion() {
            return Page.this.versionInfo.getVersion();
        }

        @Override
        public int getMinorVersion() {
            return Page.this.versionInfo.getRevision();
        }

        @Override
        public Date getInitialPublicationDate() {
            return Page.this.initialPublicationDate;
        }

        @Override
        public Date getLastPublicationDate() {
            return new Date();
        }

        @Override
        public List getComponentPresentationMetas() throws StorageException {
            throw new UnsupportedOperationException();
        }

        @Override
        public CustomMeta getCustomMeta() {
            return Page.this.internalCustomMeta;
        }

        /**
         * Stores the object on the page, so getCustomMeta on any facade of this page returns it
         * afterwards.
         */
        @Override
        public void setInternalCustomMeta(CustomMeta customMeta) {
            Page.this.internalCustomMeta = customMeta;
        }

        @Override
        public Document getCustomMetaAsDocument() {
            // Returns the DOM from the Custom element's holder, not the object stored by
            // setInternalCustomMeta.
            return Page.this.customMetaData.getMetaData();
        }

        @Override
        public Document getCustomMetaSchema() {
            return Page.this.getSchema();
        }

        @Override
        public HashMap getCustomMetaTypeMap() {
            return Page.this.getTypeMap();
        }

        public String getCharsetName() {
            return Page.this.getCharsetName();
        }

        @Override
        public com.telmerex.meta.Category[] getCategories() {
            // Builds the map first if needed, then fills an array sized to it, so a name shared by
            // several entries yields one merged category, in HashMap order.
            if (Page.this.categories == null) {
                Page.this.initCategories();
            }
            com.telmerex.meta.Category[] result = new com.telmerex.meta.Category[Page.this.categories.size()];
            int index = 0;
            for (Iterator<Category> iterator = Page.this.categories.values().iterator(); iterator.hasNext();) {
                Category category = iterator.next();
                result[index++] = category.getCategory();
            }
            return result;
        }
    }

    public void setId(TCMURI id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public void setOwningPublication(IdHolder owningPublication) {
        this.owningPublication = owningPublication;
    }

    public void setStructureGroup(IdHolder structureGroup) {
        this.structureGroup = structureGroup;
    }

    public void setTemplate(TemplateKey template) {
        this.template = template;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void setSchemaId(IdHolder schemaId) {
        this.schemaId = schemaId;
    }

    public void setCustomMetaData(CustomMetaData customMetaData) {
        this.customMetaData = customMetaData;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    public void addComponentPresentation(ComponentPresentationKey componentPresentationKey) {
        // A linear equals check keeps each key in the list once.
        if (!components.contains(componentPresentationKey)) {
            this.components.add(componentPresentationKey);
        }
    }

    public void addBinary(BinaryKey binaryKey) {
        if (!binaries.contains(binaryKey)) {
            this.binaries.add(binaryKey);
        }
    }

    public String getRenderAddedMetaData() {
        // Builds and caches "<extensionData>", then each collected element turned into text by
        // GenericTransportItem.nodeToString in list order, then "</extensionData>". Every entry
        // must be a DOM Node for the cast to succeed; with no elements it returns null and caches
        // nothing.
        if (renderAddedMetaDataString == null && renderAddedMetaData != null && !renderAddedMetaData.isEmpty()) {
            renderAddedMetaDataString = "<extensionData>";
            for (final Object renderData : renderAddedMetaData) {
                renderAddedMetaDataString = renderAddedMetaDataString + GenericTransportItem.nodeToString((Node) renderData);
            }
            renderAddedMetaDataString = renderAddedMetaDataString + "</extensionData>";
        }
        return renderAddedMetaDataString;
    }

    public void setRenderAddedMetaData(List<Object> renderAddedMetaData) {
        this.renderAddedMetaData = renderAddedMetaData;
        // Clears the cached string so the next getRenderAddedMetaData rebuilds it from the new
        // list.
        this.renderAddedMetaDataString = null;
    }

    public void setCodePage(String codePage) {
        this.codePage = codePage;
    }

    public void setCharsetName(final String charsetName) {
        this.charsetName = charsetName;
    }
}
