/*
 * Component metadata row that extends ItemMeta with a schema id and a multimedia flag. Both
 * constructors fix the item selector to "component" and the item type to 16, either through
 * setters or through the parent constructor. The size estimate adds 5 bytes to the parent's.
 */
package com.telmerex.storage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/** The ComponentMeta entity bean is mapped directly to the Component Metadata table. */
@Entity
@Table(name = "COMPONENT")
public class ComponentMeta extends ItemMeta {

    private Integer schemaId;
    private boolean isMultimedia;

    public ComponentMeta() {
        super();
        this.setItemSelector("component");
        this.setItemType(16);
        isMultimedia = false;
    }

    public ComponentMeta(com.telmerex.meta.ComponentMeta componentItem) {
        // Hands the source item, its custom metadata and type 16 to ItemMeta; the author is then
        // set as trustee.
        super(componentItem, componentItem.getCustomMeta(), 16);
        this.schemaId = componentItem.getSchemaId();
        this.setTrustee(componentItem.getAuthor());
        this.setItemSelector("component");
        this.isMultimedia = componentItem.isMultimedia();
    }

    @Column(name = "SCHEMA_ID")
    public Integer getSchemaId() {
        return this.schemaId;
    }

    public void setSchemaId(Integer schemaId) {
        this.schemaId = schemaId;
    }

    @Column(name = "IS_MULTIMEDIA")
    public boolean isMultimedia() {
        return isMultimedia;
    }

    public void setMultimedia(boolean multimedia) {
        isMultimedia = multimedia;
    }

    @Transient
    public int getObjectSize() {
        // For example, a parent estimate of 120 gives 125.
        return super.getObjectSize() +  //inherit
                4 + 1;                  //schemaId + isMultimedia
    }
}
