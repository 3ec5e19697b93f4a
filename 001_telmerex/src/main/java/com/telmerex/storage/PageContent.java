/*
 * Persists the stored body of one page together with its character set. The row is keyed by
 * namespace, publication and page ids through PageContentPK. The content setter replaces empty
 * input with a single space, and the no-argument constructor calls it so that even a new entity
 * holds a space instead of null. getPK rebuilds the composite key from the three id fields, and
 * getObjectSize estimates memory from a base plus the content string.
 */
package com.telmerex.storage;

import com.telmerex.util.ObjectSize;
import com.telmerex.util.StringUtils;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@IdClass(PageContentPK.class)
@Table(name = "PAGE_CONTENT")
public class PageContent extends BaseEntity
{
    private int namespaceId;
    private int publicationId;
    private int pageId;
    private String content;
    private String charSet;
    private static final int LENGTH = 10000000;

    public PageContent()
    {
        // Routing the default through the setter makes the no-null, no-empty content rule hold
        // from construction onward.
        setContent( null );
    }

    @Id
    @Column(name = "NAMESPACE_ID")
    public int getNamespaceId()
    {
        return namespaceId;
    }

    public void setNamespaceId( int namespaceId )
    {
        this.namespaceId = namespaceId;
    }

    @Id
    @Column(name = "PUBLICATION_ID")
    public int getPublicationId()
    {
        return publicationId;
    }

    public void setPublicationId( int publicationId )
    {
        this.publicationId = publicationId;
    }

    @Id
    @Column(name = "PAGE_ID")
    public int getPageId()
    {
        return pageId;
    }

    public void setPageId( int pageId )
    {
        this.pageId = pageId;
    }

    @Column(name = "[CONTENT]", length = LENGTH)
    public String getContent()
    {
        return content;
    }

    /**
     * Set content string to a space if the incoming string is null or empty.
     *
     * @param content The new content.
     */
    public void setContent( String content )
    {
        // Input that StringUtils.isEmpty accepts is stored as " ". For example, null and "" both
        // read back as a single space, while "x" reads back unchanged.
        if ( StringUtils.isEmpty( content ) )
        {
            this.content = " ";
        }
        else
        {
            this.content = content;
        }
    }

    @Column(name = "CHARSET")
    public String getCharSet()
    {
        return charSet;
    }

    public void setCharSet( String charSet )
    {
        this.charSet = charSet;
    }

    @Override
    @Transient
    public Object getPK()
    {
        // A new key object is built on each call from the current namespace, publication and page
        // ids.
        return new PageContentPK( namespaceId, publicationId, pageId );
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder( "PageContent{" );
        sb.append( "namespaceId=" ).append( namespaceId );
        sb.append( ", publicationId=" ).append( publicationId );
        sb.append( ", pageId=" ).append( pageId );
        sb.append( ", content='" ).append( content ).append( '\'' );
        sb.append( ", charSet='" ).append( charSet ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }

    @Transient
    public int getObjectSize()
    {
        // A fixed 20 is added to the content estimate, and charSet is not counted. Because content
        // is never null after construction, sizeofString always receives a string here.
        return 20 + ObjectSize.sizeofString( content );
    }
}
