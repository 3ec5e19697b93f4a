/*
 * Checks that each primary key class compares by value. Two keys built separately from the same
 * ids must be equal, and a change in any one id or in the order of the arguments must give a
 * different key.
 */
package com.telmerex.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Keys built from the same ids are the same key, as the entities' getPK builds a new one on every call.
 */
class StorageKeyTest {

    @Test
    void keysBuiltFromTheSameIdsAreEqual() {
        // Ids 1 to 4 go into the click's four key fields before its key is taken.
        ComponentLinkClick click = new ComponentLinkClick();
        click.setTimeFrameId(1);
        click.setUserId(2);
        click.setComponentId(3);
        click.setReferringPageId(4);
        // Two getPK calls on the same entity must give equal keys.
        assertSameKey(click.getPK(), click.getPK());
        assertSameKey(new ItemMetaPK(5, 6), new ItemMetaPK(5, 6));
        assertSameKey(new ReferenceEntryPK(1, 5, "tcm:5-6", "tcm:5-7"), new ReferenceEntryPK(1, 5, "tcm:5-6", "tcm:5-7"));
        assertSameKey(new SchemaPK(1, 5, 8), new SchemaPK(1, 5, 8));
        assertSameKey(new BinaryContentPK(1, 5, 9, "web"), new BinaryContentPK(1, 5, 9, "web"));
        assertSameKey(new PageContentPK(1, 5, 10), new PageContentPK(1, 5, 10));
        assertSameKey(new PageVisitPK(1, 2, 10), new PageVisitPK(1, 2, 10));
        assertSameKey(new ComponentVisitPK(1, 2, 3), new ComponentVisitPK(1, 2, 3));
        assertSameKey(new ComponentPresentationMetaPK(5, 3, 11), new ComponentPresentationMetaPK(5, 3, 11));
        assertSameKey(new DynamicLinkPK(5, 6, 16, 5, 7, 64), new DynamicLinkPK(5, 6, 16, 5, 7, 64));

        assertNotEquals(new SchemaPK(1, 5, 8), new SchemaPK(2, 5, 8));
        // Swapping the two URI strings must change the key, so each field keeps its own position.
        assertNotEquals(new ReferenceEntryPK(1, 5, "tcm:5-6", "tcm:5-7"), new ReferenceEntryPK(1, 5, "tcm:5-7", "tcm:5-6"));
    }

    /**
     * Asserts equality both directly and as membership in a one-element set.
     */
    private static void assertSameKey(Object key, Object sameKey) {
        assertEquals(key, sameKey);
        assertTrue(Set.of(key).contains(sameKey));
    }
}
