package com.telmerex.storage;

import com.telmerex.util.ObjectSize;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A object representing a class which is or can be part of the taxonomy.<br/>
 * Usually such class contains a list of KeywordRelation of relates such object to
 * a web page.
 *
 */
@Entity
@Table(name = "TAXFACETS")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "ITEM_SELECTOR", discriminatorType = DiscriminatorType.STRING)
@SuppressWarnings("PMD.TooManyMethods")
public class TaxonomyItem extends BaseEntity
{
    /**
     * Generated surrogate key; the business id is held separately in id.
     */
    private int internalId;
    private int id;
    private int namespaceId;
    private int publicationId;
    private int taxonomyId;
    private String parent;
    private boolean hasChildren;
    private boolean isAbstract;
    private boolean isNavigable;
    private String key;
    private int depth;
    private int left;
    private int right;
    private int itemType;
    /**
     * -1 means no explicit count was set, so the getter falls back to totalRelatedItems.
     */
    private int relatedItems = -1;
    private int totalRelatedItems;
    /**
     * Extra bytes counted for the three boolean flags in the size estimate.
     */
    private static final int THREE = 3;
    /**
     * Number of int fields counted in the size estimate.
     */
    private static final int ELEVEN = 11;

    /**
     * Starts empty rather than null so addKeywordRelation works on a new item.
     */
    private List<KeywordRelation> keywordRelations = new ArrayList<KeywordRelation>();

    public TaxonomyItem()
    {
    }

    /**
     * Constructor
     *
     * @param namespaceId   - the namespaceId of the taxonomy
     * @param publicationId - the publicationId of the taxonomy
     * @param taxonomyId    - the id of the taxonomy
     */
    public TaxonomyItem(int namespaceId, int publicationId, int taxonomyId)
    {
        this.namespaceId = namespaceId;
        this.publicationId = publicationId;
        this.taxonomyId = taxonomyId;
    }

    /**
     * Gets internal ID of the class.
     *
     * @return internal ID
     */
    @Id
    @Column(name = "NODE_ID")
    @SequenceGenerator(name = "SEQ_TAXFACETS",
                       sequenceName = "SEQ_TAXFACETS")
    @GeneratedValue(generator = "SEQ_TAXFACETS")
    public int getInternalId()
    {
        return internalId;
    }

    /**
     * Sets internal ID of the class.
     *
     * @param internalId ID
     */
    public void setInternalId(int internalId)
    {
        this.internalId = internalId;
    }

    /**
     * Gets ID.
     *
     * @return ID
     */
    @Column(name = "FACET_ID")
    public int getId()
    {
        return id;
    }

    /**
     * Sets ID.
     *
     * @param id ID
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Gets namespace ID.
     *
     * @return namespace ID
     */
    @Column(name = "NAMESPACE_ID")
    public int getNamespaceId()
    {
        return namespaceId;
    }

    /**
     * Sets namespace ID.
     *
     * @param namespaceId namespace ID
     */
    public void setNamespaceId(int namespaceId)
    {
        this.namespaceId = namespaceId;
    }

    /**
     * Gets publication ID.
     *
     * @return publication ID
     */
    @Column(name = "PUBLICATION_ID")
    public int getPublicationId()
    {
        return publicationId;
    }

    /**
     * Sets publication ID.
     *
     * @param publicationId publication ID
     */
    public void setPublicationId(int publicationId)
    {
        this.publicationId = publicationId;
    }

    /**
     * Gets taxonomy ID.
     *
     * @return taxonomy ID
     */
    @Column(name = "TAXONOMY_ID")
    public int getTaxonomyId()
    {
        return taxonomyId;
    }

    /**
     * Sets taxonomy ID.
     *
     * @param taxonomyId taxonomy ID
     */
    public void setTaxonomyId(int taxonomyId)
    {
        this.taxonomyId = taxonomyId;
    }

    /**
     * Gets parent.
     *
     * @return parent
     */
    @Column(name = "FACET_PARENT")
    public String getParent()
    {
        return parent;
    }

    /**
     * Sets parent.
     *
     * @param parent parent
     */
    public void setParent(String parent)
    {
        this.parent = parent;
    }

    /**
     * Tests whether class has children.
     *
     * @return <code>true</code> if class has children.
     */
    @Column(name = "FACET_HASCHILDREN")
    public boolean isHasChildren()
    {
        return hasChildren;
    }

    /**
     * Sets whether class has children
     *
     * @param hasChildren - whether class has children
     */
    public void setHasChildren(boolean hasChildren)
    {
        this.hasChildren = hasChildren;
    }

    /**
     * Tests whether class is abstract.
     *
     * @return <code>true</code> if class is abstract.
     */
    @Column(name = "FACET_ISABSTRACT")
    public boolean isAbstract()
    {
        return isAbstract;
    }

    /**
     * Sets whether class is abstract or not
     *
     * @param anAbstract - whether class is abstract or not.
     */
    public void setAbstract(boolean anAbstract)
    {
        isAbstract = anAbstract;
    }

    /**
     * Tests whether class is navigable.
     *
     * @return <code>true</code> if class is navigable.
     */
    @Column(name = "FACET_ISNAVIGABLE")
    public boolean isNavigable()
    {
        return isNavigable;
    }

    /**
     * Sets whether class is navigable or not
     *
     * @param navigable - whether class is navigable or not.
     */
    public void setNavigable(boolean navigable)
    {
        isNavigable = navigable;
    }

    /**
     * Gets key.
     *
     * @return key
     */
    @Column(name = "FACET_KEY")
    public String getKey()
    {
        return key;
    }

    /**
     * Sets key.
     *
     * @param key key
     */
    public void setKey(String key)
    {
        this.key = key;
    }

    /**
     * Gets depth of the class in hierarchy.
     *
     * @return depth in hierarchy.
     */
    @Column(name = "FACET_DEPTH")
    public int getDepth()
    {
        return depth;
    }

    /**
     * Sets depth of the class in hierarchy.
     *
     * @param depth in hierarchy.
     */
    public void setDepth(int depth)
    {
        this.depth = depth;
    }

    /**
     * Gets left position of the class in hierarchy.
     *
     * @return left position in hierarchy.
     */
    @Column(name = "FACET_LEFT")
    public int getLeft()
    {
        return left;
    }

    /**
     * Sets left position of the class in hierarchy.
     *
     * @param left in hierarchy.
     */
    public void setLeft(int left)
    {
        this.left = left;
    }

    /**
     * Gets right position of the class in hierarchy.
     *
     * @return right position in hierarchy.
     */
    @Column(name = "FACET_RIGHT")
    public int getRight()
    {
        return right;
    }

    /**
     * Sets right position of the class in hierarchy.
     *
     * @param right position in hierarchy.
     */
    public void setRight(int right)
    {
        this.right = right;
    }

    /**
     * Gets item`s type.
     *
     * @return item`s type
     */
    @Column(name = "FACET_ITEMTYPE")
    public int getItemType()
    {
        return itemType;
    }

    /**
     * Sets item`s type.
     *
     * @param itemType item`s type
     */
    public void setItemType(int itemType)
    {
        this.itemType = itemType;
    }

    /**
     * Gets number of related items.
     *
     * @return number of related items
     */
    @Transient
    public int getRelatedItems()
    {
        // Only -1 triggers the fallback; any other value, including 0, is returned as set.
        if (relatedItems == -1)
        {
            return totalRelatedItems;
        }
        return relatedItems;
    }

    /**
     * Sets number of related items.
     *
     * @param relatedItems number of related items
     */
    public void setRelatedItems(int relatedItems)
    {
        this.relatedItems = relatedItems;
    }

    /**
     * Gets number of total related items.
     *
     * @return number of total related items
     */
    @Column(name = "TOTAL_RELATEDITEMS")
    public int getTotalRelatedItems()
    {
        return totalRelatedItems;
    }

    /**
     * Sets number of total related items.
     *
     * @param totalRelatedItems number of total related items
     */
    public void setTotalRelatedItems(int totalRelatedItems)
    {
        this.totalRelatedItems = totalRelatedItems;
    }

    /**
     * Gets assigned to this class keywords.
     *
     * @return assigned keyword
     */
    @OneToMany(mappedBy = "taxonomyItem", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @Fetch(value = FetchMode.SUBSELECT)
    public List<KeywordRelation> getKeywordRelations()
    {
        return keywordRelations;
    }

    /**
     * Sets keywords assigned to this class.
     *
     * @param keywordRelations assigned keywords
     */
    public void setKeywordRelations(final List<KeywordRelation> keywordRelations)
    {
        this.keywordRelations = keywordRelations;
    }

    /**
     * Adds assigned to this class keyword to the list.
     *
     * @param keywordAssignment assigned keyword.
     */
    @Transient
    public void addKeywordRelation(KeywordRelation keywordAssignment)
    {
        this.keywordRelations.add(keywordAssignment);
    }

    @Override
    @Transient
    public Object getPK()
    {
        return internalId;
    }

    /**
     * Expects an Integer; any other type throws ClassCastException and null throws on unboxing.
     */
    @Transient
    @Override
    public void setPK(Object objectInternalId)
    {
        internalId = (Integer) objectInternalId;
    }

    /**
     * Estimate: 8 plus eleven ints at 44 bytes plus three for booleans, so 55 bytes before the
     * parent string; key is not counted.
     */
    @Transient
    public int getObjectSize()
    {
        return 2 * 4 + ELEVEN * 4 + ObjectSize.sizeofString(parent) + THREE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("TaxonomyItem{");
        sb.append("internalId=").append(internalId);
        sb.append(", id=").append(id);
        sb.append(", namespaceId=").append(namespaceId);
        sb.append(", publicationId=").append(publicationId);
        sb.append(", taxonomyId=").append(taxonomyId);
        sb.append(", parent='").append(parent).append('\'');
        sb.append(", hasChildren=").append(hasChildren);
        sb.append(", isAbstract=").append(isAbstract);
        sb.append(", isNavigable=").append(isNavigable);
        sb.append(", key='").append(key).append('\'');
        sb.append(", depth=").append(depth);
        sb.append(", left=").append(left);
        sb.append(", right=").append(right);
        sb.append(", itemType=").append(itemType);
        sb.append(", relatedItems=").append(relatedItems);
        sb.append(", totalRelatedItems=").append(totalRelatedItems);
        sb.append(", keywordRelations=").append(keywordRelations);
        sb.append('}');
        return sb.toString();
    }
}
