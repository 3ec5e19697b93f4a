/*
 * Compound key of four int ids (namespace, publication, component, template). The persistence
 * mapping sits on the getters, each marked @Id with its own column, so the getter and setter pairs
 * are what the mapping reads and fills. Equality and hashing use exactly these four values, so two
 * keys built from the same ids are interchangeable as identities or map keys.
 */
package com.telmerex.storage;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Id;

/**
 * Compound primary key for the ComponentPresentation entity.
 */
@Embeddable
public class ComponentPresentationPK implements Serializable {

    /**
     * A fixed value keeps serialized keys readable while the fields stay the same; changing it
     * makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 6260837529462194716L;

    /**
     * After the no-argument constructor, all four ids are 0 until the setters fill them.
     */
    private int namespaceId;
    private int publicationId;
    private int componentId;
    private int templateId;

    /**
     * Default constructor.
     */
    public ComponentPresentationPK() {
        //Default constructor
    }

    /**
     * Constructor with all four parameters, in the order ComponentPresentation.getPK passes them.
     *
     * @param namespaceId   Namespace ID
     * @param publicationId Publication ID
     * @param componentId   Component ID
     * @param templateId    Template ID
     */
    public ComponentPresentationPK(int namespaceId, int publicationId, int componentId, int templateId) {
        this.namespaceId = namespaceId;
        this.publicationId = publicationId;
        this.componentId = componentId;
        this.templateId = templateId;
    }

    /**
     * Because the mapping annotations are on the accessors, a renamed getter or a removed setter
     * changes or breaks the column mapping.
     */
    @Id
    @Column(name = "NAMESPACE_ID")
    public int getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(int namespaceId) {
        this.namespaceId = namespaceId;
    }

    @Id
    @Column(name = "PUBLICATION_ID")
    public int getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(int publicationId) {
        this.publicationId = publicationId;
    }

    @Id
    @Column(name = "COMPONENT_ID")
    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    @Id
    @Column(name = "TEMPLATE_ID")
    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // base instance, so equals stays symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ComponentPresentationPK that = (ComponentPresentationPK) o;
        // All four ids must match; for example, (1,5,10,20) and (1,5,10,21) differ only in the
        // template id and are not equal.
        return namespaceId == that.namespaceId && publicationId == that.publicationId
                && componentId == that.componentId && templateId == that.templateId;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal keys always produce the same hash.
        return Objects.hash(namespaceId, publicationId, componentId, templateId);
    }
}
