package com.telmerex.util;

import com.telmerex.storage.BinaryVariantPK;

/**
 * Helpers for binary variant ids.
 */
public final class BinaryVariantUtils {

    private BinaryVariantUtils() {
    }

    /**
     * @param variantId the variant id, may be null or empty
     * @return {@link BinaryVariantPK#DEFAULT_VARIANT_ID_VALUE} for null or empty, otherwise the id unchanged
     */
    public static String normalizeVariantId(String variantId) {
        if (variantId == null || variantId.isEmpty()) {
            return BinaryVariantPK.DEFAULT_VARIANT_ID_VALUE;
        }
        return variantId;
    }
}
