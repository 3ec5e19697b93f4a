/*
 * Adds page-level data to the shared content fields: text values such as title, filename,
 * description and url, raw JsonNode trees for the page template and structure group, and a typed
 * TcmItem region schema. The aliased fields accept lower- or upper-camel keys, while equality
 * still comes from the inherited id check.
 */
package com.telmerex.data.json;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.telmerex.transport.transportpackage.json.TcmItem;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentDataPage extends ContentDataBase {

    @JsonAlias({"title", "Title"})
    private String title;
    @JsonAlias({"pageTemplate", "PageTemplate"})
    private JsonNode pageTemplate;
    @JsonAlias({"structureGroup", "StructureGroup"})
    private JsonNode structureGroup;
    @JsonAlias({"filename", "Filename"})
    private String filename;
    @JsonAlias({"regionSchema", "RegionSchema"})
    private TcmItem regionSchema;
    @JsonAlias({"description", "Description"})
    private String description;
    @JsonAlias({"url", "Url"})
    private String url;
    /**
     * Carries no alias, so unlike the fields above it binds only under the name Jackson derives
     * from its accessors; when the input lacks it, it keeps the boolean default false.
     */
    private boolean isIndexable;

    /**
     * Also unaliased and held as a plain String, unlike regionSchema, which is bound to a TcmItem.
     */
    private String relatedSchema;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JsonNode getPageTemplate() {
        return pageTemplate;
    }

    public void setPageTemplate(JsonNode pageTemplate) {
        this.pageTemplate = pageTemplate;
    }

    public JsonNode getStructureGroup() {
        return structureGroup;
    }

    public void setStructureGroup(JsonNode structureGroup) {
        this.structureGroup = structureGroup;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public TcmItem getRegionSchema() {
        return regionSchema;
    }

    public void setRegionSchema(TcmItem regionSchema) {
        this.regionSchema = regionSchema;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isIndexable() {
        return isIndexable;
    }

    public void setIndexable(boolean indexable) {
        // The setter is named setIndexable, not setIsIndexable, which pairs it with isIndexable()
        // as a single property.
        isIndexable = indexable;
    }

    public String getRelatedSchema() {
        return relatedSchema;
    }

    public void setRelatedSchema(String relatedSchema) {
        this.relatedSchema = relatedSchema;
    }

}
