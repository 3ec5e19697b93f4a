/*
 * Metadata for a component presentation, holding output format and encoding, keyed by namespace,
 * publication, component and template ids via ComponentPresentationMetaPK. The template metadata
 * is joined lazily and read-only by matching its item reference id against the
 * COMPONENT_TEMPLATE_ID column. Its size joins this entity's estimate only when the reference is
 * not null.
 */
package com.telmerex.storage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "COMPONENT_PRES_META_DATA")
@IdClass(value = ComponentPresentationMetaPK.class)
public class ComponentPresentationMeta extends BaseEntity {

    private int namespaceId;
    private int componentId;
    private int publicationId;
    private int templateId;
    private String outputFormat;
    private String encoding;
    private TemplateMeta templateMeta;

    @Override
    @Transient
    public Object getPK() {
        // The argument order here is namespace, publication, component, template, which differs
        // from the field order.
        return new ComponentPresentationMetaPK(namespaceId, publicationId, componentId, templateId);
    }

    @Id
    public int getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(int namespaceId) {
        this.namespaceId = namespaceId;
    }

    @Id
    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    @Column(name = "COMPONENT_OUTPUT_FORMAT")
    public String getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    @Id
    public int getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(int publicationId) {
        this.publicationId = publicationId;
    }

    @Id
    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    /**
     * Lazy: the reference may be an uninitialized proxy until first accessed, and with Hibernate
     * that access needs an open session.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = {
        @JoinColumn(name = "NAMESPACE_ID", referencedColumnName = "NAMESPACE_ID", insertable = false, updatable = false),
        @JoinColumn(name = "COMPONENT_TEMPLATE_ID", referencedColumnName = "ITEM_REFERENCE_ID", insertable = false, updatable = false),
        @JoinColumn(name = "PUBLICATION_ID", referencedColumnName = "PUBLICATION_ID", insertable = false, updatable = false)})
    public TemplateMeta getTemplateMeta() {
        return templateMeta;
    }

    public void setTemplateMeta(TemplateMeta templateMeta) {
        this.templateMeta = templateMeta;
    }

    /**
     * Encoding may be null in the table.
     */
    @Column(name = "ENCODING", nullable = true)
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ComponentPresentationMeta{");
        sb.append("namespaceId=").append(namespaceId);
        sb.append(", componentId=").append(componentId);
        sb.append(", publicationId=").append(publicationId);
        sb.append(", templateId=").append(templateId);
        sb.append('}');
        return sb.toString();
    }

    private static final int FIVE = 5;

    @Transient
    @Override
    public int getObjectSize() {
        int templateMetaSize = 0;
        
        // Asking a lazy, not yet loaded template for its size calls into the proxy and so loads
        // it.
        if (templateMeta != null) {
            templateMetaSize = templateMeta.getObjectSize();
        }
        // For example, with no template this is 20 + 0 + 8 = 28; a template sizing 150 makes it
        // 178.
        return (FIVE*4) +   //5 fields * 4 byte ints
                templateMetaSize +     //template meta size
                8;  //object reference
    }
}
