/*
 * Persisted rendered output of a component with a template, keyed by namespace, publication,
 * component and template through ComponentPresentationPK. Content goes through the same setter
 * rule as in BinaryContent, so it is never null and getObjectSize can read its length.
 */
package com.telmerex.storage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "COMPONENT_PRESENTATIONS")
@IdClass(value = ComponentPresentationPK.class)
public class ComponentPresentation  extends BaseEntity {

    private int namespaceId;
    private int publicationId;
    private int componentId;
    private int templateId;

    private byte[] content;

    /**
     * Sets the one-byte placeholder, so an instance built with this constructor, including one the
     * provider builds, has content before its columns are loaded.
     */
    public ComponentPresentation(){
        this.setContent(null);
    }

    public ComponentPresentation(int namespaceId, int publicationId, int componentId, int templateId, byte[] content) {
        this.namespaceId = namespaceId;
        this.publicationId = publicationId;
        this.componentId = componentId;
        this.templateId = templateId;

        setContent(content);
    }

    @Override
    @Transient
    public Object getPK() {
        // A new key object is built from the four current ids on every call.
        return new ComponentPresentationPK(namespaceId, publicationId, componentId, templateId);
    }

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

    /**
     * Declared length of the content column as the provider sees it, for example when it generates
     * a schema.
     */
    private static final int DEFAULT_COLUMN = 10_000_000;

    @Column(name = "[CONTENT]", length = DEFAULT_COLUMN)
    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        if (content == null || content.length == 0) {
            // empty content is stored as a single zero byte
            this.content = new byte[1];
        } else {
            // Keeps the caller's array without copying it.
            this.content = content;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ComponentPresentation{");
        sb.append("namespaceId=").append(namespaceId);
        sb.append(", publicationId=").append(publicationId);
        sb.append(", componentId=").append(componentId);
        sb.append(", templateId=").append(templateId);
        // Content is not printed; only the four key fields appear.
        sb.append('}');
        return sb.toString();
    }

    private static final int FOUR = 4;

    @Transient
    @Override
    public int getObjectSize() {
        // For example, 500 bytes of content gives 16 + 500 + 8 = 524; empty content counts as one
        // byte, giving 25.
        return (FOUR*4) +           //4 int fields
                content.length + //actual content
                8;                //object reference
    }

}
