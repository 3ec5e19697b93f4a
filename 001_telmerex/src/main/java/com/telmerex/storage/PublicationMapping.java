/*
 * Persists a row that maps a virtual publication id to a real publication id within a namespace,
 * tagged with a mapping key. The virtual id alone is the primary key; it is generated from the
 * SEQ_PUBLICATION_MAPPINGS sequence, and getPK returns it. Namespace, real id and mapping key are
 * plain columns that the schema marks not null. getObjectSize always reports 0, so these entities
 * add nothing to size estimates.
 */
package com.telmerex.storage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Publication mapping entity.
 */
@Entity
@Table(name = "PUBLICATION_MAPPINGS")
public class PublicationMapping extends BaseEntity
{
    private int namespaceId;
    private int virtualPublicationId;
    private int realPublicationId;
    private String mappingKey;

    /**
     * The key is this column alone, so several mappings may point at the same real publication or
     * share a mapping key.
     */
    @Id
    @SequenceGenerator( name = "SEQ_PUBLICATION_MAPPINGS",
            sequenceName = "SEQ_PUBLICATION_MAPPINGS" )
    @GeneratedValue( generator = "SEQ_PUBLICATION_MAPPINGS" )
    @Column(name = "VIRTUAL_PUBLICATION_ID", nullable = false)
    public int getVirtualPublicationId()
    {
        return virtualPublicationId;
    }

    public void setVirtualPublicationId( int publicationId )
    {
        this.virtualPublicationId = publicationId;
    }

    @Column(name = "NAMESPACE_ID", nullable = false)
    public int getNamespaceId()
    {
        return namespaceId;
    }

    public void setNamespaceId( int namespaceId )
    {
        this.namespaceId = namespaceId;
    }

    @Column(name = "REAL_PUBLICATION_ID", nullable = false)
    public int getRealPublicationId()
    {
        return realPublicationId;
    }

    public void setRealPublicationId( int publicationId )
    {
        this.realPublicationId = publicationId;
    }

    /**
     * nullable = false marks the column NOT NULL, so storing a mapping with a null key is rejected
     * by the database.
     */
    @Column(name = "MAPPING_KEY", nullable = false)
    public String getMappingKey()
    {
        return mappingKey;
    }

    public void setMappingKey( String mappingKey )
    {
        this.mappingKey = mappingKey;
    }

    @Transient
    @Override
    public Object getPK()
    {
        // The int id is autoboxed to an Integer.
        return virtualPublicationId;
    }

    @Transient
    @Override
    public int getObjectSize()
    {
        // Returns 0 whatever the length of mappingKey.
        return 0;
    }
}
