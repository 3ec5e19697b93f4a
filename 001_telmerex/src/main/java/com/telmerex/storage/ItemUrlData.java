/*
 * Value holder for a published item's namespace, publication and item ids, file path, URL path and
 * last publish date. The constructor sets all six fields and there are no setters. Equality and
 * hashing cover all six fields.
 */
package com.telmerex.storage;

import java.util.Date;
import java.util.Objects;

/**
 * URL data of a published item: its key, file path, URL path and last publish date.
 */
public class ItemUrlData {

    private int namespaceId;
    private int publicationId;
    private int itemId;
    private String path;
    private String urlPath;
    private Date lastPublishDate;

    public ItemUrlData(int namespaceId, int publicationId, int itemId, String path, String urlPath, Date lastPublishDate) {
        this.namespaceId = namespaceId;
        this.publicationId = publicationId;
        this.itemId = itemId;
        this.path = path;
        this.urlPath = urlPath;
        this.lastPublishDate = lastPublishDate;
    }

    public int getNamespaceId() {
        return namespaceId;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public int getItemId() {
        return itemId;
    }

    public String getPath() {
        return path;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public Date getLastPublishDate() {
        return lastPublishDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // The getClass check keeps equals symmetric with any subclass.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ItemUrlData that = (ItemUrlData) o;

        // The int ids are compared first. The Objects.equals calls let path, urlPath and
        // lastPublishDate be null: two nulls count as equal, and null against a value is unequal.
        return namespaceId == that.namespaceId && publicationId == that.publicationId && itemId == that.itemId
                && Objects.equals(path, that.path) && Objects.equals(urlPath, that.urlPath)
                && Objects.equals(lastPublishDate, that.lastPublishDate);
    }

    @Override
    public int hashCode() {
        // Objects.hash hashes a null member as 0, which matches the null handling in equals.
        return Objects.hash(namespaceId, publicationId, itemId, path, urlPath, lastPublishDate);
    }
}
