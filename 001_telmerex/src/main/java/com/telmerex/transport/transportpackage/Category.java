/*
 * Holds one category read by JAXB from a transport package: an Id attribute, a Name attribute and
 * a list of Keyword elements. The keyword methods, merge and getCategory all first build a
 * separate, non-serialized list of taxonomy keywords from the bound elements, once, on first use.
 * After that they read or extend only that list. merge appends another category's keywords, and
 * getCategory copies the name and keywords into a meta Category.
 */
package com.telmerex.transport.transportpackage;

import com.telmerex.util.TCMURI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Category
 * -------------------
 * 
 * Maps to the TransportPackage.xsd CategoryType
 * 
 *  
 */
@XmlAccessorType( XmlAccessType.FIELD )
public class Category
{
	/**
	 * TCMURIAdapter converts the Id attribute to and from a TCMURI.
	 */
	@XmlAttribute(name = "Id")
	@XmlJavaTypeAdapter( TCMURIAdapter.class )
	private TCMURI categoryURI;

	@XmlAttribute(name = "Name")
	private String name;

	/**
	 * Only initKeywords reads this list, so keywords added later through addKeyWord or merge are
	 * never written back here.
	 */
	@XmlElement(name = "Keyword")
	private List<Keyword> keywordList;

	/*
	 * Will contain the real keywords.
	 */
	@XmlTransient
	private List<com.telmerex.taxonomies.Keyword> keywords;

    /**
     * Keywords match on name alone, using equals, so same-named keywords from different taxonomies
     * count as a match.
     */
    public boolean containsKeyword( com.telmerex.taxonomies.Keyword keyword )
    {
		if ( keywords == null )
            initKeywords();

		com.telmerex.taxonomies.Keyword kw = null;
		for ( Iterator<com.telmerex.taxonomies.Keyword> i = keywords.iterator(); i.hasNext(); )
		{
			kw = i.next();
			if ( kw.getKeywordName().equals( keyword.getKeywordName() ) )
				return true;
		}
        return false;
    }

    public Iterator<com.telmerex.taxonomies.Keyword>  getKeywords()
    {
		if ( keywords == null )
            initKeywords();

        return keywords.iterator();
    }

    public void addKeyWord( String keywordName )
    {
		if ( keywords == null )
            initKeywords();
		// The name goes into the first constructor argument, the taxonomy URI; the keyword URI is
		// empty and the keyword name and parent are null.
        keywords.add( new com.telmerex.taxonomies.Keyword( keywordName, "", null, null ) );
    }

    public void addKeyWord( com.telmerex.taxonomies.Keyword keyword )
    {
        if ( keywords == null )
            initKeywords();

        keywords.add( keyword );
    }

	public String getName()
	{
		return name;
	}
    
    public TCMURI getCategoryURI()
    {
        return categoryURI;
    }

	/**
	 * Merge the supplied category with this category.
	 * Any new keywords are added to this categories list
	 */
	public void merge ( Category category )
	{
		if ( keywords == null )
		{
			initKeywords();
		}
		if ( category.keywords == null )
		{
			category.initKeywords();
		}

		// Every keyword of the other category is appended with no check against existing names, so
		// a name present in both lists ends up twice.
		this.keywords.addAll( category.keywords );
	}

    public com.telmerex.meta.Category getCategory()
    {
        if ( keywords == null )
            initKeywords();

        com.telmerex.meta.Category result = new com.telmerex.meta.Category();
        // The array is sized exactly to the list, so toArray fills it in place rather than
        // allocating a new one.
        com.telmerex.taxonomies.Keyword[] catKeywords = new com.telmerex.taxonomies.Keyword[ keywords.size() ];
        
	    result.setName( name );
        keywords.toArray( catKeywords );
        result.setKeywords( catKeywords );
        
        return result;
    }

    private void initKeywords()
    {
        keywords = new ArrayList<com.telmerex.taxonomies.Keyword>();
        // Each bound Keyword becomes a taxonomy keyword built from its taxonomy id, keyword id and
        // name, keeping document order.
        for ( Iterator<Keyword> i = keywordList.iterator(); i.hasNext(); )
        {
            Keyword argumentKeyword = i.next();
            keywords.add( new com.telmerex.taxonomies.Keyword( argumentKeyword.getTaxonomyId(),
                                                               argumentKeyword.getKeywordId(),
                                                               argumentKeyword.getKeywordName() ) );
        }
    }
}
