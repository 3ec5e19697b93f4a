/*
 * Maps an item's core metadata to a row of ITEMS, keyed by publication id and item id, and owns
 * two child lists: its custom metadata values and its related keywords. The item constructor
 * copies fields from an Item and then builds both lists. setCustomMeta turns each name-value pair
 * into CustomMetaValue rows, and setRelatedKeywords turns each category keyword into a
 * RelatedKeyword. Both builders copy this item's ids into every child when they run, so the ids
 * must be set before they are called. Saving the item cascades to both lists, and getObjectSize
 * estimates memory from the fields and the custom values.
 */
package com.telmerex.storage;

import com.telmerex.meta.Category;
import com.telmerex.meta.CustomMeta;
import com.telmerex.meta.Item;
import com.telmerex.meta.NameValuePair;
import com.telmerex.util.ObjectSize;
import com.telmerex.util.TCMURI;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An entity representing basic meta data info for an item
 *
 * DB Table: ITEMS
 */
@Entity
@Inheritance(strategy=InheritanceType.JOINED)
@IdClass(ItemMetaPK.class)
@Table(name = "ITEMS")
public class ItemMeta extends BaseEntity {

    /**
     * Used only to warn when keyword URIs fail to parse in setRelatedKeywords.
     */
    private Logger log = LoggerFactory.getLogger(ItemMeta.class);

    private int itemId;
    private int publicationId;
    /**
     * The versions and the owning publication are boxed Integers, so their nullable columns can
     * hold null. The default constructor starts them at 0.
     */
    private Integer majorVersion;
    private Integer minorVersion;
    private Integer owningPublication;
    private int itemType;
    private String itemSelector;
    private String title;
    private Date creationDate;
    private Date initialPublishDate;
    private Date lastPublishDate;
    private String trustee;
    private Date modificationDate;
    private List<CustomMetaValue> customMetaValues;
    private List<RelatedKeyword> relatedKeywords;

    /**
     * Starts with empty child lists and every date set to the current time, so a bare instance has
     * no null dates or lists. Each date comes from its own Calendar call, so the four values can
     * differ slightly.
     */
    public ItemMeta() {
        customMetaValues = new ArrayList<CustomMetaValue>();
        relatedKeywords = new ArrayList<RelatedKeyword>();
        
        majorVersion = 0;
        minorVersion = 0;
        owningPublication = 0;
        creationDate = Calendar.getInstance().getTime();
        initialPublishDate = Calendar.getInstance().getTime();
        lastPublishDate = Calendar.getInstance().getTime();
        modificationDate = Calendar.getInstance().getTime();
    }
    
    public ItemMeta(Item item, CustomMeta customMeta, int itemType)
    {
        // Runs the defaults first, so any field not copied below keeps its default value; trustee
        // and itemSelector are left null.
        this();
        this.itemId = item.getId();
        this.publicationId = item.getPublicationId();
        this.majorVersion = item.getMajorVersion();
        this.minorVersion = item.getMinorVersion();
        this.owningPublication = item.getOwningPublicationId();
        this.title = item.getTitle();
        this.creationDate = item.getCreationDate();
        this.initialPublishDate = item.getInitialPublicationDate();
        this.lastPublishDate = item.getLastPublicationDate();
        this.modificationDate = item.getModificationDate();
        // All ids and the type are set before the builders below run, because setCustomMeta copies
        // itemId, publicationId and itemType into each value, and setRelatedKeywords copies the
        // ids.
        this.itemType = itemType;
        
        // Without custom metadata or categories, the matching list stays the empty one created by
        // the default constructor.
        if (customMeta != null)
        {
            setCustomMeta(customMeta);
        }  
        
        if (item.getCategories() != null)
        {
            setRelatedKeywords(item.getCategories());
        }
    }

    /**
     * Replaces the list rather than merging into it, so values from an earlier call are dropped
     * from this object.
     */
    public void setCustomMeta(CustomMeta customMeta)
    {
        // Clear existing list, if any 
        customMetaValues = new ArrayList<CustomMetaValue>();

        // Now add new values
        final Map<String, NameValuePair> nameValuePairs = customMeta.getNameValues();

        Iterator it = nameValuePairs.entrySet().iterator();

        while(it.hasNext()){
            Map.Entry entry = (Map.Entry<String, NameValuePair>)it.next();
            NameValuePair valueSet = (NameValuePair) entry.getValue();

            // A name may carry several values, and each value becomes its own row under the same
            // key name. For example, a pair named tags with two string values yields two
            // CustomMetaValue rows of keyType 1.
            for(Object value : valueSet.getMultipleValues())
            {
                // Create ORM Entry
                CustomMetaValue metaValue = null;

                // The pair's declared type picks both the constructor and the cast, so a value
                // whose runtime class does not match that type throws ClassCastException. Any type
                // other than DATE or FLOAT is stored as a string.
                switch(valueSet.getMetadataType()) {
                    case DATE:
                        metaValue = new CustomMetaValue((Date) value);
                        break;
                    case FLOAT:
                        metaValue = new CustomMetaValue((Float) value);
                        break;
                    default:
                       metaValue = new CustomMetaValue((String) value);
                       break;
                }
                
                // The values point back to this item only through these copied ids; relatedItem is
                // not set. Because the join columns in CustomMetaValue are read-only, these ids
                // are what gets stored.
                metaValue.setItemId(itemId);
                metaValue.setItemType(this.itemType);
                metaValue.setPublicationId(this.publicationId);
                metaValue.setKeyName(valueSet.getName());

                customMetaValues.add(metaValue);
            }
        }
    }
    
    /**
     * Returns the PK for this Entity object
     *
     * @return Primary key for this Entity object
     */
	@Override
	@Transient
	public Object getPK()
	{
		// Builds a fresh key from the current ids on each call. Equal ids give keys that are equal
		// by value but are not the same object.
		return new ItemMetaPK(this.publicationId, this.itemId);
	}
    
    @Id
    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    @Id
    public int getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(int publicationId) {
        this.publicationId = publicationId;
    }

    @Column(nullable = true, name = "MAJOR_VERSION")
    public Integer getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(Integer majorVersion) {
        this.majorVersion = majorVersion;
    }

    @Column(nullable = true, name = "MINOR_VERSION")
    public Integer getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(Integer minorVersion) {
        this.minorVersion = minorVersion;
    }

    @Column(nullable = true, name = "OWNING_PUBLICATION_ID")
    public Integer getOwningPublication() {
        return owningPublication;
    }

    public void setOwningPublication(Integer owningPublication) {
        this.owningPublication = owningPublication;
    }

    @Column(name = "ITEM_TYPE")
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Column(name = "TITLE")
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Column(nullable = true, name = "CREATION_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    @Column(nullable = true, name="INITIAL_PUBLICATION_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getInitialPublishDate() {
        return initialPublishDate;
    }

    public void setInitialPublishDate(Date initialPublishDate) {
        this.initialPublishDate = initialPublishDate;
    }

    @Column(nullable = true, name="LAST_PUBLISHED_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getLastPublishDate() {
        return lastPublishDate;
    }

    public void setLastPublishDate(Date lastPublishDate) {
        this.lastPublishDate = lastPublishDate;
    }

    @Column(name = "TRUSTEE")
    public String getTrustee() {
        return trustee;
    }

    public void setTrustee(String trustee) {
        this.trustee = trustee;
    }

    @Column(name = "ITEM_SELECTOR")
    public String getItemSelector() {
        return itemSelector;
    }

    public void setItemSelector(String itemSelector) {
        this.itemSelector = itemSelector;
    }
    
    @Column(nullable = true, name = "MODIFICATION_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    /**
     * Loaded eagerly with a join whenever the item is loaded. cascade=ALL passes every entity
     * operation on the item on to the values, and mappedBy names the relatedItem property of
     * CustomMetaValue.
     */
    @OneToMany(mappedBy = "relatedItem", cascade=CascadeType.ALL, fetch=FetchType.EAGER)
    @Fetch(FetchMode.JOIN)
    public List<CustomMetaValue> getCustomMetaValues() {
        return customMetaValues;
    }

    public void setCustomMetaValues(List<CustomMetaValue> customMetaValues) {
        this.customMetaValues = customMetaValues;
    }

    /**
     * Loaded lazily with a separate select and ordered by category name, then keyword name.
     * Operations on the item cascade to these rows as well.
     */
    @OneToMany(mappedBy = "relatedItem", cascade=CascadeType.ALL, fetch=FetchType.LAZY)
    @Fetch(FetchMode.SELECT)
    @OrderBy("categoryName ASC, keywordName ASC")
    public List<RelatedKeyword> getRelatedKeywords() {
        return relatedKeywords;
    }

    public void setRelatedKeywords(List<RelatedKeyword> relatedKeywords) {
        this.relatedKeywords = relatedKeywords;
    }
    
    /**
     * Rebuilds the keyword list from the categories, one RelatedKeyword per keyword of each
     * category, and discards any earlier list.
     */
    public void setRelatedKeywords(Category[] categories) {
        this.relatedKeywords = new ArrayList<RelatedKeyword>();
        
        for (Category category:categories) {
            for (com.telmerex.taxonomies.Keyword keyword:category.getKeywordList()) {
                RelatedKeyword relatedKeyword = new RelatedKeyword();
                
                // These -1 values stay in place when parsing fails, so a keyword with unparseable
                // URIs is still stored, with ids of -1.
                int keywordId = -1;
                int taxonomyId = -1;
                TCMURI keywordURI = new TCMURI(-1, -1, -1, -1);
                try {
                    // If this parse succeeds but the taxonomy URI fails, keywordId stays -1, while
                    // the facet type set below still comes from the parsed keyword URI.
                    keywordURI = new TCMURI(keyword.getKeywordURI());
                    TCMURI taxonomyURI = new TCMURI(keyword.getTaxonomyURI());
                    keywordId = keywordURI.getItemId();
                    taxonomyId = taxonomyURI.getItemId();
                } catch (ParseException e) {
                    log.warn("Unable to parse the URI's for related keyword, assuming legacy keyword relations");
                }
                
                relatedKeyword.setKeywordId(keywordId);
                relatedKeyword.setTaxonomyId(taxonomyId);
                relatedKeyword.setCategoryName(category.getName());
                relatedKeyword.setKeywordName(keyword.getKeywordName());
                // Uses the current ids of this item, so they must be set before this method is
                // called, as the item constructor does.
                relatedKeyword.setPublicationId(this.getPublicationId());
                relatedKeyword.setItemId(this.getItemId());
                relatedKeyword.setTaxFacetType(keywordURI.getItemType());
                
                relatedKeywords.add(relatedKeyword);
            }
        }
    }

    @Override
    public String toString() {
        // Lists every scalar field and the custom values, the latter through each value's own
        // toString. relatedKeywords is not included.
        return String.format("ItemMeta{itemId=%d, publicationId=%d, majorVersion=%d, minorVersion=%d, " +
                "owningPublication=%d, itemType=%d, itemSelector='%s', title='%s', creationDate='%s', " +
                "initialPublishDate='%s', lastPublishDate='%s', trustee='%s', modificationDate='%s', customMetaValues='%s'", itemId, publicationId, 
                majorVersion, minorVersion, owningPublication, itemType, itemSelector, title, creationDate, 
                initialPublishDate, lastPublishDate, trustee, modificationDate, customMetaValues);
    }
    
    /**
     * Returns an estimated size of the Entity object in bytes. Based on field sizes and adding 
     * up the individual Entity object's sizes if they are filled.
     *
     * @return (Estimated) size of the Entity object in bytes
     */
    @Transient
    public int getObjectSize()
    {
        // 136 bytes stand for the fixed-size fields, plus the sizes ObjectSize gives for the two
        // strings. Only custom metadata values are added on top; related keywords are not counted.
        int baseSize = 136 // fixed size fields
                + ObjectSize.sizeofString(title) // String in title
                + ObjectSize.sizeofString(trustee) // and in trustee
                ; 

        // Guards against a null list, which setCustomMetaValues accepts.
        if (customMetaValues != null)
        {
            for(CustomMetaValue customMetaValue:customMetaValues)
            {
                baseSize += customMetaValue.getObjectSize();
            }
        }
        
        return baseSize;
    }

}
