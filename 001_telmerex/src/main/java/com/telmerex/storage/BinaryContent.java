/*
 * Persisted binary payload keyed by namespace, publication, binary and variant, which
 * BinaryContentPK mirrors for getPK. The setter turns null or empty input into a one-byte array,
 * so content is never null and getObjectSize can always read its length. Equality and hashing take
 * the bytes into account as well as the four key values.
 */
package com.telmerex.storage;

import com.telmerex.util.ObjectSize;

import java.util.Arrays;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "BINARY_CONTENT")
@IdClass(value = BinaryContentPK.class)
public class BinaryContent extends BaseEntity {

    private int namespaceId;
    private int publicationId;
    private int binaryId;
    private String variantId;

    private byte[] content;

    /**
     * Sets the one-byte placeholder, so a freshly built instance already has non-null content.
     */
    public BinaryContent() {
        setContent(null);
    }

    public BinaryContent(int namespaceId, int publicationId, int binaryId, String variantId, byte[] content) {
        this.namespaceId = namespaceId;
        this.publicationId = publicationId;
        this.binaryId = binaryId;
        this.variantId = variantId;

        setContent(content);
    }

    @Override
    @Transient
    public Object getPK() {
        // A fresh key object is built from the four current field values on each call, so later
        // setter calls do not change keys already handed out.
        return new BinaryContentPK(namespaceId, publicationId, binaryId, variantId);
    }

    @Id
    @Column(name = "NAMESPACE_ID")
    public int getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(int namespaceId) {
        this.namespaceId = namespaceId;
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
    @Column(name = "BINARY_ID")
    public int getBinaryId() {
        return binaryId;
    }

    public void setBinaryId(int binaryId) {
        this.binaryId = binaryId;
    }

    @Id
    @Column(name = "VARIANT_ID")
    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    @Column(name = "CONTENT")
    @Lob
    @Type(type = "com.telmerex.storage.hibernatetype.NotLoggablePrimitiveByteArrayBlobType")
    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        if (content == null || content.length == 0) {
            // empty content is stored as a single zero byte
            this.content = new byte[1];
        } else {
            // The caller's array is kept, not copied, so changes made to it afterwards show
            // through this entity.
            this.content = content;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BinaryContent that = (BinaryContent) o;

        // Two entities with equal keys but different bytes are not equal; an empty and a
        // one-zero-byte payload compare equal because the setter stores both the same way.
        return namespaceId == that.namespaceId &&
                publicationId == that.publicationId &&
                binaryId == that.binaryId &&
                Objects.equals(variantId, that.variantId) &&
                Arrays.equals(content, that.content);
    }

    @Override
    public int hashCode() {
        // Key hash times 31 plus the array hash, consistent with equals over the key and the
        // bytes.
        return 31 * Objects.hash(namespaceId, publicationId, binaryId, variantId) + Arrays.hashCode(content);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BinaryContent{");
        sb.append("namespaceId=").append(namespaceId);
        sb.append(", publicationId=").append(publicationId);
        sb.append(", binaryId=").append(binaryId);
        sb.append(", variantId='").append(variantId).append('\'');
        // Every byte is printed, so a large payload makes a long string.
        sb.append(", content=").append(Arrays.toString(content));
        sb.append('}');
        return sb.toString();
    }

    private static final int THREE = 3;

    @Override
    @Transient
    public int getObjectSize() {
        // For example, 100 bytes of content gives 100 + 20 + the size reported for variantId;
        // empty content counts as 1 byte.
        return content.length +                  //binary contents
                (8 + THREE * 4)  +               //3 int fields + object reference
                ObjectSize.sizeofString(variantId);
    }
}
