/*
 * Persisted variant of a binary, stored in BINARYVARIANTS under the embedded BinaryVariantPK. It
 * is the owning side of the many-to-one link to BinaryMeta, which it loads eagerly by matching its
 * binary id to the meta's item reference id. Publication, binary and variant ids are read through
 * the key, and equality and hashing use the key alone. The key must therefore be set before any of
 * these are called.
 */
package com.telmerex.storage;

import com.telmerex.util.ObjectSize;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * This class holds the Binary Variant meta data.
 *
 */
@Entity
@Table(name = "BINARYVARIANTS")
public class BinaryVariant extends BaseEntity {

    private BinaryMeta binaryMeta;
    /**
     * Embedded composite key; getPK returns this same instance, so callers share it.
     */
    private BinaryVariantPK binaryVariantId;
    private String description;
    private String path;
    private String url;
    private boolean isComponent;
    private String structureGroupId;
    private String binaryType;

    /**
     * The join columns are read-only here because the same columns belong to the embedded key and
     * are written through it.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumns(
            value = {@JoinColumn(name = "NAMESPACE_ID", referencedColumnName = "NAMESPACE_ID", insertable = false, updatable = false),
                    @JoinColumn(name = "BINARY_ID", referencedColumnName = "ITEM_REFERENCE_ID", insertable = false, updatable = false),
                    @JoinColumn(name = "PUBLICATION_ID", referencedColumnName = "PUBLICATION_ID", insertable = false, updatable = false)})
    public BinaryMeta getBinaryMeta() {
        return binaryMeta;
    }

    public void setBinaryMeta(BinaryMeta binaryMeta) {
        this.binaryMeta = binaryMeta;
    }

    @Id
    public BinaryVariantPK getBinaryVariantId() {
        return binaryVariantId;
    }

    public void setBinaryVariantId(BinaryVariantPK binaryVariantId) {
        this.binaryVariantId = binaryVariantId;
    }

    @Column(name = "DESCRIPTION")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Column(name = "PATH")
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Column(name = "URL")
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Column(name = "IS_COMPONENT")
    public boolean isComponent() {
        return isComponent;
    }

    /**
     * Named setComponent to pair with the isComponent getter under JavaBeans boolean naming.
     */
    public void setComponent(boolean isComponent) {
        this.isComponent = isComponent;
    }

    @Column(name = "TYPE")
    public String getBinaryType() {
        return binaryType;
    }

    public void setBinaryType(String binaryType) {
        this.binaryType = binaryType;
    }

    @Override
    @Transient
    public Object getPK() {
        return binaryVariantId;
    }

    /**
     * Transient: kept only in memory, never written to or read from the table.
     */
    @Transient
    public String getStructureGroupId() {
        return structureGroupId;
    }

    public void setStructureGroupId(String structureGroupId) {
        this.structureGroupId = structureGroupId;
    }

    @Transient
    public int getPublicationId() {
        // Like the two getters below, this reads from the key and throws NullPointerException when
        // no key has been set.
        return binaryVariantId.getPublicationId();
    }

    @Transient
    public int getBinaryId() {
        return binaryVariantId.getBinaryId();
    }

    @Transient
    public String getVariantId() {
        return binaryVariantId.getVariantId();
    }

    @Override
    public String toString() {
        return String.format(
                "BinaryVariant{binaryMeta=%s, binaryVariantId=%s, description='%s', path='%s', url='%s', " +
                        "isComponent=%s, structureGroupId='%s'}",
                binaryMeta, binaryVariantId, description, path, url, isComponent, structureGroupId);
    }

    @Transient
    @Override
    public int getObjectSize() {
        // Adds the sizes of description, path, url and structureGroupId plus 8; for string sizes
        // 10, 20, 30 and 0 that is 68.
        return ObjectSize.sizeofString(description) + ObjectSize.sizeofString(path) +
                ObjectSize.sizeofString(url) + ObjectSize.sizeofString(structureGroupId) +
                8; //reference
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BinaryVariant that = (BinaryVariant) o;

        // Only the key is compared, so two variants with the same key but different paths or urls
        // are equal.
        if (!binaryVariantId.equals(that.binaryVariantId)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return binaryVariantId.hashCode();
    }

}
