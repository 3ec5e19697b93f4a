package com.telmerex.storage;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Id;

/**
 * A primary key of a Publication Instance.
 *
 */
@Embeddable
public class PublicationPk implements Serializable
{
    /**
     * Serialized form is keyed by this id; changing it makes previously serialized keys
     * unreadable.
     */
    private static final long serialVersionUID = 4277320468613023504L;
    private int namespaceId;
    private int id;

    /**
     * Creates a PK for Publication
     */
    public PublicationPk()
    {
    }

    /**
     * Creates a PK for Publication
     *
     * @param namespaceId namespace id
     * @param id          sub-id
     */
    public PublicationPk(int namespaceId, int id)
    {
        this.namespaceId = namespaceId;
        this.id = id;
    }

    /**
     * Returns the namespace id of the Publication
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
     * Sets the namespace id for this key
     *
     * @param namespaceId namespace id
     */
    public void setNamespaceId(int namespaceId)
    {
        this.namespaceId = namespaceId;
    }

    /**
     * Returns the sub-id of the Publication.
     *
     * @return sub-id
     */
    @Id
    @Column(name = "PUBLICATION_ID")
    public int getId()
    {
        return id;
    }

    /**
     * Sets the sub-id for this key
     *
     * @param id sub-id
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Equality and hash use both parts of the key, so two keys match only when namespace and
     * sub-id are both equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Exact class comparison keeps a subclass instance from ever equaling a plain key, which
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        PublicationPk that = (PublicationPk) o;
        return namespaceId == that.namespaceId &&
               id == that.id;
    }

    @Override
    public int hashCode()
    {

        // Must stay consistent with equals; hashing the same two fields keeps equal keys in the
        // same bucket.
        return Objects.hash(namespaceId, id);
    }
}
