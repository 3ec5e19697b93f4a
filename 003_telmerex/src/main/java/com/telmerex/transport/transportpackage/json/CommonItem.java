/*
 * Holds one package entry read from JSON and keeps its id as the raw string, parsing it into a
 * CMURI on each getId call. getItemType works out the entry's kind from the item type number
 * inside that parsed id. getLocation joins the stored path and file name under a base directory.
 * Both methods need id, path and fileName to be set, either by deserialization or by the setters.
 */
package com.telmerex.transport.transportpackage.json;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.telmerex.util.CMURI;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.Optional;

public class CommonItem implements Item<CMURI> {

    /**
     * Written out through UriConverter; the alias lets either an 'id' or an 'Id' key fill it on
     * read.
     */
    @JsonSerialize(converter = UriConverter.class)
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
    @JsonAlias({"versionInfo", "VersionInfo"})
    private VersionInfo versionInfo;

    @Override
    public CMURI getId() throws ParseException {
        if (id != null) {
            return new CMURI(id);
        }
        return null;
    }

    @Override
    public void setId(CMURI id) {
        // A null argument is ignored, so an id that has been set cannot be cleared through this
        // setter.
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

    @Override
    @JsonIgnore
    public String getItemType() throws ParseException {
        // Needs a set id, since getId returns null otherwise. Codes 32 and 128 both give the
        // template name and 64 gives the page name, while any unlisted code, such as 16, throws
        // UnsupportedOperationException.
        int itemType = getId().getItemType();
        // Numeric item type codes carried in the CM URI
        switch (itemType) {
            case 4:
                return JsonType.STRUCTURE_GROUP.getName();

            case 8:
                return JsonType.SCHEMA.getName();

            case 32:
            case 128:
                return JsonType.TEMPLATE.getName();

            case 64:
                return JsonType.PAGE.getName();

            default:
                throw new UnsupportedOperationException(
                        "Unsupported item type " + itemType + " found in package.");
        }
    }

    @Override
    @JsonIgnore
    public Path getLocation(Path basePath) {
        if (basePath == null) {
            basePath = Paths.get("");
        }

        // Backslashes become slashes so that a path like 'a\b' splits into segments; with base
        // 'out' and file 'x.json' the result is 'out/a/b/x.json'.
        Path location = basePath.resolve(path.replaceAll("\\\\", "/")).resolve(fileName);
        if (!location.toAbsolutePath().normalize().startsWith(basePath.toAbsolutePath().normalize())) {
            throw new IllegalArgumentException("Item location " + location + " is outside of " + basePath);
        }
        return location;
    }

    @Override
    @JsonIgnore
    public Optional<CMURI> getCMURI() throws ParseException {
        // Empty when no id is set.
        return Optional.ofNullable(getId());
    }

    @Override
    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }
}
