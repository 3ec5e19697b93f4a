/*
 * Composite key for binary content rows, made of namespace, publication and binary ids plus a
 * variant string. The column mappings sit on the getters, so persistence reads and writes the
 * values through these accessors rather than the fields. equals and hashCode both cover all four
 * values, so keys that are equal always produce the same hash.
 */
package com.telmerex.storage;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Id;

@Embeddable
public class BinaryContentPK implements Serializable
{
	private static final long serialVersionUID = -2727173733543014991L;
    private int namespaceId;
	private int publicationId;
    private int binaryId;
    private String variantId;

    public BinaryContentPK()
    {

    }

    /**
     * Leaves namespaceId at its default 0, so new BinaryContentPK(5, 10, "a") equals new
     * BinaryContentPK(0, 5, 10, "a").
     */
    public BinaryContentPK(int publicationId, int binaryId, String variantId)
    {
        this.publicationId = publicationId;
        this.binaryId = binaryId;
        this.variantId = variantId;
    }

    public BinaryContentPK(int namespaceId, int publicationId, int binaryId, String variantId)
    {
        // Sets the three shared fields through the shorter constructor first, then fills in the
        // namespace that it leaves at zero.
        this(publicationId, binaryId, variantId);
        this.namespaceId = namespaceId;
    }

    @Id
    @Column(name = "NAMESPACE_ID")
    public int getNamespaceId()
    {
        return this.namespaceId;
    }

    public void setNamespaceId(int namespaceId)
    {
        this.namespaceId = namespaceId;
    }

    @Id
    @Column(name = "PUBLICATION_ID")
    public int getPublicationId()
    {
        return this.publicationId;
    }

    public void setPublicationId(int publicationId)
    {
        this.publicationId = publicationId;
    }

    @Id
    @Column(name = "BINARY_ID")
    public int getBinaryId()
    {
        return this.binaryId;
    }

    public void setBinaryId(int binaryId)
    {
        this.binaryId = binaryId;
    }

    @Id
    @Column(name = "VARIANT_ID")
    public String getVariantId()
    {
        return this.variantId;
    }

    /**
     * Changing any key part after the key is stored in a hash-based collection changes its
     * hashCode, so lookups would no longer find it.
     */
    public void setVariantId(String variantId)
    {
        this.variantId = variantId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Comparing exact classes means an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        BinaryContentPK that = (BinaryContentPK) o;
        // Objects.equals lets two null variant ids compare equal without a NullPointerException.
        return namespaceId == that.namespaceId && publicationId == that.publicationId
                && binaryId == that.binaryId && Objects.equals(variantId, that.variantId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(namespaceId, publicationId, binaryId, variantId);
    }
}
