/*
 * Metadata row for a binary item in the BINARY table, identified through ItemMetaPK by namespace,
 * publication and item id. It holds the inverse side of the BinaryVariant association and eagerly
 * pulls the matching ComponentMeta as multimedia metadata. The size of that metadata is added to
 * this entity's estimate when present.
 */
package com.telmerex.storage;

import com.telmerex.util.ObjectSize;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "`BINARY`")
@IdClass(value = ItemMetaPK.class)
public class BinaryMeta extends BaseEntity {

    private int namespaceId;
    private int itemId;
    private int publicationId;
    private String binaryType; //Type of binary: image, video, pdf etc.
    private ComponentMeta multimediaMeta;
    /**
     * Starts as an empty list, so a new instance returns a list rather than null until a setter
     * call replaces it.
     */
    private List<BinaryVariant> binaryVariants = new ArrayList<>();

    public BinaryMeta() {
    }

    @Override
    @Transient
    public Object getPK() {
        // A new key is built from the current values on each call; namespace goes in alongside
        // publication and item.
        return new ItemMetaPK(namespaceId, publicationId, itemId);
    }

    @Column(name = "NAMESPACE_ID")
    public int getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(int namespaceId) {
        this.namespaceId = namespaceId;
    }

    @Column(name = "TYPE")
    public String getBinaryType() {
        return binaryType;
    }

    public void setBinaryType(String binaryType) {
        this.binaryType = binaryType;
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

    /**
     * Inverse side: BinaryVariant.getBinaryMeta owns the join, so changes made only to this list
     * are not written to the database.
     */
    @OneToMany(mappedBy = "binaryMeta")
    public List<BinaryVariant> getBinaryVariants() {
        return binaryVariants;
    }

    /**
     * Keeps the given list itself, so the provider's collection stays the one it tracks.
     */
    public void setBinaryVariants(List<BinaryVariant> binaryVariants) {
        this.binaryVariants = binaryVariants;
    }

    /**
     * Multimedia metadata is loaded eagerly with its own select, matched on namespace, publication
     * and item reference id. Read-only join, because these columns are already written through the
     * entity's own properties.
     */
    @OneToOne(fetch = FetchType.EAGER)
    @Fetch(value = FetchMode.SELECT)
    @JoinColumns(value = {
            @JoinColumn(name = "NAMESPACE_ID", referencedColumnName = "NAMESPACE_ID", insertable = false, updatable = false),
            @JoinColumn(name = "PUBLICATION_ID", referencedColumnName = "PUBLICATION_ID", insertable = false, updatable = false),
            @JoinColumn(name = "ITEM_REFERENCE_ID", referencedColumnName = "ITEM_REFERENCE_ID", insertable = false, updatable = false)})
    public ComponentMeta getMultimediaMeta() {
        return multimediaMeta;
    }

    public void setMultimediaMeta(ComponentMeta multimediaMeta) {
        this.multimediaMeta = multimediaMeta;
    }

    private static final int THREE = 3;

    @Override
    @Transient
    public int getObjectSize() {
        // For example, binaryType sizing to 40 and multimedia metadata sizing to 200 gives 16 + 12
        // + 40 + 200 = 268.
        int objSize = 16 + THREE*4 + //references + 3 int fields
                ObjectSize.sizeofString(binaryType);
        // Multimedia metadata is optional; when no matching component row was loaded, nothing is
        // added here.
        if (multimediaMeta != null) {
            objSize += multimediaMeta.getObjectSize();
        }
        // Variants are not counted.
        return objSize;
    }

}
