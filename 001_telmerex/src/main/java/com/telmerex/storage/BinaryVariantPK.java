/*
 * Embeddable composite key for a binary variant, made of namespace, publication and binary ids
 * plus a variant id string. Equality and hashing cover all four raw values. The normalized variant
 * id is computed on demand through BinaryVariantUtils and plays no part in comparison or mapping.
 */
package com.telmerex.storage;

import com.telmerex.util.BinaryVariantUtils;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Transient;

@Embeddable
public class BinaryVariantPK implements Serializable {

    private static final long serialVersionUID = -5909243608496456660L;
    private int namespaceId;
    private int publicationId;
    private int binaryId;
    private String variantId;

    /**
     * Public constant for a reserved variant id string, exposed to callers; this class does not
     * apply it itself.
     */
    public static final String DEFAULT_VARIANT_ID_VALUE = "[#def#]";

    /**
     * No-argument constructor, which JPA requires for embeddables; fields keep Java defaults (zero
     * ids, null variant) until set.
     */
    public BinaryVariantPK() {
    }

    public BinaryVariantPK(int namespaceId, int publicationId, int binaryId, String variantId) {
        this.namespaceId = namespaceId;
        this.publicationId = publicationId;
        this.binaryId = binaryId;
        this.variantId = variantId;
    }

    @Column(name = "NAMESPACE_ID")
    public int getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(int namespaceId) {
        this.namespaceId = namespaceId;
    }

    @Column(name = "PUBLICATION_ID")
    public int getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(int publicationId) {
        this.publicationId = publicationId;
    }

    @Column(name = "BINARY_ID")
    public int getBinaryId() {
        return binaryId;
    }

    public void setBinaryId(int binaryId) {
        this.binaryId = binaryId;
    }

    @Column(name = "VARIANT_ID")
    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }
    
    /**
     * Transient, so the provider does not map it as a column; it is recomputed on each call from
     * the current variantId.
     */
    @Transient
    public String getNormalizedVariantId() {
        return BinaryVariantUtils.normalizeVariantId(variantId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BinaryVariantPK that = (BinaryVariantPK) o;

        // Compares the raw variantId, not its normalized form; two null variant ids are equal
        // through Objects.equals.
        return namespaceId == that.namespaceId &&
                publicationId == that.publicationId &&
                binaryId == that.binaryId &&
                Objects.equals(variantId, that.variantId);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, which keeps the equals/hashCode contract for use in
        // maps and sets.
        return Objects.hash(namespaceId, publicationId, binaryId, variantId);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BinaryVariantPK{");
        sb.append("namespaceId=").append(namespaceId);
        sb.append(", publicationId=").append(publicationId);
        sb.append(", binaryId=").append(binaryId);
        sb.append(", variantId='").append(variantId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
