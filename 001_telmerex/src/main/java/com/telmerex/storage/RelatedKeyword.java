package com.telmerex.storage;

import com.telmerex.util.ObjectSize;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * An assignment of a keyword to an item.
 *
 */
@SuppressWarnings("PMD.TooManyMethods")
@Entity
@Table(name = "ITEM_CATEGORIES_AND_KEYWORDS")
public class RelatedKeyword extends BaseEntity
{
    private int relationId;
    private int namespaceId;
    private int keywordId;
    private int taxonomyId;
    private String categoryName;
    private String keywordName;
    private int publicationId;
    private int itemId;
    private int taxFacetType;
    /**
     * Count of extra int fields folded into the size estimate below.
     */
    private static final int SIX = 6;


    private ItemMeta relatedItem;

    /**
     * The key is the generated relation id alone, boxed to an Integer.
     */
    @Override
    @Transient
    public Object getPK()
    {
        // Holds zero until the sequence assigns a value on insert, so new unsaved relations all
        // share that key.
        return relationId;
    }

    /**
     * Returns an unique id of the keyword/taxonomy/item relationship.
     *
     * @return unique id of keyword/taxonomy/item relationship.
     */
    @Id
    @Column(name = "RELATION_ID")
    @SequenceGenerator(name = "SEQ_ITC_KEY", sequenceName = "SEQ_ITC_KEY")
    @GeneratedValue(generator = "SEQ_ITC_KEY")
    public int getRelationId()
    {
        return relationId;
    }

    /**
     * Sets the id of the keyword/taxonomy/item relationship.
     *
     * @param id of the relationship.
     */
    public void setRelationId(int id)
    {
        this.relationId = id;
    }

    /**
     * Returns namespace id of the item to which this keyword is assigned to.
     *
     * @return namespace id of the item.
     */
    @Column(name = "NAMESPACE_ID")
    public int getNamespaceId()
    {
        return namespaceId;
    }

    /**
     * Sets the namespace id of the item which has this keyword assignment.
     *
     * @param namespaceId namespace of the item.
     */
    public void setNamespaceId(int namespaceId)
    {
        this.namespaceId = namespaceId;
    }

    /**
     * Returns the unique id of the keyword.
     *
     * @return unique id of the keyword.
     */
    @Column(name = "KEYWORD_ID")
    public int getKeywordId()
    {
        return keywordId;
    }

    /**
     * Sets the unique id of the keyword.
     *
     * @param keywordId id of the keyword
     */
    public void setKeywordId(int keywordId)
    {
        this.keywordId = keywordId;
    }

    /**
     * Returns the unique id of the taxonomy which owns the keyword.
     *
     * @return id of the taxonomy owning this keyword.
     */
    @Column(name = "TAXONOMY_ID")
    public int getTaxonomyId()
    {
        return taxonomyId;
    }

    /**
     * Sets the id of the taxonomy which owns this keyword.
     *
     * @param taxonomyId taxonomy owning the keyword.
     */
    public void setTaxonomyId(int taxonomyId)
    {
        this.taxonomyId = taxonomyId;
    }

    /**
     * Returns the name of the category which contains the keyword.
     *
     * @return name of the category.
     */
    @Column(name = "CATEGORY")
    public String getCategoryName()
    {
        return categoryName;
    }

    /**
     * Sets the name of the category which contains the keyword.
     *
     * @param categoryName of the category containing this keyword.
     */
    public void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
    }

    /**
     * Returns the name of the keyword assigned to an Item.
     *
     * @return keyword name.
     */
    @Column(name = "KEYWORD")
    public String getKeywordName()
    {
        return keywordName;
    }

    /**
     * Sets the name of the keyword assigned to an Item.
     *
     * @param keywordName keyword name.
     */
    public void setKeywordName(String keywordName)
    {
        this.keywordName = keywordName;
    }

    /**
     * Returns the id of the Publication of the item which has assigned keyword to it.
     *
     * @return Publication id of the item which has assigned keyword to it.
     */
    @Column(name = "PUBLICATION_ID")
    public int getPublicationId()
    {
        return publicationId;
    }

    /**
     * Sets the id of the Publication of the item to which the keyword is assigned.
     *
     * @param publicationId Publication id of the item to which the keyword is assigned..
     */
    public void setPublicationId(int publicationId)
    {
        this.publicationId = publicationId;
    }

    /**
     * Returns unique id of the Item  to which the keyword is assigned.
     *
     * @return unique id of the Item to which the keyword is assigned.
     */
    @Column(name = "ITEM_REFERENCE_ID")
    public int getItemId()
    {
        return itemId;
    }

    /**
     * Sets the unique id of the Item  to which the keyword is assigned.
     *
     * @param itemId unique id of the Item  to which the keyword is assigned.
     */
    public void setItemId(int itemId)
    {
        this.itemId = itemId;
    }

    /**
     * Returns the taxonomy facet type.
     *
     * @return taxonomy facet type.
     */
    @Column(name = "TAXFACET_TYPE")
    public int getTaxFacetType()
    {
        return taxFacetType;
    }

    /**
     * Sets the facet type.
     *
     * @param taxFacetType of taxonomy
     */
    public void setTaxFacetType(int taxFacetType)
    {
        this.taxFacetType = taxFacetType;
    }

    /**
     * Returns the Item object the Keyword is assigned to.
     *
     * @return Item object.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(
    {
            // These columns are also mapped by the plain getters, so the join is marked read-only;
            // writes go through namespaceId, itemId and publicationId, and changing relatedItem
            // alone does not alter them.
            @JoinColumn(name = "NAMESPACE_ID",
                        referencedColumnName = "NAMESPACE_ID", insertable = false, updatable = false),
            @JoinColumn(name = "ITEM_REFERENCE_ID",
                        referencedColumnName = "ITEM_REFERENCE_ID", insertable = false, updatable = false),
            @JoinColumn(name = "PUBLICATION_ID",
                        referencedColumnName = "PUBLICATION_ID", insertable = false, updatable = false)
    })
    public ItemMeta getRelatedItem()
    {
        return relatedItem;
    }

    /**
     * Sets the Item object to which the Keyword is assigned.
     *
     * @param relatedItem - the Item to which the Keyword is assigned.
     */
    public void setRelatedItem(ItemMeta relatedItem)
    {
        this.relatedItem = relatedItem;
    }

    /**
     * Appending relatedItem calls its toString, which may load the lazy item if the session is
     * still open.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("RelatedKeyword{");
        sb.append("relationId=").append(relationId);
        sb.append(", namespaceId=").append(namespaceId);
        sb.append(", keywordId=").append(keywordId);
        sb.append(", taxonomyId=").append(taxonomyId);
        sb.append(", categoryName='").append(categoryName).append('\'');
        sb.append(", keywordName='").append(keywordName).append('\'');
        sb.append(", publicationId=").append(publicationId);
        sb.append(", itemId=").append(itemId);
        sb.append(", taxFacetType=").append(taxFacetType);
        sb.append(", relatedItem=").append(relatedItem);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Estimate: 8 bytes, two strings, and 24 bytes for six more ints (4 * 6), so null strings
     * still leave 32 plus whatever sizeofString returns.
     */
    @Transient
    public int getObjectSize()
    {
        // Only the two name strings vary; keep SIX in step with the int fields.
        return 4 * 2 + ObjectSize.sizeofString(categoryName) + ObjectSize.sizeofString(keywordName) + 4 * SIX;
    }

}
