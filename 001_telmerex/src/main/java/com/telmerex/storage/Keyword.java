/*
 * Maps a taxonomy item whose discriminator value is "Keyword" to a JPA entity. It adds a name, a
 * description and an identification flag to the columns that TaxonomyItem already maps. The
 * three-argument constructor fills the inherited namespace, publication and taxonomy ids, while
 * the no-argument one leaves everything for JPA to populate. getObjectSize extends the parent's
 * estimate with this class's own strings, and toString prints both local and inherited state.
 */
package com.telmerex.storage;

import com.telmerex.util.ObjectSize;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("Keyword")
public class Keyword extends TaxonomyItem
{
    private String name;
    private String description;
    private boolean isUsedForIdentification;

    public Keyword()
    {

    }

    /**
     * The ids are stored in TaxonomyItem, so they are set through the superclass setters rather
     * than on local fields.
     */
    public Keyword(int namespaceId, int publicationId, int taxonomyId)
    {
        super.setNamespaceId(namespaceId);
        super.setPublicationId(publicationId);
        super.setTaxonomyId(taxonomyId);
    }

    @Column(name = "FACET_NAME")
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Column(name = "FACET_DESCRIPTION")
    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * The mapping sits on the getter, and the getter is named isUsedForIdentification, so the
     * persistent property is usedForIdentification. Renaming the getter or setter changes what JPA
     * looks for.
     */
    @Column(name = "FACET_ISUSEDFORIDENTIFICATION")
    public boolean isUsedForIdentification()
    {
        return isUsedForIdentification;
    }

    public void setUsedForIdentification(boolean usedForIdentification)
    {
        isUsedForIdentification = usedForIdentification;
    }

    @Override
    @Transient
    public int getObjectSize()
    {
        // Adds a fixed 8 to the estimated sizes of name and description and to the inherited
        // estimate. The flag has no separate term, and a new string field would need its own
        // sizeofString call here.
        return 8 + ObjectSize.sizeofString( name ) + ObjectSize.sizeofString( description ) + super.getObjectSize();
    }

    @Override
    public String toString()
    {
        // The format string has nineteen placeholders, matched by position to the nineteen
        // arguments below. Reordering either side without the other mislabels every value after
        // the change.
        return String.format( "Keyword [description=%s, name=%s, getDepth()=%s, getId()=%s, getInternalId()=%s, getItemType()=%s, getKey()=%s, getKeywordRelations()=%s, getLeft()=%s, getPK()=%s, getParent()=%s, getNamespaceId=%s, getPublicationId()=%s, getRelatedItems()=%s, getRight()=%s, getTaxonomyId()=%s, isAbstract()=%s, isHasChildren()=%s, isNavigable()=%s]",
                description, name, getDepth(), getId(), getInternalId(), getItemType(), getKey(), getKeywordRelations(), getLeft(), getPK(),
                getParent(), getNamespaceId(), getPublicationId(), getRelatedItems(), getRight(), getTaxonomyId(), isAbstract(), isHasChildren(),
                isNavigable() );
    }
}
