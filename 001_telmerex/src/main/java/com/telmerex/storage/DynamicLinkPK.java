/*
 * Composite key for a link from a source item to a destination item, each named by publication id,
 * item id and item type. The six values are set either through the full constructor or, by the
 * persistence provider, through the no-argument constructor and setters. The getters map the
 * values to SRC_ and DST_ columns. Keys compare by value: equals and hashCode use all six ints, so
 * two instances with the same numbers count as the same key in hash-based collections and in the
 * provider's identity lookups.
 */
package com.telmerex.storage;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Id;

@Embeddable
public class DynamicLinkPK implements Serializable {

    /**
     * Fixed serial version, so serialized keys stay readable as long as the field layout is
     * unchanged.
     */
    private static final long serialVersionUID = -6888388403118180302L;
    
    private int sourcePublicationId;
    private int sourceItemId;
    private int sourceItemType;
    
    private int destinationPublicationId;
    private int destinationItemId;
    private int destinationItemType;
  
    /**
     * The no-argument constructor lets the persistence provider create an empty key and fill it
     * through the setters.
     */
    public DynamicLinkPK() {}
    
    public DynamicLinkPK(int sourcePublicationId, int sourceItemId, int sourceItemType,
            int destinationPublicationId, int destinationItemId, int destinationItemType) {
        
        this.sourcePublicationId = sourcePublicationId;
        this.sourceItemId = sourceItemId;
        this.sourceItemType = sourceItemType;
        
        this.destinationPublicationId = destinationPublicationId;
        this.destinationItemId = destinationItemId;
        this.destinationItemType = destinationItemType;
    }
    
    @Id
    @Column(name = "SRC_PUB_ID")
    public int getSourcePublicationId() {
        return sourcePublicationId;
    }

    public void setSourcePublicationId(int sourcePublicationId) {
        this.sourcePublicationId = sourcePublicationId;
    }

    @Id
    @Column(name = "SRC_ITEM_ID")
    public int getSourceItemId() {
        return sourceItemId;
    }

    public void setSourceItemId(int sourceItemId) {
        this.sourceItemId = sourceItemId;
    }

    @Column(name = "SRC_ITEM_TYPE")
    public int getSourceItemType() {
        return sourceItemType;
    }

    public void setSourceItemType(int sourceItemType) {
        this.sourceItemType = sourceItemType;
    }

    @Id
    @Column(name = "DST_PUB_ID")
    public int getDestinationPublicationId() {
        return destinationPublicationId;
    }

    public void setDestinationPublicationId(int destinationPublicationId) {
        this.destinationPublicationId = destinationPublicationId;
    }

    @Id
    @Column(name = "DST_ITEM_ID")
    public int getDestinationItemId() {
        return destinationItemId;
    }

    public void setDestinationItemId(int destinationItemId) {
        this.destinationItemId = destinationItemId;
    }

    @Id
    @Column(name = "DST_ITEM_TYPE")
    public int getDestinationItemType() {
        return destinationItemType;
    }

    public void setDestinationItemType(int destinationItemType) {
        this.destinationItemType = destinationItemType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // DynamicLinkPK, even with the same six values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DynamicLinkPK that = (DynamicLinkPK) o;
        return sourcePublicationId == that.sourcePublicationId && sourceItemId == that.sourceItemId
                && sourceItemType == that.sourceItemType && destinationPublicationId == that.destinationPublicationId
                && destinationItemId == that.destinationItemId && destinationItemType == that.destinationItemType;
    }

    @Override
    public int hashCode() {
        // Objects.hash combines the six values in a fixed order, so keys that are equal by the
        // method above always produce the same hash.
        return Objects.hash(sourcePublicationId, sourceItemId, sourceItemType, destinationPublicationId, destinationItemId, destinationItemType);
    }
}
