/*
 * Represents one rendering of a component with a template as a ComponentPresentation XML element:
 * component and template keys, a list of binary keys, a rendered flag, a code page, and any
 * unmapped child elements kept as render-added metadata. getKey combines the component and
 * template ids and is the key ComponentPresentationMetaData indexes by. The render-added elements
 * are serialized once into a cached string, and the public facade exposes ids, content type and a
 * charset looked up lazily from the code page.
 */
package com.telmerex.transport.transportpackage;

import com.telmerex.meta.ComponentPresentationMeta;
import com.telmerex.storage.NamespaceConstants;
import com.telmerex.util.CodepageMapUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

@XmlRootElement(name = "ComponentPresentation")
@XmlAccessorType(XmlAccessType.FIELD)
public class ComponentPresentation {

    private static final Logger LOG = LoggerFactory.getLogger(ComponentPresentation.class);

    @XmlElement(name = "Component")
    private ComponentKey component;

    @XmlElement(name = "Template")
    private TemplateKey template;

    @XmlElementWrapper(name = "Binaries")
    @XmlElement(name = "Binary")
    private List<BinaryKey> binaries;

    @XmlAttribute(name = "IsRendered")
    private Boolean isRendered;

    @XmlElement(name = "CodePage")
    private String codePage;

    /**
     * Filled lazily by the facade from codePage and never written to the XML.
     */
    @XmlTransient
    private String charsetName;

    /**
     * Collects every child element JAXB does not map to another field, as DOM nodes that
     * getRenderAddedMetaData serializes.
     */
    @XmlAnyElement
    private List<Object> renderAddedMetaData;
    /**
     * Cache of that serialization; setRenderAddedMetaData clears it so the next read rebuilds it.
     */
    @XmlTransient
    private String renderAddedMetaDataString;

    public ComponentPresentation() {
        this.binaries = new ArrayList<>();
        this.renderAddedMetaData = new ArrayList<>();
    }

    /**
     * Throws NullPointerException if either the component or the template key is unset.
     */
    public ComponentPresentationKey getKey() {
        return new ComponentPresentationKey(component.getId(), template.getId());
    }

    public ComponentKey getComponentKey() {
        return component;
    }

    public TemplateKey getTemplateKey() {
        return template;
    }

    public void setTemplateKey(TemplateKey templateKey) {
        this.template = templateKey;
    }

    public Boolean isRendered() {
        return isRendered;
    }

    public Iterator<BinaryKey> getBinaryKeys() {
        return binaries.iterator();
    }

    /**
     * Builds the string only when no cache exists and the list has entries, so a null or empty
     * list yields null. For two elements a and b the result is the extensionData opening tag, a's
     * serialized text, b's serialized text, then the closing tag; later calls reuse that string
     * even if the list was changed in place.
     */
    public String getRenderAddedMetaData() {
        if (this.renderAddedMetaDataString == null && renderAddedMetaData != null && !renderAddedMetaData.isEmpty()) {
            this.renderAddedMetaDataString = "<extensionData>";
            for (Object renderData : this.renderAddedMetaData) {
                this.renderAddedMetaDataString += GenericTransportItem.nodeToString((Node) renderData);
            }
            this.renderAddedMetaDataString += "</extensionData>";
        }
        return renderAddedMetaDataString;
    }

    public void setRenderAddedMetaData(List<Object> renderAddedMetaData) {
        this.renderAddedMetaData = renderAddedMetaData;
        this.renderAddedMetaDataString = null;
    }

    @Override
    public String toString() {
        return "[ComponentPresentation key=" + getKey().toString() + "]";
    }

    public ComponentPresentationMeta getComponentPresentationMetaFacade() {
        return new ComponentPresentationMetaFacade();
    }

    public void setComponent(ComponentKey component) {
        this.component = component;
    }

    public void setRendered(Boolean rendered) {
        isRendered = rendered;
    }

    public void setCodePage(String codePage) {
        this.codePage = codePage;
    }

    /**
     * Skips a key already present by equals, so repeated adds of the same key leave one entry.
     */
    public void addBinaryKey(BinaryKey binaryKey) {
        if(! binaries.contains(binaryKey)) {
            binaries.add(binaryKey);
        }
    }

    /**
     * Replaces the list outright; passing null makes getBinaryKeys and addBinaryKey throw
     * NullPointerException.
     */
    public void setBinaries(List<BinaryKey> binaries) {
        this.binaries = binaries;
    }

    public class ComponentPresentationMetaFacade implements ComponentPresentationMeta {
        public int getComponentId() {
            return component.getId().getItemId();
        }

       public String getContentType() {
            return template.getType();
        }

        public int getPublicationId() {
            return component.getId().getPublicationId();
        }

        @Override
        public int getNamespaceId() {
            return NamespaceConstants.TELMEREX_NS;
        }

        public String getCharsetName() {
            // With no code page the charset stays null, so each call runs the lookup again, logs
            // the error again and returns null.
            if (charsetName == null) {
                initCharsetName();
            }
            return charsetName;
        }

        public String getEncoding() {
            return getCharsetName();
        }

        private void initCharsetName() {
            if (codePage == null) {
                LOG.error("No codepage defined for page, will use default platform encoding");
            } else {
                charsetName = CodepageMapUtil.get(codePage);
            }
        }

        public int getTemplateId() {
            return template.getId().getItemId();
        }

        public int getTemplatePriority() {
            return template.getPriority();
        }

        /**
         * Accepts any ComponentPresentationMeta and compares component, publication, template,
         * priority and content type; namespace and charset play no part.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ComponentPresentationMeta)) return false;

            final ComponentPresentationMeta componentPresentationMeta = (ComponentPresentationMeta) o;

            if (getComponentId() != componentPresentationMeta.getComponentId()) return false;
            if (getPublicationId() != componentPresentationMeta.getPublicationId()) return false;
            if (getTemplateId() != componentPresentationMeta.getTemplateId()) return false;
            if (getTemplatePriority() != componentPresentationMeta.getTemplatePriority()) return false;
            if (getContentType() != null ? !getContentType().equals(componentPresentationMeta.getContentType()) : componentPresentationMeta.getContentType() != null)
                return false;

            return true;
        }

        /**
         * Mixes the same five values that equals compares, so equal facades hash alike. Example:
         * null content type, priority 1, template 2, component 3, publication 4 gives 0, then 1,
         * 31, 902 and finally 26162.
         */
        public int hashCode() {
            int result;
            result = (getContentType() != null ? getContentType().hashCode() : 0);
            result = MULTIPLIER * result + getTemplatePriority();
            result = MULTIPLIER * result + getTemplateId();
            result = MULTIPLIER * result + getComponentId();
            result = MULTIPLIER * result + getPublicationId();
            return result;
        }
    }

    private static final int MULTIPLIER = 29;
}
