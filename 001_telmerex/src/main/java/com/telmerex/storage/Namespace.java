/*
 * Maps a NAMESPACE row that pairs a numeric id with a unique prefix string. When JPA generates the
 * id, it draws from the SEQ_NAMESPACE_VALUE sequence starting at NamespaceConstants.INITIAL_NS;
 * the two-argument constructor lets callers set both values directly. Equality and hashCode cover
 * both id and prefix, whereas getPK returns only the id. Two objects can therefore share a key yet
 * be unequal if their prefixes differ.
 */
package com.telmerex.storage;

import com.telmerex.util.ObjectSize;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "NAMESPACE")
public class Namespace extends BaseEntity
{

    private int namespaceId;
    private String prefix;

    public Namespace()
    {
    }

    public Namespace( int namespaceId, String prefix )
    {
        this.namespaceId = namespaceId;
        this.prefix = prefix;
    }

    @Id
    @Column( name = "NAMESPACE_ID" )
    @SequenceGenerator( name = "SEQ_NAMESPACE_VALUE",
            sequenceName = "SEQ_NAMESPACE_VALUE",
            initialValue = NamespaceConstants.INITIAL_NS )
    @GeneratedValue( generator = "SEQ_NAMESPACE_VALUE" )
    public int getNamespaceId()
    {
        return namespaceId;
    }

    public void setNamespaceId( int namespaceId )
    {
        this.namespaceId = namespaceId;
    }

    /**
     * The unique constraint makes a second namespace with the same prefix fail when the database
     * inserts it.
     */
    @Column( name = "PREFIX", unique = true )
    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix( String prefix )
    {
        this.prefix = prefix;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }
        final Namespace namespace = (Namespace) o;
        // Objects.equals accepts a null prefix on either side. For example, ids 3 and 3 with
        // prefixes "a" and null are unequal, while two null prefixes with the same id are equal.
        return namespaceId == namespace.namespaceId && Objects.equals( prefix, namespace.prefix );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( namespaceId, prefix );
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder( "Namespace{" );
        sb.append( "namespaceId=" ).append( namespaceId );
        sb.append( ", prefix='" ).append( prefix ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }

    @Transient
    @Override
    public Object getPK()
    {
        // The int id is autoboxed to an Integer to satisfy the Object return type.
        return namespaceId;
    }

    @Transient
    @Override
    public int getObjectSize()
    {
        // A fixed 4 is added to the prefix's estimated size.
        return 4 + ObjectSize.sizeofString( prefix );
    }
}
