/*
 * Holds the six-part composite identifier of a LinkInfo row. It serves both as the @IdClass that
 * JPA uses for LinkInfo identity and as the value that LinkInfo.getPK returns. It is Serializable
 * and defines value equality over all six ints, so two separately built keys with the same values
 * identify the same entity. Property and column names mirror LinkInfo's @Id getters exactly, and
 * renaming one side without the other breaks the mapping.
 */
package com.telmerex.storage;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Id;

@Embeddable
public class LinkInfoPK implements Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized keys readable across builds, as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 8748291285213566872L;
    private int namespaceId;
    private int publicationId;
    private int pageId;
    private int componentId;
    private int templateId;
    private int componentPosition;

    /**
     * JPA creates id classes reflectively, so a no-argument constructor is required; all six ids
     * then start at 0.
     */
    public LinkInfoPK()
    {
        // Default constructor.
    }

    /**
     * The argument order is namespace, publication, page, component, template, position, matching
     * how LinkInfo.getPK calls it.
     */
    public LinkInfoPK( int namespaceId, int publicationId, int pageId, int componentId, int templateId, int componentPosition )
    {
        this.namespaceId = namespaceId;
        this.publicationId = publicationId;
        this.pageId = pageId;
        this.componentId = componentId;
        this.templateId = templateId;
        this.componentPosition = componentPosition;
    }

    @Id
    @Column( name = "NAMESPACE_ID" )
    public int getNamespaceId()
    {
        return namespaceId;
    }

    public void setNamespaceId( int namespaceId )
    {
        this.namespaceId = namespaceId;
    }

    @Id
    @Column( name = "PUBLICATION_ID" )
    public int getPublicationId()
    {
        return publicationId;
    }

    public void setPublicationId( int publicationId )
    {
        this.publicationId = publicationId;
    }

    @Id
    @Column( name = "PAGE_ID" )
    public int getPageId()
    {
        return pageId;
    }

    public void setPageId( int pageId )
    {
        this.pageId = pageId;
    }

    @Id
    @Column( name = "COMPONENT_ID" )
    public int getComponentId()
    {
        return componentId;
    }

    public void setComponentId( int componentId )
    {
        this.componentId = componentId;
    }

    @Id
    @Column( name = "COMPONENT_TEMPLATE_ID" )
    public int getTemplateId()
    {
        return templateId;
    }

    public void setTemplateId( int templateId )
    {
        this.templateId = templateId;
    }

    @Id
    @Column( name = "COMPONENT_POSITION" )
    public int getComponentPosition()
    {
        return componentPosition;
    }

    public void setComponentPosition( int componentPosition )
    {
        this.componentPosition = componentPosition;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
            return true;
        // Comparing with getClass rather than instanceof means a subclass instance never equals a
        // LinkInfoPK, even with identical values, which keeps equals symmetric.
        if ( o == null || getClass() != o.getClass() )
            return false;
        LinkInfoPK that = (LinkInfoPK) o;
        return namespaceId == that.namespaceId && publicationId == that.publicationId && pageId == that.pageId && componentId == that.componentId &&
                templateId == that.templateId && componentPosition == that.componentPosition;
    }

    @Override
    public int hashCode()
    {
        // hashCode uses exactly the six fields that equals compares, so equal keys always hash
        // alike. Any field added to one method must be added to the other.
        return Objects.hash( namespaceId, publicationId, pageId, componentId, templateId, componentPosition );
    }
}
