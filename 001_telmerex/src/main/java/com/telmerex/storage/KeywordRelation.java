/*
 * Maps a row of KEYWORD_RELATIONS, identified by an embedded KeywordRelationPK, to the taxonomy
 * item it points at through its NODE column. The same key object serves as both the JPA id and the
 * getPK result, so the two never differ.
 */
package com.telmerex.storage;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * An entity representing the relation between taxonomy items (categories, keywords and such) 
 */
@Entity
@Table(name = "KEYWORD_RELATIONS")
public class KeywordRelation extends BaseEntity {
    
    private KeywordRelationPK keywordRelationPK;
    
    private TaxonomyItem taxonomyItem;
    
    /** Default constructor */
    public KeywordRelation() {}
   
    @Override
    @Transient
    public Object getPK() {
        return this.keywordRelationPK;
    }
    
    @Id
    public KeywordRelationPK getKeywordRelationPK() {
        return this.keywordRelationPK;
    }

    public void setKeywordRelationPK(KeywordRelationPK keywordRelationPK) {
        this.keywordRelationPK = keywordRelationPK;
    }
    
    /**
     * Lazy and read-only: NODE is matched to NODE_ID, but this relation never writes NODE, so
     * setTaxonomyItem changes only the in-memory link.
     */
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="NODE", referencedColumnName="NODE_ID", insertable=false, updatable=false)
    public TaxonomyItem getTaxonomyItem() {
        return taxonomyItem;
    }

    public void setTaxonomyItem(TaxonomyItem taxonomyItem) {
        this.taxonomyItem = taxonomyItem;
    }

    @Override
    public String toString() {
        return String.format("KeywordRelation{keywordRelationPK='%s', taxonomyItem='%s'}", keywordRelationPK, taxonomyItem);
    }
    
    @Transient
    public int getObjectSize() 
    {
        // 16 bytes for the fixed part, plus the taxonomy item's own estimate when one is attached;
        // with no item attached the result is 16.
        return (4 * 4) // fixed size fields
               + (  taxonomyItem != null ? taxonomyItem.getObjectSize() : 0);
    }
}
