/*
 * Maps a PAGE row as an ItemMeta with a page-specific file name, URL and template id, using item
 * type 64 and item selector "page". The copying constructor passes a com.telmerex.meta.PageMeta
 * and its custom metadata to the ItemMeta constructor. It then copies the path, URL path and
 * template id, blanks the trustee, and, when a structure group is present, adds a related keyword
 * built from it. createStructureGroup parses the structure group as a CMURI, and when parsing
 * fails it logs a warning and falls back to a placeholder URI instead of throwing.
 */
package com.telmerex.storage;

import com.telmerex.util.CMURI;
import com.telmerex.util.ObjectSize;

import java.text.ParseException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "PAGE")
public class PageMeta extends ItemMeta
{
    private static final Logger LOG = LoggerFactory.getLogger( PageMeta.class );

    private String fileName;
    private String url;
    private int templateId;

    public PageMeta()
    {
        setItemSelector( "page" );
        // This is the same type code 64 that the copying constructor passes to super, so both
        // construction paths yield the same item type.
        setItemType( 64 );
    }

    public PageMeta( com.telmerex.meta.PageMeta pageMeta )
    {
        super( pageMeta, pageMeta.getCustomMeta(), 64 );

        // A page without a structure group gets no extra related keyword.
        if(pageMeta.getStructureGroup() != null)
        {
            // createStructureGroup copies the namespace, publication and item ids as they stand at
            // this point, so it has to run after the super call.
            getRelatedKeywords().add( createStructureGroup( pageMeta.getStructureGroup() ) );
        }

        fileName = pageMeta.getPath();
        url = pageMeta.getURLPath();
        templateId = pageMeta.getTemplateId();
        setTrustee( "" );
        setItemSelector( "page" );
    }

    @Column(name = "FILENAME")
    public String getFileName()
    {
        return fileName;
    }

    public void setFileName( String fileName )
    {
        this.fileName = fileName;
    }

    @Column(name = "URL")
    public String getUrl()
    {
        return url;
    }

    public void setUrl( String url )
    {
        this.url = url;
    }

    @Column(name = "TEMPLATE_ID")
    public int getTemplateId()
    {
        return templateId;
    }

    public void setTemplateId( int templateId )
    {
        this.templateId = templateId;
    }

    @Override
    @Transient
    public int getObjectSize()
    {
        // Adds the url estimate and a fixed 4 to ItemMeta's estimate; fileName is not counted.
        return super.getObjectSize() + ObjectSize.sizeofString( url ) + 4;
    }

    private RelatedKeyword createStructureGroup( String structureGroup )
    {
        final RelatedKeyword relatedKeyword = new RelatedKeyword();
        // This placeholder keeps keywordURI non-null when parsing throws, so the setters below
        // always have a URI to read ids and type from.
        CMURI keywordURI = new CMURI( null, -1, -1, -1, -1 );
        try
        {
            keywordURI = new CMURI( structureGroup );
        }
        catch ( ParseException e )
        {
            LOG.warn( "Unable to parse the URI's for related keyword, assuming legacy keyword relations" );
        }
        // Keyword id and taxonomy id both take the URI's item id, and category name and keyword
        // name both take the raw structure-group string.
        relatedKeyword.setKeywordId( keywordURI.getItemId() );
        relatedKeyword.setTaxonomyId( keywordURI.getItemId() );
        relatedKeyword.setCategoryName( structureGroup );
        relatedKeyword.setKeywordName( structureGroup );
        relatedKeyword.setNamespaceId( getNamespaceId() );
        relatedKeyword.setPublicationId( getPublicationId() );
        relatedKeyword.setItemId( getItemId() );
        // The facet type comes from the parsed URI's item type, or from the placeholder's when
        // parsing failed.
        relatedKeyword.setTaxFacetType( keywordURI.getItemType() );

        return relatedKeyword;
    }
}
