package com.telmerex.storage;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Id;

/**
 * Compound primary key for Schema PK
 */
@Embeddable
public class SchemaPK implements Serializable {
    /**
     * Has its own serial version, unlike the page and link key classes.
     */
    private static final long serialVersionUID = 3413518959328379658L;

    /**
     * Order and meaning match the SchemaPK(namespaceId, publicationId, schemaId) call in
     * Schema.getPK.
     */
    private int namespaceId;
    private int publicationId;
    private int schemaId;

    /**
     * Default constructor.
     */
    public SchemaPK() {
        //Default constructor
    }

    /**
     * Constructor with both parameters..
     *
     * @param publicationId Publication ID
     * @param schemaId      Schema ID
     */
    public SchemaPK(int publicationId, int schemaId) {
        // Values are stored without checks; zero or negative ids pass.
        this.publicationId = publicationId;
        this.schemaId = schemaId;
    }

    /**
     * Constructor with all three parameters.
     *
     * @param namespaceId   Namespace ID
     * @param publicationId Publication ID
     * @param schemaId      Schema ID
     */
    public SchemaPK(int namespaceId, int publicationId, int schemaId) {
        this(publicationId, schemaId);
        this.namespaceId = namespaceId;
    }

    /**
     * Getter method for the namespace id.
     *
     * @return the namespace id value
     */
    @Id
    @Column(name = "NAMESPACE_ID")
    public int getNamespaceId() {
        return namespaceId;
    }

    /**
     * Setter method for the namespace id.
     *
     * @param namespaceId the namespace id value
     */
    public void setNamespaceId(int namespaceId) {
        this.namespaceId = namespaceId;
    }

    /**
     * Getter method for the publication id.
     *
     * @return the publication id value
     */
    @Id
    @Column(name = "PUBLICATION_ID")
    public int getPublicationId() {
        return publicationId;
    }

    /**
     * Setter method for the publication id.
     *
     * @param publicationId the publication id value
     */
    public void setPublicationId(int publicationId) {
        this.publicationId = publicationId;
    }

    /**
     * Getter method for the schema id.
     *
     * @return the schema id value
     */
    @Id
    @Column(name = "SCHEMA_ID")
    public int getSchemaId() {
        return schemaId;
    }

    /**
     * Setter method for the schema id.
     *
     * @param schemaId the schema id value
     */
    public void setSchemaId(int schemaId) {
        this.schemaId = schemaId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SchemaPK that = (SchemaPK) o;
        return namespaceId == that.namespaceId && publicationId == that.publicationId && schemaId == that.schemaId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespaceId, publicationId, schemaId);
    }
}
