/*
 * Composite key of an ItemMeta row: the publication id plus the item id, mapped to PUBLICATION_ID
 * and ITEM_REFERENCE_ID. ItemMeta names it as its id class and builds one in getPK. Equality and
 * hashing use both ints, so keys holding the same pair match in lookups.
 */
package com.telmerex.storage;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Id;

@Embeddable
public class ItemMetaPK implements Serializable {

    private static final long serialVersionUID = -5909243608496456660L;
    
    private int publicationId;
    private int itemId;
    
    public ItemMetaPK() {}
    
    public ItemMetaPK(int publicationId, int itemId) {
        this.publicationId = publicationId;
        this.itemId = itemId;
    }

    @Id
    @Column(name = "PUBLICATION_ID")
    public int getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(int publicationId) {
        this.publicationId = publicationId;
    }

    @Id
    @Column(name = "ITEM_REFERENCE_ID")
    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so subclasses never compare equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ItemMetaPK that = (ItemMetaPK) o;
        return publicationId == that.publicationId && itemId == that.itemId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(publicationId, itemId);
    }
}
