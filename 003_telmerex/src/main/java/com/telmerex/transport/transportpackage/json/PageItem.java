/*
 * Maps a page entry whose id stays a plain string, unlike the Item classes, and whose nested
 * content is a ContentItem of components and regions. Unknown JSON keys are skipped, and getCMURI
 * parses the id only when it is called.
 */
package com.telmerex.transport.transportpackage.json;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telmerex.util.CMURI;

import java.text.ParseException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PageItem {

    @JsonProperty(required = true)
    @JsonAlias({"id", "Id"})
    private String id;

    @JsonProperty(required = true)
    @JsonAlias({"content", "Content"})
    private ContentItem content;

    /**
     * Read from the 'regionSchema' or 'RegionSchema' key, even though the field and its accessors
     * are named tcmItem.
     */
    @JsonProperty(required = true)
    @JsonAlias({"regionSchema", "RegionSchema"})
    private TcmItem tcmItem;

    @JsonProperty
    @JsonAlias({"versionInfo", "VersionInfo"})
    private VersionInfo versionInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ContentItem getContent() {
        return content;
    }

    public void setContent(ContentItem content) {
        this.content = content;
    }

    public TcmItem getTcmItem() {
        return tcmItem;
    }

    public void setTcmItem(final TcmItem tcmItem) {
        this.tcmItem = tcmItem;
    }

    @JsonIgnore
    public CMURI getCMURI() throws ParseException {
        // Returns null when the id is absent, unlike the Item classes, which return an empty
        // Optional.
        if (id == null) {
            return null;
        }
        // Parsed on each call, so a malformed id raises ParseException here rather than when the
        // JSON is read.
        return new CMURI(id);
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

}
