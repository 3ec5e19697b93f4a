/*
 * Describes a page's content tree as a flat list of component links plus a list of regions, each
 * of which may nest further regions. Both keys are marked required and accept either camel or
 * Pascal case, and unknown keys are skipped.
 */
package com.telmerex.transport.transportpackage.json;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentItem {

    @JsonProperty(required = true)
    @JsonAlias({"components", "Components"})
    private List<TcmItem> components;

    @JsonProperty(required = true)
    @JsonAlias({"Regions", "regions"})
    private List<RegionItem> regions;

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

}
