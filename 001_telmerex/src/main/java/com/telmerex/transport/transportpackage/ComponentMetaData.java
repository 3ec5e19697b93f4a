/*
 * Keeps the list of Component elements read from a Components XML root and, on first lookup,
 * indexes them by id in a sorted map so iteration order follows the ids.
 */
package com.telmerex.transport.transportpackage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Components")
@XmlAccessorOrder(XmlAccessOrder.UNDEFINED)
@XmlAccessorType(XmlAccessType.FIELD)
public class ComponentMetaData extends MetaDataFile<ComponentKey, Component> {

    @XmlElement(name = "Component")
    private List<Component> components;

    protected void initMetaData() {
        //TraversalOrder: The components have to be in order so the order of all items is deterministic
        setMetaData(new TreeMap<ComponentKey, Component>(Comparator.comparing(ComponentKey::getId)));
        // A component whose id equals an earlier one's replaces it in the map; the index is built
        // only once, so components added afterwards appear in the list but not in lookups.
        for (final Component component : getComponents()) {
            getMetaData().put(component.getKey(), component);
        }
    }

    public void addComponent(final Component component) {
        getComponents().add(component);
    }

    /**
     * Created on demand so addComponent works before any XML has filled the list.
     */
    public List<Component> getComponents() {
        if (components == null) {
            components = new ArrayList<>();
        }
        return components;
    }
}
