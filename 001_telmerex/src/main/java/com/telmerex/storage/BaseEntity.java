/*
 * Common base for the persisted storage entities: subclasses supply getPK and a size estimate,
 * setPK does nothing unless overridden, and the entity name is the runtime class name.
 */
package com.telmerex.storage;

import com.telmerex.util.ObjectSizeProvider;

import java.io.Serializable;

import javax.persistence.Transient;

public abstract class BaseEntity implements ObjectSizeProvider, Serializable {

    private static final long serialVersionUID = 6116772864548823961L;
    
    @Transient
    abstract public Object getPK();
    
    @Transient
    public void setPK(Object obj) {};

    private String entityName;

    public BaseEntity() {
        entityName = getClass().getName();
    }

    @Override
    public String getEntityName() {
        return entityName;
    }
}
