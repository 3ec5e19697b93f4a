package com.telmerex.storage;

import com.telmerex.util.ObjectSize;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * Structure groups.
 *
 */
@Entity
@DiscriminatorValue("StructureGroup")
public class StructureGroup extends TaxonomyItem
{
    /**
     * Stored in the shared TAXFACETS table, reusing the facet name column.
     */
    private String title;
    /**
     * Publish path is kept in the facet description column, since all taxonomy items share one
     * table.
     */
    private String directory;

    /**
     * Constructor
     */
    public StructureGroup()
    {
        super();
    }

    /**
     * Constructor
     *
     * @param namespaceId   - the namespaceId of the structure group
     * @param publicationId - the publicationId of the structure group
     * @param taxonomyId    - the taxonomyId of the structure group
     */
    public StructureGroup(int namespaceId, int publicationId, int taxonomyId)
    {
        // Sets only the three ids; every other field keeps its default, including relatedItems at
        // -1.
        super.setNamespaceId(namespaceId);
        super.setPublicationId(publicationId);
        super.setTaxonomyId(taxonomyId);
    }

    /**
     * Returns structure group publish path
     *
     * @return structure group publish path
     */
    @Column(name = "FACET_DESCRIPTION")
    public String getDirectory()
    {
        return directory;
    }

    /**
     * Sets structure group publish path
     *
     * @param directory publish path
     */
    public void setDirectory(String directory)
    {
        this.directory = directory;
    }

    /**
     * Returns the Title of Structure Group
     *
     * @return Title of structure group
     */
    @Column(name = "FACET_NAME")
    public String getTitle()
    {
        return title;
    }

    /**
     * Sets Title of the Structure Group
     *
     * @param title of structure group
     */
    public void setTitle(String title)
    {
        this.title = title;
    }


    /**
     * Adds 8 bytes and the two strings to the base estimate, which already counts parent.
     */
    @Override
    @Transient
    public int getObjectSize()
    {
        return 4 * 2 + ObjectSize.sizeofString(directory) + ObjectSize.sizeofString(title) +
               super.getObjectSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // The selector is written as a literal, since it equals this class's discriminator value.
        return String.format("StructureGroup [depth=%s, id=%s, internalId=%s, itemSelector=%s, itemType=%s, keywordRelations=%s, left=%s, parent=%s, namespaceId=%s, publicationId=%s, relatedItems=%s, right=%s, taxonomyId=%s, hasChildren=%s, title=%s, directory=%s]",
                             getDepth(), getId(), getInternalId(), "StructureGroup", getItemType(), getKeywordRelations(), getLeft(), getParent(), getNamespaceId(), getPublicationId(), getRelatedItems(), getRight(), getTaxonomyId(), isHasChildren(), getTitle(), getDirectory());
    }
}
