package com.telmerex.storage;

import com.telmerex.util.ObjectSize;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Reference information about relationships between items.
 *
 */
@SuppressWarnings("PMD.TooManyMethods")
@Entity
@Table(name = "REFERENCE_ENTRIES")
@IdClass(ReferenceEntryPK.class)
public class ReferenceEntry extends BaseEntity
{

    private int namespaceId;
    private int publicationId;
    private String referencedURI;
    private String referencingURI;


    @Override
    @Transient
    public Object getPK()
    {
        // Argument order must match the key constructor: namespace, publication, referenced,
        // referencing.
        return new ReferenceEntryPK(namespaceId, publicationId, referencedURI, referencingURI);
    }

    /**
     * Returns namespace id of the Reference.
     *
     * @return namespace id.
     */
    @Id
    @Column(name = "NAMESPACE_ID")
    public int getNamespaceId()
    {
        return namespaceId;
    }


    /**
     * Sets namespace id of the Reference.
     *
     * @param namespaceId in which this reference lives.
     */
    public void setNamespaceId(int namespaceId)
    {
        this.namespaceId = namespaceId;
    }

    /**
     * Return Publication ID of the reference for this reference entry.
     *
     * @return Publication id.
     */
    @Id
    @Column(name = "PUBLICATION_ID")
    public int getPublicationId()
    {
        return publicationId;
    }

    /**
     * Sets the Publication ID of the Reference.
     *
     * @param publicationId publication id.
     */
    public void setPublicationId(int publicationId)
    {
        this.publicationId = publicationId;
    }

    /**
     * Returns the referenced uri for this reference entry.
     *
     * @return referenced item uri.
     */
    @Id
    @Column(name = "REFERENCED_URI")
    public String getReferencedURI()
    {
        return referencedURI;
    }

    /**
     * Sets the referenced item uri.
     *
     * @param referencedURI uri of the referenced item.
     */
    public void setReferencedURI(String referencedURI)
    {
        this.referencedURI = referencedURI;
    }


    /**
     * Returns the referencing uri for this reference entry.
     *
     * @return referencing item uri.
     */
    @Id
    @Column(name = "REFERENCING_URI")
    public String getReferencingURI()
    {
        return referencingURI;
    }

    /**
     * Sets the referencing item uri.
     *
     * @param referencingURI uri of the referencing item.
     */
    public void setReferencingURI(String referencingURI)
    {
        this.referencingURI = referencingURI;
    }


    /**
     * Compares with other reference entries.
     *
     * @param o other object to compare.
     * @return whether this object is equal to the other or not.
     */
    @SuppressWarnings("PMD.NPathComplexity")
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Exact class match, so a subclass entry never equals a base entry.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        ReferenceEntry that = (ReferenceEntry) o;
        // URIs may be null; Objects.equals treats two nulls as equal instead of throwing.
        return namespaceId == that.namespaceId &&
               publicationId == that.publicationId &&
               Objects.equals(referencedURI, that.referencedURI) &&
               Objects.equals(referencingURI, that.referencingURI);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four fields compared in equals, so equal entries hash alike.
        return Objects.hash(namespaceId, publicationId, referencedURI, referencingURI);
    }

    /**
     * Rough memory estimate: two ints at 4 bytes each plus both URI strings, not a persisted
     * column.
     */
    @Transient
    public int getObjectSize()
    {
        // With two null-free URIs the total is 8 plus the two string sizes; changes to fields
        // should be mirrored here.
        return 4 * 2 + ObjectSize.sizeofString(referencedURI) + ObjectSize.sizeofString(referencingURI);

    }
}
