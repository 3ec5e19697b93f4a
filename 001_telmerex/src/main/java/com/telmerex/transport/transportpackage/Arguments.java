/*
 * Holds the item keys of a transport package, one list per item kind, which JAXB fills from child
 * elements such as Page or Binary. The add methods append keys. The first call to getArguments
 * merges everything into one list, sorting most kinds by id and appending them in a fixed kind
 * order. Unrecognized child elements are captured as extensions and turned into generic transport
 * items near the end, followed by the publication.
 */
package com.telmerex.transport.transportpackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import org.w3c.dom.Element;

/**
 * Endpoint item references in the package.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Arguments
{

    @XmlElement(name = "Binary")
    private List<BinaryKey> binaries = new ArrayList<BinaryKey>();

    @XmlElement(name = "ComponentPresentation")
    private List<ComponentPresentationKey> componentPresentations = new ArrayList<ComponentPresentationKey>();

    @XmlElement(name = "Component")
    private List<ComponentKey> components = new ArrayList<ComponentKey>();

    @XmlElement(name = "Page")
    private List<PageKey> pages = new ArrayList<PageKey>();

    @XmlElement(name = "Schema")
    private List<SchemaKey> schemas = new ArrayList<SchemaKey>();

    @XmlElement(name = "Template")
    private List<TemplateKey> templates = new ArrayList<TemplateKey>();

    @XmlElement(name = "File")
    private List<ArgumentFile> files = new ArrayList<ArgumentFile>();

    @XmlElement(name = "Taxonomy")
    private List<TaxonomyKey> taxonomies = new ArrayList<TaxonomyKey>();

    @XmlElement(name = "StructureGroup")
    private List<StructureGroupKey> structureGroups = new ArrayList<StructureGroupKey>();

    @XmlElement(name = "Publication")
    private Publication publication = null;

    /**
     * Receives child elements that no named field matches, as DOM elements; it may be null, so
     * initItems checks it.
     */
    @XmlAnyElement
    private List<Object> others; // extensions

    /**
     * Cache built by initItems; once it is built, keys added later through the add methods do not
     * appear in it.
     */
    @XmlTransient
    private List<Object> items;

    public List<Object> getArguments()
    {
        // Init on first access
        if (items == null)
        {
            initItems();
        }

        return items;
    }

    @SuppressWarnings("unchecked")
    private void initItems()
    {
        items = new ArrayList<Object>();
        // Sorts the backing field lists in place, so they keep this order afterwards; ids must be
        // Comparable, and a null id makes the sort throw.
        Collections.sort(pages, Comparator.comparing(PageKey::getId));
        items.addAll(pages);
        // Ties on component id are broken by template id, e.g. component 5 with templates 2 and 1
        // comes out as template 1, then 2.
        Collections.sort(componentPresentations, Comparator.comparing(ComponentPresentationKey::getComponentId)
                .thenComparing(Comparator.comparing(ComponentPresentationKey::getTemplateId)));
        items.addAll(componentPresentations);
        Collections.sort(binaries, Comparator.comparing(BinaryKey::getId)
                .thenComparing(Comparator.comparing(BinaryKey::getVariantId)));
        items.addAll(binaries);
        Collections.sort(templates, Comparator.comparing(TemplateKey::getId));
        items.addAll(templates);
        Collections.sort(schemas, Comparator.comparing(SchemaKey::getId));
        items.addAll(schemas);
        Collections.sort(components, Comparator.comparing(ComponentKey::getId));
        items.addAll(components);
        // Files are appended in the order received, unsorted.
        items.addAll(files);
        Collections.sort(taxonomies, Comparator.comparing(TaxonomyKey::getId));
        items.addAll(taxonomies);
        Collections.sort(structureGroups, Comparator.comparing(StructureGroupKey::getId));
        items.addAll(structureGroups);

        if (others != null)
        {
            // Each extension must be a DOM Element; its owning Document, not the element itself,
            // is wrapped as a generic item.
            others.stream().forEach(object -> items.add(new GenericTransportItem(((Element) object).getOwnerDocument())));
        }

        if (publication != null)
        {
            // The publication, when present, always ends the list, after the extensions.
            items.add(publication);
        }
    }

    public void addBinary(BinaryKey binaryKey)
    {
        binaries.add(binaryKey);
    }

    public void addComponentPresentation(ComponentPresentationKey componentPresentationKey)
    {
        componentPresentations.add(componentPresentationKey);
    }

    public void addPage(PageKey pageKey)
    {
        pages.add(pageKey);
    }

    public void addTemplate(TemplateKey templateKey)
    {
        templates.add(templateKey);
    }

    public void addSchema(SchemaKey schemaKey)
    {
        schemas.add(schemaKey);
    }

    public void addComponent(ComponentKey componentKey)
    {
        components.add(componentKey);
    }

    public void addTaxonomy(TaxonomyKey taxonomyKey)
    {
        taxonomies.add(taxonomyKey);
    }

    public void addStructureGroup(StructureGroupKey structureGroupKey)
    {
        structureGroups.add(structureGroupKey);
    }
}
