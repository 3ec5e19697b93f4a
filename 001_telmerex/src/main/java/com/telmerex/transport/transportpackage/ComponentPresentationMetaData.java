/*
 * Holds the ComponentPresentation elements from a ComponentPresentations XML root and, on first
 * lookup, indexes them in a hash map by each presentation's component and template key.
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

@XmlRootElement(name = "ComponentPresentations")
@XmlAccessorOrder(XmlAccessOrder.UNDEFINED)
@XmlAccessorType(XmlAccessType.FIELD)
public class ComponentPresentationMetaData extends MetaDataFile<ComponentPresentationKey, ComponentPresentation> {

    @XmlElement(name = "ComponentPresentation")
    private List<ComponentPresentation> componentPresentations;

    protected void initMetaData() {
        // A hash map, so unlike the component index its iteration order is not tied to the ids; a
        // presentation whose key equals an earlier one's replaces it.
        setMetaData(new HashMap<ComponentPresentationKey, ComponentPresentation>());
        for (ComponentPresentation componentPresentation : getComponentPresentations()) {
            getMetaData().put(componentPresentation.getKey(), componentPresentation);
        }
    }

    public void addComponentPresentation(final ComponentPresentation componentPresentation) {
        getComponentPresentations().add(componentPresentation);
    }

    /**
     * Created on demand so addComponentPresentation works before unmarshalling has filled the
     * list.
     */
    public List<ComponentPresentation> getComponentPresentations() {
        if (componentPresentations == null) {
            componentPresentations = new ArrayList<>();
        }
        return componentPresentations;
    }
}
