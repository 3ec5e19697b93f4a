/*
 * Maps one row of the SCHEMAS table, identified by the namespace, publication and schema ids
 * together. getPK bundles those three ids into a SchemaPK for callers that need the key as one
 * object. The row also carries the schema text and a title. getObjectSize gives a size estimate,
 * and equals and hashCode both cover every persisted field.
 */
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
 * Telmerex Schema.
 *
 */
@Entity
@Table(name = "`SCHEMAS`")
@IdClass(SchemaPK.class)
public class Schema extends BaseEntity
{
    private int namespaceId;
    private int publicationId;
    private int schemaId;
    private String schemaContent;
    /**
     * New instances start with this default title, so a row saved without calling setTitle stores
     * "Schema-Title" rather than null.
     */
    private String title = "Schema-Title";
    /**
     * Sets the declared column length for the schema content, which lets the schema mapping allow
     * texts up to ten million characters.
     */
    private static final int LENGTH = 10000000;
    /**
     * Counts the three int key fields that getObjectSize sizes at four bytes each.
     */
    private static final int THREE = 3;

    @Override
    @Transient
    public Object getPK()
    {
        // A fresh SchemaPK is built from the current field values on each call, so calling an id
        // setter afterwards does not change a key already returned.
        return new SchemaPK(namespaceId, publicationId, schemaId);
    }

    /**
     * Gets namespace ID.
     *
     * @return namespace ID
     */
    @Id
    @Column(name = "NAMESPACE_ID")
    public int getNamespaceId()
    {
        return namespaceId;
    }

    /**
     * Sets namespace ID.
     *
     * @param namespaceId namespace ID
     */
    public void setNamespaceId(int namespaceId)
    {
        this.namespaceId = namespaceId;
    }

    /**
     * Gets publication ID.
     *
     * @return publication ID
     */
    @Id
    @Column(name = "PUBLICATION_ID")
    public int getPublicationId()
    {
        return publicationId;
    }

    /**
     * Sets publication ID.
     *
     * @param publicationId publication ID
     */
    public void setPublicationId(int publicationId)
    {
        this.publicationId = publicationId;
    }

    /**
     * Gets schema ID.
     *
     * @return schema ID
     */
    @Id
    @Column(name = "SCHEMA_ID")
    public int getSchemaId()
    {
        return schemaId;
    }

    /**
     * Sets schema ID.
     *
     * @param schemaId schema ID
     */
    public void setSchemaId(int schemaId)
    {
        this.schemaId = schemaId;
    }

    /**
     * Gets schema content (XSD).
     *
     * @return content
     */
    @Column(name = "[CONTENT]", length = LENGTH)
    public String getSchemaContent()
    {
        return schemaContent;
    }

    /**
     * Sets schema content (XSD).
     *
     * @param schemaContent content
     */
    public void setSchemaContent(String schemaContent)
    {
        this.schemaContent = schemaContent;
    }

    /**
     * Sets schema title
     *
     * @param title of the schema
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Returns the title of this schema.
     * @return title - schema title
     */
    @Column(name = "[TITLE]")
    public String getTitle()
    {
        return title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("Schema{");
        sb.append("namespaceId=").append(namespaceId);
        sb.append(", publicationId=").append(publicationId);
        sb.append(", schemaId=").append(schemaId);
        // The whole schema content goes into the string, so the output grows with the stored text.
        sb.append(", schemaContent='").append(schemaContent).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Transient
    public int getObjectSize()
    {
        // The fixed part is 3 * 4 + 2 * 4 = 20, to which ObjectSize.sizeofString adds the sizes of
        // the content and the title.
        return THREE * 4 + 2 * 4 + ObjectSize.sizeofString(schemaContent) +
               ObjectSize.sizeofString(title);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        Schema schema = (Schema) o;
        // Content and title are compared as well as the key, so two objects with the same ids but
        // different text are unequal, and hashCode hashes the same five fields to stay consistent.
        return namespaceId == schema.namespaceId &&
               publicationId == schema.publicationId &&
               schemaId == schema.schemaId &&
               Objects.equals(schemaContent, schema.schemaContent) &&
               Objects.equals(title, schema.title);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(namespaceId, publicationId, schemaId, schemaContent, title);
    }
}
