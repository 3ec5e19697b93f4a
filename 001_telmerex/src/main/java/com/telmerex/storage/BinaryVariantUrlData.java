/*
 * URL data for one binary variant: the ItemUrlData fields plus a variant name, which equality and
 * hashing add on top of the parent's.
 */
package com.telmerex.storage;

import java.util.Date;
import java.util.Objects;

public class BinaryVariantUrlData extends ItemUrlData {

    private String variant;

    public BinaryVariantUrlData(int namespaceId, int publicationId, int itemId, String variant, String path, String urlPath, Date lastPublishDate) {
        super(namespaceId, publicationId, itemId, path, urlPath, lastPublishDate);
        this.variant = variant;
    }

    public String getVariant() {
        return variant;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // The exact class check means this method never reports equality with an object of another
        // class, and the parent comparison runs before the variant is checked.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        BinaryVariantUrlData that = (BinaryVariantUrlData) o;

        return Objects.equals(variant, that.variant);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), variant);
    }
}
