/*
 * Maps a PUBLICATIONS row identified by a namespace id and publication id. JPA matches that pair
 * against PublicationPk through @IdClass, and getPK rebuilds it on demand. Besides the key, the
 * row holds a title, a key string, and two path/URL pairs: one for publication output and one for
 * multimedia. The no-argument constructor serves JPA, the key-only one leaves every string null,
 * and the full one sets all eight fields. getObjectSize adds a fixed base to the estimated size of
 * each of the six strings.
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
@Table(name = "PUBLICATIONS")
@IdClass(PublicationPk.class)
public class Publication extends BaseEntity
{
    private int namespaceId;
    private int id;
    private String title;
    private String key;
    private String publicationPath;
    private String publicationUrl;
    private String multimediaPath;
    private String multimediaUrl;

    public Publication()
    {
        // Default constructor necessary for JPA.
    }

    /**
     * Only the two key fields are set; every string stays null, and toString prints those as
     * 'null'.
     */
    public Publication( int namespaceId, int id )
    {
        this.namespaceId = namespaceId;
        this.id = id;
    }

    /**
     * All six trailing parameters are Strings in the order title, key, publication path,
     * publication URL, multimedia path, multimedia URL, so swapping two adjacent ones still
     * compiles.
     */
    public Publication( int namespaceId, int id, String title, String key, String publicationPath, String publicationUrl, String multimediaPath,
                        String multimediaUrl )
    {
        this.namespaceId = namespaceId;
        this.id = id;
        this.title = title;
        this.key = key;
        this.publicationPath = publicationPath;
        this.publicationUrl = publicationUrl;
        this.multimediaPath = multimediaPath;
        this.multimediaUrl = multimediaUrl;
    }

    @Id
    @Column(name = "NAMESPACE_ID", nullable = false)
    public int getNamespaceId()
    {
        return namespaceId;
    }

    public void setNamespaceId( int namespaceId )
    {
        this.namespaceId = namespaceId;
    }

    @Id
    @Column(name = "PUBLICATION_ID", nullable = false)
    public int getId()
    {
        return id;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    @Column(name = "PUBLICATION_TITLE")
    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    /**
     * PUBLICATION_KEY is an ordinary column and plays no part in the entity's identity.
     */
    @Column(name = "PUBLICATION_KEY")
    public String getKey()
    {
        return key;
    }

    public void setKey( String key )
    {
        this.key = key;
    }

    @Column(name = "PUBLICATION_PATH")
    public String getPublicationPath()
    {
        return publicationPath;
    }

    public void setPublicationPath( String publicationPath )
    {
        this.publicationPath = publicationPath;
    }

    @Column(name = "PUBLICATION_URL")
    public String getPublicationUrl()
    {
        return publicationUrl;
    }

    public void setPublicationUrl( String publicationUrl )
    {
        this.publicationUrl = publicationUrl;
    }

    @Column(name = "MULTIMEDIA_PATH")
    public String getMultimediaPath()
    {
        return multimediaPath;
    }

    public void setMultimediaPath( String multimediaPath )
    {
        this.multimediaPath = multimediaPath;
    }

    @Column(name = "MULTIMEDIA_URL")
    public String getMultimediaUrl()
    {
        return multimediaUrl;
    }

    public void setMultimediaUrl( String multimediaUrl )
    {
        this.multimediaUrl = multimediaUrl;
    }

    @Override
    @Transient
    public Object getPK()
    {
        // A new PublicationPk is created on each call from namespaceId and id, in that order.
        return new PublicationPk( namespaceId, id );
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder( "Publication{" );
        sb.append( "namespaceId=" ).append( namespaceId );
        sb.append( ", id=" ).append( id );
        sb.append( ", title='" ).append( title ).append( '\'' );
        sb.append( ", key='" ).append( key ).append( '\'' );
        sb.append( ", publicationPath='" ).append( publicationPath ).append( '\'' );
        sb.append( ", publicationUrl='" ).append( publicationUrl ).append( '\'' );
        sb.append( ", multimediaPath='" ).append( multimediaPath ).append( '\'' );
        sb.append( ", multimediaUrl='" ).append( multimediaUrl ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }

    @Transient
    public int getObjectSize()
    {
        // A fixed 16 is added to the estimates for all six strings, so adding a string field means
        // adding another term here.
        return 16 + ObjectSize.sizeofString( title ) + ObjectSize.sizeofString( key ) + ObjectSize.sizeofString( publicationPath ) +
                ObjectSize.sizeofString( publicationUrl ) + ObjectSize.sizeofString( multimediaPath ) + ObjectSize.sizeofString( multimediaUrl );
    }
}
