package com.telmerex.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jayway.jsonpath.JsonPath;

import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * Values read at a JSON path, from JSON text and from parsed JSON.
 */
class JsonPathUtilsTest {

    @Test
    void extractsAtPathFromTextAndParsedJson() {
        String json = "{\"page\":{\"title\":\"Home\",\"id\":7}}";
        Object parsed = JsonPath.parse(json).json();

        assertEquals(Optional.of("Home"), JsonPathUtils.extractAtPath("$.page.title", json));
        assertEquals(Optional.of(7), JsonPathUtils.extractAtPath("$.page.id", parsed));
        // A path that is not there gives an empty result.
        assertEquals(Optional.empty(), JsonPathUtils.extractAtPath("$.page.author", json));
    }
}
