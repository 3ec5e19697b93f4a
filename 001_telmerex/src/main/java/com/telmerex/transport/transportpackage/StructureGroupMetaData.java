/*
 * Acts as the JAXB root of a StructureGroups file; its StructureGroup list is indexed by
 * initMetaData into a map where each structure group is both key and value.
 */
package com.telmerex.transport.transportpackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "StructureGroups")
@XmlAccessorOrder(XmlAccessOrder.UNDEFINED)
@XmlAccessorType(XmlAccessType.FIELD)
public class StructureGroupMetaData extends MetaDataFile<StructureGroup, StructureGroup> {

    @XmlElement(name = "StructureGroup")
    private List<StructureGroup> structureGroups;

    @Override
    protected void initMetaData() {
        setMetaData(new HashMap<StructureGroup, StructureGroup>());
        for (StructureGroup structureGroup : structureGroups) {
            // Lookup relies on StructureGroup's equals and hashCode; of two equal groups the map
            // keeps the last one.
            getMetaData().put(structureGroup, structureGroup);
        }
    }

    public void addStructureGroup(StructureGroup structureGroup) {
        getStructureGroup().add(structureGroup);
    }

    public List<StructureGroup> getStructureGroup() {
        // Returns the whole list, creating it when absent so addStructureGroup works on a fresh
        // object.
        if (structureGroups == null) {
            structureGroups = new ArrayList<StructureGroup>();
        }
        return structureGroups;
    }
}
