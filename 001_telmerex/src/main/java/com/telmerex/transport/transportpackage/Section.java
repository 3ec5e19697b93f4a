/*
 * Models one node of a JAXB-bound tree of named sections, each holding lists of item keys of
 * several kinds plus nested sub-sections. Parent links are not in the XML: getSubSections and
 * getSubsection set them on the children they return, and getRelativePath walks those links upward
 * to build a file-system path. getFileItems flattens this section's own keys, not those of its
 * sub-sections, into one cached, ordered list, and each name- or id-based getter scans a single
 * list.
 */
package com.telmerex.transport.transportpackage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import org.w3c.dom.Element;

@XmlAccessorType(XmlAccessType.FIELD)
public class Section {

    @XmlAttribute(name = "Name")
    private String name;
    @XmlAttribute(name = "Type")
    private String type;

    @XmlElement(name = "Section")
    private List<Section> subSections = new ArrayList<Section>();
    @XmlElement(name = "Binary")
    private List<BinaryKey> binaries = new ArrayList<>();
    @XmlElement(name = "ComponentPresentation")
    private List<ComponentPresentationKey> componentPresentations = new ArrayList<>();
    @XmlElement(name = "Page")
    private List<PageKey> pages = new ArrayList<PageKey>();
    @XmlElement(name = "Schema")
    private List<SchemaKey> schemas = new ArrayList<SchemaKey>();
    @XmlElement(name = "Template")
    private List<TemplateKey> templates = new ArrayList<>();
    @XmlElement(name = "Taxonomy")
    private List<TaxonomyKey> taxonomies = new ArrayList<>();
    @XmlElement(name = "StructureGroup")
    private List<StructureGroupKey> structureGroups = new ArrayList<>();
    /**
     * Any unmatched child element lands here as a DOM Element; stays null unless such elements
     * were read, which initItems checks.
     */
    @XmlAnyElement
    private List<Object> others;

    /**
     * Built by initItems on the first getFileItems call and returned afterwards without
     * rebuilding.
     */
    @XmlTransient
    private List<MetaKey> items;
    /**
     * Set only by the parent's getSubSections or getSubsection, never by unmarshalling, so it is
     * null until one of those runs.
     */
    @XmlTransient
    private Section parent = null;

    /**
     * @param parent
     *            the parent to set
     */
    public void setParent(final Section parent) {
        this.parent = parent;
    }

    /**
     * @return the parent
     */
    public Section getParent() {
        return this.parent;
    }

    /**
     * Returns the path of this section, for example:
     * A section whose name is 'O' has the path 'I'/'J'/'D'/'W'/'O'
     * A section whose name is 'D' has the path 'I'/'J'/'D'
     */
    public String getRelativePath() {
        // Recurses to the topmost linked section, then appends this name and the platform
        // separator, so the result ends in a separator: root I, child J, grandchild D on Unix
        // gives "I/J/D/". A null name adds "null".
        String result = "";
        if (this.parent != null){
            result = this.parent.getRelativePath();
        }
        result += this.name + File.separatorChar;
        return result;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    public Iterator<MetaKey> getFileItems() {
        if (items == null) {
            initItems();
        }
        return items.iterator();
    }

    /**
     * Sorts each key list in place, then appends in a fixed order: pages, component presentations
     * (by component then template id), binaries (by id then variant id), templates, schemas,
     * taxonomies, structure groups, and last the extra elements. Comparator.comparing needs
     * non-null ids, or the sort throws NullPointerException.
     */
    private void initItems() {
        this.items = new ArrayList<MetaKey>();
        Collections.sort(pages, Comparator.comparing(PageKey::getId));
        this.items.addAll(pages);
        Collections.sort(componentPresentations, Comparator.comparing(ComponentPresentationKey::getComponentId)
                .thenComparing(Comparator.comparing(ComponentPresentationKey::getTemplateId)));
        this.items.addAll(componentPresentations);
        Collections.sort(binaries, Comparator.comparing(BinaryKey::getId)
                .thenComparing(Comparator.comparing(BinaryKey::getVariantId)));
        this.items.addAll(binaries);
        Collections.sort(templates, Comparator.comparing(TemplateKey::getId));
        this.items.addAll(templates);
        Collections.sort(schemas, Comparator.comparing(SchemaKey::getId));
        this.items.addAll(schemas);
        Collections.sort(taxonomies, Comparator.comparing(TaxonomyKey::getId));
        this.items.addAll(taxonomies);
        Collections.sort(structureGroups, Comparator.comparing(StructureGroupKey::getId));
        this.items.addAll(structureGroups);
        if (others != null) {
            // Each extra element is wrapped together with its owner document, the whole DOM it
            // belongs to, not the element alone.
            others.stream().forEach(object -> items.add(new GenericTransportItem(((Element) object).getOwnerDocument())));
        }
    }

    /**
     * @return the subSections
     */
    public List<Section> getSubSections() {
        // Sets each child's parent on every call, so getRelativePath on a returned child reaches
        // this section.
        for (Section subSection : subSections) {
            subSection.setParent(this);
        }
        return subSections;
    }

    /**
     * Returns the first sub-section whose name equals theName and links it to this section; null
     * when none matches.
     */
    public Section getSubsection(String theName) {
        Section section = null;
        for (Section subSection : subSections) {
            if (subSection.getName() != null) {
                if (subSection.getName().equals(theName)) {
                    section = subSection;
                    section.setParent(this);
                    break;
                }
            }
        }
        return section;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * No duplicate check here, unlike Page.addBinary; a key added after getFileItems first ran is
     * not in its cached list.
     */
    public void addBinary(BinaryKey binary) {
        binaries.add(binary);
    }

    public void addComponentPresentation(ComponentPresentationKey componentPresentationKey) {
        componentPresentations.add(componentPresentationKey);
    }

    /**
     * Scans the whole list without stopping, so when names repeat the last match is returned; null
     * if none.
     */
    public ComponentPresentationKey getComponentPresentation(String theName) {
        ComponentPresentationKey componentPresentationKey = null;
        for (ComponentPresentationKey cpKey : componentPresentations) {
            if (cpKey.getName() != null) {
                if (cpKey.getName().equals(theName)) {
                    componentPresentationKey = cpKey;
                }
            }
        }
        return componentPresentationKey;
    }

    /**
     * Same last-match rule as getComponentPresentation, applied to binary names.
     */
    public BinaryKey getBinary(String theName) {
        BinaryKey key = null;
        for (BinaryKey bKey : binaries) {
            if (bKey.getName() != null) {
                if (bKey.getName().equals(theName)) {
                    key = bKey;
                }
            }
        }
        return key;
    }

    /**
     * Compares each TCMURI's string form to id; entries without an id are skipped and the last
     * match wins.
     */
    public SchemaKey getSchema(final String id) {
        SchemaKey key = null;
        for (SchemaKey schemaKey : schemas) {
            if (schemaKey.getId() != null) {
                if (schemaKey.getId().toString().equals(id)) {
                    key = schemaKey;
                }
            }
        }
        return key;
    }

    public void addSchema(SchemaKey schemaKey) {
        schemas.add(schemaKey);
    }

    /**
     * Same string comparison and last-match rule as getSchema, on page keys.
     */
    public PageKey getPage(String id) {
        PageKey key = null;
        for (PageKey pKey : pages) {
            if (pKey.getId() != null) {
                if (pKey.getId().toString().equals(id)) {
                    key = pKey;
                }
            }
        }
        return key;
    }

    public void addPage(PageKey pageKey) {
        this.pages.add(pageKey);
    }

    /**
     * Same id-string lookup as getSchema, on template keys.
     */
    public TemplateKey getTemplate(String id) {
        TemplateKey key = null;
        for (TemplateKey tKey : templates) {
            if (tKey.getId() != null) {
                if (tKey.getId().toString().equals(id)) {
                    key = tKey;
                }
            }
        }
        return key;
    }

    public void addTemplate(TemplateKey templateKey) {
        this.templates.add(templateKey);
    }

    public TaxonomyKey getTaxonomy(String id) {
        TaxonomyKey key = null;
        for (TaxonomyKey tKey : taxonomies) {
            if (tKey.getId() != null) {
                if (tKey.getId().toString().equals(id)) {
                    key = tKey;
                }
            }
        }
        return key;
    }

    public void addTaxonomy(TaxonomyKey taxonomyKey) {
        this.taxonomies.add(taxonomyKey);
    }

    public StructureGroupKey getStructureGroup(String id) {
        StructureGroupKey key = null;
        for (StructureGroupKey sKey : structureGroups) {
            if (sKey.getId() != null) {
                if (sKey.getId().toString().equals(id)) {
                    key = sKey;
                }
            }
        }
        return key;
    }

    public void addStructureGroup(StructureGroupKey structureGroupKey) {
        this.structureGroups.add(structureGroupKey);
    }
}
