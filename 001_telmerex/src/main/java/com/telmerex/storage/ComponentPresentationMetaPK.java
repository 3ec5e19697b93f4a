/*
 * Composite key for component presentation metadata, made of publication, component and template
 * ids. The column names are declared on the getters, and two of them differ from the property
 * names, so the table columns are COMPONENT_REF_ID and COMPONENT_TEMPLATE_ID. equals and hashCode
 * work on the same three ints.
 */
package com.telmerex.storage;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Id;

@Embeddable
public class ComponentPresentationMetaPK implements Serializable
{
	private static final long serialVersionUID = -7557173595138299461L;
	private int publicationId;
    private int componentId;
    private int templateId;

    /**
     * The persistence provider needs a no-argument constructor; all three ids stay 0 until they
     * are set.
     */
    public ComponentPresentationMetaPK()
    {

    }

    /**
     * Argument order is publication, component, template; because all three are ints, a wrong
     * order still compiles.
     */
    public ComponentPresentationMetaPK(int publicationId, int componentId, int templateId)
    {
        this.publicationId = publicationId;
        this.componentId = componentId;
        this.templateId = templateId;
    }

    @Id
    @Column(name = "PUBLICATION_ID")
    public int getPublicationId()
    {
        return this.publicationId;
    }

    public void setPublicationId(int publicationId)
    {
        this.publicationId = publicationId;
    }

    /**
     * The componentId property is stored in the COMPONENT_REF_ID column, so queries must use that
     * name, not COMPONENT_ID.
     */
    @Id
    @Column(name = "COMPONENT_REF_ID")
    public int getComponentId()
    {
        return this.componentId;
    }

    public void setComponentId(int componentId)
    {
        this.componentId = componentId;
    }

    /**
     * Likewise, templateId is stored in COMPONENT_TEMPLATE_ID.
     */
    @Id
    @Column(name = "COMPONENT_TEMPLATE_ID")
    public int getTemplateId()
    {
        return this.templateId;
    }

    public void setTemplateId(int templateId)
    {
        this.templateId = templateId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        ComponentPresentationMetaPK that = (ComponentPresentationMetaPK) o;
        // Equality needs all three ids to match, so one component shown with two templates gives
        // two distinct keys.
        return publicationId == that.publicationId
                && componentId == that.componentId && templateId == that.templateId;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(publicationId, componentId, templateId);
    }
}
