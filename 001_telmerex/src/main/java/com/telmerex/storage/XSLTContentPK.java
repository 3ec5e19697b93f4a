/*
 * Composite key of three int identifiers that a JPA entity embeds as its primary key. Each getter
 * maps its value to a column, and equals and hashCode both use all three values, so keys with
 * equal numbers count as the same key.
 */
package com.telmerex.storage;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class XSLTContentPK implements Serializable {
    /**
     * Fixed so that serialized keys stay compatible while the class keeps this value.
     */
    private static final long serialVersionUID = 2992080438832756709L;

    private int namespaceId;
    private int publicationId;
    private int xsltId;

    /**
     * JPA needs this no-argument constructor to build the key before filling it through the
     * setters.
     */
    public XSLTContentPK() {
    }

    public XSLTContentPK(int namespaceId, int publicationId, int xsltId) {
        this.namespaceId = namespaceId;
        this.publicationId = publicationId;
        this.xsltId = xsltId;
    }

    @Column(name = "NAMESPACE_ID")
    public int getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(final int namespaceId) {
        this.namespaceId = namespaceId;
    }

    @Column(name = "PUBLICATION_ID")
    public int getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(final int publicationId) {
        this.publicationId = publicationId;
    }

    @Column(name = "XSLT_ID")
    public int getXsltId() {
        return xsltId;
    }

    public void setXsltId(final int xsltId) {
        this.xsltId = xsltId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // key.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final XSLTContentPK that = (XSLTContentPK) o;
        return namespaceId == that.namespaceId &&
            publicationId == that.publicationId &&
            xsltId == that.xsltId;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so keys (1, 2, 3) and (1, 2, 3)
        // always get the same hash.
        return Objects.hash(namespaceId, publicationId, xsltId);
    }
}
