/*
 * Holds the fields shared by content items read from JSON with Jackson, keeping most nested parts
 * as raw JsonNode trees instead of binding them to fixed classes. Each field accepts both a
 * lower-camel and an upper-camel key on input, and unknown keys are skipped instead of failing the
 * read. Equality rests on id alone, and the subclasses inherit it.
 */
package com.telmerex.data.json;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.telmerex.transport.transportpackage.json.TcmItem;

import java.io.Serializable;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentDataBase implements Serializable {

    @JsonAlias({"id", "Id"})
    private String id;
    @JsonAlias({"versionInfo", "VersionInfo"})
    private JsonNode versionInfo;
    @JsonAlias({"metadata", "Metadata"})
    private JsonNode metadata;
    @JsonAlias({"externalSchema", "ExternalSchema"})
    private JsonNode externalSchema;
    @JsonAlias({"content", "Content"})
    private JsonNode content;
    @JsonAlias({"extensionProperties", "ExtensionProperties"})
    private JsonNode extensionProperties;
    /**
     * Unlike the JsonNode fields, schema is bound to a typed TcmItem instead of kept raw, so its
     * JSON has to fit that class.
     */
    @JsonAlias({"schema", "Schema"})
    private TcmItem schema;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public JsonNode getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(JsonNode versionInfo) {
        this.versionInfo = versionInfo;
    }

    public JsonNode getMetadata() {
        return metadata;
    }

    public void setMetadata(JsonNode metadata) {
        this.metadata = metadata;
    }

    public JsonNode getExternalSchema() {
        return externalSchema;
    }

    public void setExternalSchema(JsonNode externalSchema) {
        this.externalSchema = externalSchema;
    }

    public JsonNode getContent() {
        return content;
    }

    public void setContent(JsonNode content) {
        this.content = content;
    }

    public JsonNode getExtensionProperties() {
        return extensionProperties;
    }

    public void setExtensionProperties(JsonNode extensionProperties) {
        this.extensionProperties = extensionProperties;
    }

    public TcmItem getSchema() {
        return schema;
    }

    public void setSchema(TcmItem schema) {
        this.schema = schema;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass instead of instanceof means a ContentDataPage and a
        // ContentDataCompPresentation with the same id never compare equal, and neither equals a
        // plain ContentDataBase.
        if (o == null || getClass() != o.getClass()) return false;
        ContentDataBase that = (ContentDataBase) o;
        // Two instances whose ids are both null count as equal, since Objects.equals(null, null)
        // is true.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Hashes only id to stay consistent with equals; a null id gives 31, because Objects.hash
        // starts from 1, multiplies by 31 and adds 0 for null.
        return Objects.hash(id);
    }

}
