package com.telmerex.util;

import java.text.ParseException;

/**
 * Converts TCM URIs to and from names that are safe to use as file names
 * ({@code tcm:0-123-66560} becomes {@code tcm_0-123-66560}).
 */
public final class URIUtils {

    private URIUtils() {
    }

    /**
     * @param uri the URI text
     * @return the text with every ':' replaced by '_'
     */
    public static String createFileSafeName(String uri) {
        return uri.replace(':', '_');
    }

    /**
     * @param uri the URI
     * @return the same name as {@link #createFileSafeName(String)} gives for {@code uri.toString()}
     */
    public static String createFileSafeName(TCMURI uri) {
        return createFileSafeName(uri.toString());
    }

    /**
     * The inverse of {@link #createFileSafeName(String)}.
     *
     * @param safeName a file-safe name such as {@code tcm_0-123-66560}
     * @return the parsed URI
     * @throws ParseException when the name does not hold a valid URI
     */
    public static TCMURI createTCMURI(String safeName) throws ParseException {
        if (safeName == null) {
            throw new ParseException("No file safe name given", 0);
        }
        return new TCMURI(safeName.replace('_', ':'));
    }
}
