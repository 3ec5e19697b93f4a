package com.telmerex.storage;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Id;

/**
 * Compound primary for the PageContent entity.
 */
@Embeddable
public class PageContentPK implements Serializable {
    /**
     * Shares its serial version with LinkInfoPK and others, so the number alone does not identify
     * this class.
     */
    private static final long serialVersionUID = 8748291285213566872L;

    /**
     * Field order matches the PageContentPK(namespaceId, publicationId, pageId) constructor that
     * PageContent.getPK calls; swapping arguments there would silently build the wrong key.
     */
    private int namespaceId;
    private int publicationId;
    private int pageId;

    /**
     * Default constructor.
     */
    public PageContentPK() {
        //Default constructor
    }

    /**
     * Constructor with publication and page ID...
     *
     * @param publicationId Publication ID
     * @param pageId        Page ID
     */
    public PageContentPK(int publicationId, int pageId) {
        // Values are stored unchecked; zero or negative ids pass through.
        this.publicationId = publicationId;
        this.pageId = pageId;
    }

    /**
     * Constructor with namespace, publication and page ID.
     *
     * @param namespaceId   Namespace ID
     * @param publicationId Publication ID
     * @param pageId        Page ID
     */
    public PageContentPK(int namespaceId, int publicationId, int pageId) {
        this(publicationId, pageId);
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
     * Getter method for the page id.
     *
     * @return the page id value
     */
    @Id
    @Column(name = "PAGE_ID")
    public int getPageId() {
        return pageId;
    }

    /**
     * Setter method for the page id.
     *
     * @param pageId the page id value
     */
    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PageContentPK that = (PageContentPK) o;
        return namespaceId == that.namespaceId && publicationId == that.publicationId && pageId == that.pageId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespaceId, publicationId, pageId);
    }
}
