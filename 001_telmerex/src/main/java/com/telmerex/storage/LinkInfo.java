/*
 * Persists a LINK_INFO row that ties a component, rendered with a template at a position on a
 * page, to a URL within a namespace and publication. Six getters carry @Id and together form the
 * composite key, which JPA pairs with LinkInfoPK's properties of the same names through @IdClass.
 * getPK builds that same key object from the current field values. Template priority and URL are
 * ordinary columns and take no part in identity, and getObjectSize gives a rough size estimate
 * from a fixed base plus the URL.
 */
package com.telmerex.storage;

import com.telmerex.util.ObjectSize;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "LINK_INFO")
@IdClass(LinkInfoPK.class)
public class LinkInfo extends BaseEntity
{
    private int namespaceId;
    private int publicationId;
    private int pageId;
    private int componentId;
    private int templateId;
    private int componentPosition;
    private int templatePriority;
    private String url;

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

    /**
     * The property is called templateId but maps to COMPONENT_TEMPLATE_ID. LinkInfoPK uses the
     * same property and column names, which is what the pairing relies on.
     */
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

    /**
     * Priority is not part of the key, so two rows that differ only in priority would be treated
     * as the same entity.
     */
    @Column( name = "COMPONENT_TEMPLATE_PRIORITY" )
    public int getTemplatePriority()
    {
        return templatePriority;
    }

    public void setTemplatePriority( int templatePriority )
    {
        this.templatePriority = templatePriority;
    }

    @Column( name = "URL" )
    public String getUrl()
    {
        return url;
    }

    public void setUrl( String url )
    {
        this.url = url;
    }

    /**
     * A fixed 40 is added to the estimate for url, which is the only variable-size term. The six
     * key ints and the priority have no separate terms.
     */
    @Transient
    public int getObjectSize()
    {
        return 40 + ObjectSize.sizeofString( url );
    }

    @Override
    @Transient
    public Object getPK()
    {
        // A new key object is built on every call, so callers must compare keys with equals.
        // LinkInfoPK defines equals over all six ids.
        return new LinkInfoPK( namespaceId, publicationId, pageId, componentId, templateId, componentPosition );
    }

    @Override
    public String toString()
    {
        // Non-key fields are printed as well as the key. A null url prints as 'null'.
        final StringBuilder sb = new StringBuilder( "LinkInfo{" );
        sb.append( "namespaceId=" ).append( namespaceId );
        sb.append( ", publicationId=" ).append( publicationId );
        sb.append( ", pageId=" ).append( pageId );
        sb.append( ", componentId=" ).append( componentId );
        sb.append( ", templateId=" ).append( templateId );
        sb.append( ", componentPosition=" ).append( componentPosition );
        sb.append( ", templatePriority=" ).append( templatePriority );
        sb.append( ", url='" ).append( url ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }
}
