/*
 * Models a component entry from a package JSON: its identity, file location, title, schema link,
 * binary fragments and version info, with content and metadata kept as untyped JsonNode trees. Ids
 * are stored as strings and parsed into CMURI values only when they are read, so a malformed id
 * shows up as a ParseException at the getter rather than during deserialization. Unknown JSON keys
 * are skipped.
 */
package com.telmerex.transport.transportpackage.json;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.telmerex.util.CMURI;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.List;
import java.util.Optional;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Component implements Item<CMURI> {

    @JsonProperty(required = true)
    @JsonAlias({"id", "Id"})
    private String id;

    @JsonProperty(required = true)
    @JsonAlias({"fileName", "FileName"})
    private String fileName;

    @JsonProperty(required = true)
    @JsonAlias({"path", "Path"})
    private String path;

    @JsonProperty
    @JsonAlias({"title", "Title"})
    private String title;

    @JsonProperty
    @JsonAlias({"schema", "Schema"})
    private TcmItem schema;

    @JsonProperty
    @JsonAlias({"binaries", "Binaries"})
    private List<BinaryFragment> binaries;

    @JsonProperty
    @JsonAlias({"versionInfo", "VersionInfo"})
    private VersionInfo versionInfo;

    /**
     * Kept as raw JsonNode trees so that content and metadata of any schema shape pass through
     * without a typed model.
     */
    @JsonProperty
    @JsonAlias({"content", "Content"})
    private JsonNode content;

    @JsonProperty
    @JsonAlias({"metadata", "Metadata"})
    private JsonNode metadata;

    @JsonProperty
    @JsonAlias({"owningPublicationId", "OwningPublicationId"})
    private String owningPublicationId;

    private JsonNode schemaContent;

    @Override
    @JsonIgnore
    public Optional<CMURI> getCMURI() throws ParseException {
        // Empty when no id is set.
        return Optional.ofNullable(getId());
    }

    @JsonIgnore
    protected String getRawId() {
        return id;
    }

    @Override
    public CMURI getId() throws ParseException {
        if (id != null) {
            return new CMURI(id);
        }
        return null;
    }

    @Override
    public void setId(CMURI id) {
        if (id != null) {
            this.id = id.toString();
        }
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<BinaryFragment> getBinaries() {
        return binaries;
    }

    public void setBinaries(List<BinaryFragment> binaries) {
        this.binaries = binaries;
    }

    /**
     * True only when at least one binary fragment is present; a null list and an empty list both
     * give false.
     */
    public boolean isMultimedia() {
        return binaries != null && !binaries.isEmpty();
    }

    @Override
    @JsonIgnore
    public String getItemType() throws ParseException {
        // Always returns the component type name and does no id parsing, unlike CommonItem, which
        // takes its type from the id.
        return JsonType.COMPONENT.getName();
    }

    @Override
    @JsonIgnore
    public Path getLocation(Path basePath) {
        if (basePath == null) {
            basePath = Paths.get("");
        }

        // Requires path and fileName to be set. A null basePath becomes the empty path, which
        // resolves against the working directory.
        Path location = basePath.resolve(path.replaceAll("\\\\", "/")).resolve(fileName);
        // Both sides are made absolute and normalized before the comparison. A path such as
        // '..\..' or '../x' that climbs above basePath is therefore rejected with
        // IllegalArgumentException, while 'a/../b' stays inside and is accepted.
        if (!location.toAbsolutePath().normalize().startsWith(basePath.toAbsolutePath().normalize())) {
            throw new IllegalArgumentException("Item location " + location + " is outside of " + basePath);
        }
        return location;
    }

    public TcmItem getSchema() {
        return schema;
    }

    public void setSchema(TcmItem schema) {
        this.schema = schema;
    }

    @Override
    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public JsonNode getContent() {
        return content;
    }

    public void setContent(JsonNode content) {
        this.content = content;
    }

    @JsonIgnore
    public JsonNode getSchemaContent() {
        return schemaContent;
    }

    public void setSchemaContent(JsonNode schemaContent) {
        this.schemaContent = schemaContent;
    }

    public JsonNode getMetadata() {
        return metadata;
    }

    public void setMetadata(JsonNode metadata) {
        this.metadata = metadata;
    }

    public CMURI getOwningPublicationId() throws ParseException {
        // Parsed again on every call: a malformed stored value raises ParseException here, and an
        // unset one gives null.
        if (owningPublicationId != null) {
            return new CMURI(owningPublicationId);
        }
        return null;
    }

    public void setOwningPublicationId(CMURI owningPublicationId) {
        // Null is ignored, which leaves any earlier value in place.
        if (owningPublicationId != null) {
            this.owningPublicationId = owningPublicationId.toString();
        }
    }
}
