/*
 * Describes a schema entry whose id is kept as a plain string, so getId never parses and cannot
 * throw. The CMURI form is offered only through getCMURI, which checks the id's shape first. The
 * item type is fixed to the schema name and there is no version info. getLocation places the file
 * under a base directory and rejects any location that escapes it.
 */
package com.telmerex.transport.transportpackage.json;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telmerex.util.CMURI;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.Optional;
import java.util.StringTokenizer;

public class SchemaItem implements Item<String> {

    /**
     * The dash that separates the parts getCMURI counts before it parses an id.
     */
    private static final String SEPARATOR = "-";

    @JsonProperty(required = true)
    @JsonAlias({"id", "Id"})
    private String id;

    @JsonProperty(required = true)
    @JsonAlias({"fileName", "FileName"})
    private String fileName;

    @JsonProperty(required = true)
    @JsonAlias({"path", "Path"})
    private String path;

    @Override
    @JsonIgnore
    public Optional<CMURI> getCMURI() throws ParseException {
        // A null id, or one with fewer than two dash-separated parts, such as "abc", yields empty;
        // one like "a-b" is parsed.
        StringTokenizer st = new StringTokenizer(id == null ? "" : id, SEPARATOR);
        if (st.countTokens() < 2) {
            return Optional.empty();
        }
        return Optional.of(new CMURI(getRawId()));
    }

    @Override
    @JsonIgnore
    public VersionInfo getVersionInfo() {
        // Schema entries carry no version info here, and this getter is also kept out of JSON
        // output.
        return null;
    }

    @JsonIgnore
    protected String getRawId() {
        return id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        // A null argument is ignored and the previous id stays.
        if (id != null) {
            this.id = id;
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

    @Override
    @JsonIgnore
    public String getItemType() {
        return JsonType.SCHEMA.getName();
    }

    @Override
    @JsonIgnore
    public Path getLocation(Path basePath) {
        if (basePath == null) {
            basePath = Paths.get("");
        }

        Path location = basePath.resolve(path.replaceAll("\\\\", "/")).resolve(fileName);
        if (!location.toAbsolutePath().normalize().startsWith(basePath.toAbsolutePath().normalize())) {
            throw new IllegalArgumentException("Item location " + location + " is outside of " + basePath);
        }
        return location;
    }
}
