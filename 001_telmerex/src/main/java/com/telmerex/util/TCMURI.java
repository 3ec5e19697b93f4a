package com.telmerex.util;

import java.io.Serializable;
import java.text.ParseException;

/**
 * An item identifier of the form {@code tcm:P-I[-T[-vV]]}: publication id, item id, optional item
 * type and optional version. {@link #toString()} gives the canonical form; the type is written
 * when it was given or differs from the default 16, the version when it
 * is positive, so {@code new TCMURI("tcm:0-123-66560").toString()} returns the input.
 */
public class TCMURI implements Comparable<TCMURI>, Serializable {

    private static final long serialVersionUID = 1L;

    private static final String PREFIX = "tcm:";

    /** Item type used when the URI has no type part (component). */
    private static final int DEFAULT_ITEM_TYPE = 16;

    /** The URI {@code tcm:0-0-0}. */
    public static final TCMURI NULL_URI = new TCMURI(0, 0, 0, 0);

    private final int publicationId;
    private final int itemId;
    private final int itemType;
    private final int version;
    private final boolean typeGiven;

    /**
     * @param uri the URI text, e.g. {@code tcm:0-123-66560}
     * @throws ParseException when the text is null or not a valid URI
     */
    public TCMURI(String uri) throws ParseException {
        if (uri == null) {
            throw new ParseException("No TCM URI given", 0);
        }
        String value = uri.trim();
        if (!value.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
            throw new ParseException("Not a TCM URI: " + uri, 0);
        }
        String[] parts = value.substring(PREFIX.length()).split("-", -1);
        if (parts.length < 2 || parts.length > 4) {
            throw new ParseException("Not a TCM URI: " + uri, PREFIX.length());
        }
        try {
            publicationId = Integer.parseInt(parts[0]);
            itemId = Integer.parseInt(parts[1]);
            typeGiven = parts.length > 2;
            itemType = typeGiven ? Integer.parseInt(parts[2]) : DEFAULT_ITEM_TYPE;
            if (parts.length > 3) {
                if (parts[3].length() < 2 || parts[3].charAt(0) != 'v') {
                    throw new ParseException("Invalid version in TCM URI: " + uri, PREFIX.length());
                }
                version = Integer.parseInt(parts[3].substring(1));
            } else {
                version = 0;
            }
        } catch (NumberFormatException e) {
            throw new ParseException("Invalid number in TCM URI: " + uri, PREFIX.length());
        }
    }

    /**
     * @param publicationId the publication id
     * @param itemId the item id
     * @param itemType the item type
     * @param version the version, 0 or less for none
     */
    public TCMURI(int publicationId, int itemId, int itemType, int version) {
        this.publicationId = publicationId;
        this.itemId = itemId;
        this.itemType = itemType;
        this.version = version;
        this.typeGiven = true;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public int getItemId() {
        return itemId;
    }

    public int getItemType() {
        return itemType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(PREFIX).append(publicationId).append('-').append(itemId);
        if (typeGiven || itemType != DEFAULT_ITEM_TYPE || version > 0) {
            sb.append('-').append(itemType);
        }
        if (version > 0) {
            sb.append("-v").append(version);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TCMURI)) {
            return false;
        }
        TCMURI other = (TCMURI) o;
        return publicationId == other.publicationId && itemId == other.itemId
                && itemType == other.itemType && version == other.version;
    }

    @Override
    public int hashCode() {
        int result = publicationId;
        result = 31 * result + itemId;
        result = 31 * result + itemType;
        return 31 * result + version;
    }

    /**
     * Orders by publication id, item id, item type and version.
     */
    @Override
    public int compareTo(TCMURI other) {
        int result = Integer.compare(publicationId, other.publicationId);
        if (result == 0) {
            result = Integer.compare(itemId, other.itemId);
        }
        if (result == 0) {
            result = Integer.compare(itemType, other.itemType);
        }
        if (result == 0) {
            result = Integer.compare(version, other.version);
        }
        return result;
    }
}
