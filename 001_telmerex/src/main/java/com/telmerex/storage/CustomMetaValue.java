/*
 * Holds one custom metadata value of an item as a row of CUSTOM_META, stored in one of three typed
 * columns chosen by keyType: 1 for the string column, 2 for the date column and 3 for the float
 * column. Each typed constructor fills one column and sets the matching code. getMetadataType,
 * getValue and toString all branch on that code to read the value back. The owning item is linked
 * through the ITEM_ID and PUBLICATION_ID columns, which are written by the plain id setters rather
 * than by the relation.
 */
package com.telmerex.storage;

import com.telmerex.broker.querying.MetadataType;
import com.telmerex.util.ObjectSize;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * An entity representing a Custom Metadata Value for an item
 */
@Entity
@Table(name = "CUSTOM_META")
public class CustomMetaValue extends BaseEntity {

    private int customMetaValueId;

	private int itemId;
    
    private int publicationId;
	private String keyName;
    private int itemType;
    
    private ItemMeta relatedItem;

	private String stringValue;
    private Float floatValue;
    private Date dateValue;
    /**
     * Selects which typed column carries the value. The default constructor leaves it at 0, which
     * getMetadataType treats as STRING but getValue maps to null.
     */
    private int keyType;

    /** default constructor */
	public CustomMetaValue() {
	}
    
    /** Constructor for String version of meta values */
    public CustomMetaValue(String value)
    {
        stringValue = value;
        // Code 1 marks the string column. The other constructors use 3 for float and 2 for date,
        // the same codes the readers below branch on.
        this.keyType = 1;
    }

    /** Constructor for Float version of meta values */
    public CustomMetaValue(Float value)
    {
        floatValue = value;
        this.keyType = 3;        
    }

    /** Constructor for Date version of meta values */
    public CustomMetaValue(Date value)
    {
        dateValue = value;
        this.keyType = 2;        
    }
    
    /**
     * The id is drawn from the database sequence SEQ_CUSTOM_META_VALUE when the row is persisted,
     * so a new instance holds 0 until then unless set by hand.
     */
    @Id 
    @Column(name = "CUSTOM_META_VALUE_ID")
    @SequenceGenerator(name = "SEQ_CUSTOM_META_VALUE", sequenceName = "SEQ_CUSTOM_META_VALUE")
    @GeneratedValue(generator = "SEQ_CUSTOM_META_VALUE") 
    public int getCustomMetaValueId()
    {
        return customMetaValueId;
    }
    
    public void setCustomMetaValueId(int customMetaValueId)
    {
       this.customMetaValueId = customMetaValueId;
    }

    @Column(name = "PUBLICATION_ID")
    public int getPublicationId() {
        return this.publicationId;
    }

    public void setPublicationId(int pubId) {
        this.publicationId = pubId;
    }

    @Column(name = "ITEM_ID")
    public int getItemId() {
        return this.itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
    
    @Column(name = "KEY_NAME")
    public String getKeyName() {
        return this.keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    @Column(name = "ITEM_TYPE")
    public int getItemType() {
        return this.itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Column(name = "KEY_TYPE")
    public int getKeyType() {
        return this.keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    @Column(name = "KEY_STRING_VALUE")
    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String value) {
        this.stringValue = value;
    }

    @Column(name = "KEY_FLOAT_VALUE")
    public Float getFloatValue() {
        return floatValue;
    }

    public void setFloatValue(Float value) {
        this.floatValue = value;
    }

    @Column(name = "KEY_DATE_VALUE")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getDateValue() {
        return dateValue;
    }

    public void setDateValue(Date value) {
        this.dateValue = value;
    }
    
    /**
     * Not persisted, and derived from keyType on each call. Any code other than 2 or 3, including
     * 1 and the default 0, yields STRING.
     */
    @Transient
    public MetadataType getMetadataType()
    {
        if (keyType == 3)
        {
            return MetadataType.FLOAT;
        }
        else if (keyType == 2)
        {
            return MetadataType.DATE;
        }
        else
        {
            return MetadataType.STRING;
        }
    }

    /**
     * Lazy link back to the owning ItemMeta, matching ITEM_ID to ITEM_REFERENCE_ID and
     * PUBLICATION_ID to PUBLICATION_ID. Both join columns are read-only here, so the stored link
     * comes from setItemId and setPublicationId, and setting relatedItem alone does not change it.
     * ItemMeta maps its customMetaValues list onto this property.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({ 
        @JoinColumn(name = "ITEM_ID", referencedColumnName = "ITEM_REFERENCE_ID", insertable=false, updatable=false),
        @JoinColumn(name = "PUBLICATION_ID", referencedColumnName = "PUBLICATION_ID", insertable=false, updatable=false)
    })
    public ItemMeta getRelatedItem() {
        return relatedItem;
    }

    public void setRelatedItem(ItemMeta value) {
        this.relatedItem = value;
    }

    /**
     * Returns an estimated size of the Entity object in bytes.
     *
     * @return (Estimated) size of the Entity object in bytes
     */
    @Transient
    public int getObjectSize()
    {
        // Adds two fixed blocks of 5 fields at 4 bytes each, 40 in total, to the sizes ObjectSize
        // reports for stringValue and floatValue. dateValue adds nothing beyond the fixed part.
        return (5*4) // fixed size fields
            + ObjectSize.sizeofString(stringValue) // String in stringValue
            + (5*4)  // further fixed size fields
            + ObjectSize.sizeof(floatValue); // Float in floatValue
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
		// The single generated id is the whole key, returned boxed as an Integer.
		return getCustomMetaValueId();
	}
    
    @Transient
    public Object getValue()
    {
        // Returns the field selected by keyType: 3 gives the Float, 2 the Date and 1 the String.
        // Any other code, such as the 0 left by the default constructor, returns null.
        if (keyType == 3) 
        {
            return floatValue;
        }
        else if (keyType == 2) 
        {
            return dateValue;
        }
        else if (keyType == 1) 
        {
            return stringValue;
        }
        return null;
    }   
    
    @Override
    public String toString()
    {
        // Uses the same branching as getValue, but an unknown code gives an empty string. The
        // selected field must be non-null, since its toString is called directly.
        if (keyType == 3) 
        {
            return floatValue.toString();
        }
        else if (keyType == 2) 
        {
            return dateValue.toString();
        }
        else if (keyType == 1) 
        {
            return stringValue.toString();
        }
        return "";
    }
}
