package com.telmerex.storage;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Id;

/**
 * Compound primary key for reference entries. Note this PK also includes the publication id.
 */
@Embeddable
public class ReferenceEntryPK implements Serializable {

    /**
     * Same serial version as the other key classes sharing this value.
     */
    private static final long serialVersionUID = 8748291285213566872L;

    /**
     * Publication id is part of the key, so the same pair of URIs may exist once per publication.
     */
    private int namespaceId;
    private int publicationId;
    /**
     * Unlike the other keys, two parts are strings; they may be null since no check is made.
     */
    private String referencedURI;
    private String referencingURI;


    /**
     * Default constructor.
     */
    public ReferenceEntryPK() {
        //Default constructor
    }


    /**
     * Constructor with all three parameters
     *
     * @param publicationId  Publication id
     * @param referencedURI  Referenced URI
     * @param referencingURI Referencing URI
     */
    public ReferenceEntryPK(int publicationId, String referencedURI, String referencingURI) {
        // referencedURI comes before referencingURI; both are Strings, so reversed arguments
        // compile and produce the opposite reference.
        this.publicationId = publicationId;
        this.referencedURI = referencedURI;
        this.referencingURI = referencingURI;
    }

    /**
     * Constructor with the namespace and the three other parameters
     *
     * @param namespaceId    Namespace id
     * @param publicationId  Publication id
     * @param referencedURI  Referenced URI
     * @param referencingURI Referencing URI
     */
    public ReferenceEntryPK(int namespaceId, int publicationId, String referencedURI, String referencingURI) {
        this(publicationId, referencedURI, referencingURI);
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
     * Getter method for the referenced URI.
     *
     * @return the referenced URI value
     */
    @Id
    @Column(name = "REFERENCED_URI")
    public String getReferencedURI() {
        return referencedURI;
    }

    /**
     * Setter method for the referenced URI.
     *
     * @param referencedURI the referenced URI value
     */
    public void setReferencedURI(String referencedURI) {
        this.referencedURI = referencedURI;
    }

    /**
     * Getter method for the referencing item.
     *
     * @return the referencing item value
     */
    @Id
    @Column(name = "REFERENCING_URI")
    public String getReferencingURI() {
        return referencingURI;
    }

    /**
     * Setter method for the referencing item.
     *
     * @param referencingURI the referencing item value
     */
    public void setReferencingURI(String referencingURI) {
        this.referencingURI = referencingURI;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ReferenceEntryPK that = (ReferenceEntryPK) o;
        return namespaceId == that.namespaceId && publicationId == that.publicationId
                && Objects.equals(referencedURI, that.referencedURI) && Objects.equals(referencingURI, that.referencingURI);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespaceId, publicationId, referencedURI, referencingURI);
    }
}
