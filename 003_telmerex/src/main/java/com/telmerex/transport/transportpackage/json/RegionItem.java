/*
 * Represents one region of a page, holding its component links and its child regions, which are
 * RegionItems themselves. A region tree can therefore nest to any depth.
 */
package com.telmerex.transport.transportpackage.json;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegionItem {

    @JsonProperty(required = true)
    @JsonAlias({"components", "Components"})
    private List<TcmItem> components;

    @JsonProperty(required = true)
    @JsonAlias({"regions", "Regions"})
    private List<RegionItem> regions;

    @JsonAlias({"regionName", "RegionName"})
    private String regionName;

    @JsonAlias({"schema", "Schema"})
    private SchemaLinkItem schema;

    public List<TcmItem> getComponents() {
        return components;
    }

    public void setComponents(List<TcmItem> components) {
        this.components = components;
    }

    public List<RegionItem> getRegions() {
        return regions;
    }

    public void setRegions(List<RegionItem> regions) {
        this.regions = regions;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public SchemaLinkItem getSchema() {
        return schema;
    }

    public void setSchema(SchemaLinkItem schema) {
        this.schema = schema;
    }
}
