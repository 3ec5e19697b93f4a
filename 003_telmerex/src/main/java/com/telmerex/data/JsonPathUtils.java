/*
 * Reads a value at a JsonPath expression from JSON text or an already parsed document, returning
 * an empty Optional instead of throwing when the value can't be read.
 */
package com.telmerex.data;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonPathUtils {
  private static final Logger LOG = LoggerFactory.getLogger(JsonPathUtils.class);

  /**
   * A missing path logs at debug level and any other failure at warn, both returning empty; a null
   * result also ends up empty, because Optional.of throws and the general catch handles it.
   */
  public static <T> Optional<T> extractAtPath(final String path, final String data) {
    try {
      return Optional.of(JsonPath.compile(path).read(data));
    } catch (PathNotFoundException e) {
      LOG.debug("Failed to locate data at json path: {}", path);
    } catch (Exception e) {
      LOG.warn("Failed to read data at json path: {}", path);
    }
    return Optional.empty();
  }
  public static <T> Optional<T> extractAtPath(final String path, final Object data) {
    try {
      return Optional.of(JsonPath.compile(path).read(data));
    } catch (PathNotFoundException e) {
      LOG.debug("Failed to locate data at json path: {}", path);
    } catch (Exception e) {
      LOG.warn("Failed to read data at json path: {}", path);
    }
    return Optional.empty();
  }
}
