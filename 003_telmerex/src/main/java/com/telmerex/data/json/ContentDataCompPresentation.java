/*
 * Adds the component, its component template and its binaries to the shared content fields, each
 * kept as a raw JsonNode tree and accepted under lower- or upper-camel keys. It inherits equals
 * and hashCode, so two presentations with the same id are equal whatever these fields hold.
 */
package com.telmerex.data.json;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentDataCompPresentation extends ContentDataBase {

    @JsonAlias({"component", "Component"})
    private JsonNode component;

    @JsonAlias({"componentTemplate", "ComponentTemplate"})
    private JsonNode componentTemplate;

    @JsonAlias({"binaries", "Binaries"})
    private JsonNode binaries;

    public JsonNode getComponent() {
        return component;
    }

    public void setComponent(JsonNode component) {
        this.component = component;
    }

    public JsonNode getComponentTemplate() {
        return componentTemplate;
    }

    public void setComponentTemplate(JsonNode componentTemplate) {
        this.componentTemplate = componentTemplate;
    }

    public JsonNode getBinaries() {
        return binaries;
    }

    public void setBinaries(JsonNode binaries) {
        this.binaries = binaries;
    }
}
