/*
 * Static helpers that turn content JSON into storage meta entities: component and page meta, their
 * custom meta values, and related keywords. For custom meta, createCustomMetaValues walks the
 * metadata JSON recursively and builds a list of PathNode segments for each embedded field. That
 * path is used to query the related schema through JsonPathUtils for the field's definition type
 * and its embedded schema id. The definition type decides whether a value becomes a Double, a Date
 * or a string. For related keywords, updateRelatedKeywords walks content and metadata fields and
 * resolves each keyword's category from the schema's categoryId, loading categories through
 * TaxonomyDAO. Found categories are cached in maps shared across the whole walk.
 */
package com.telmerex.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.telmerex.broker.StorageException;
import com.telmerex.data.json.ContentDataPage;
import com.telmerex.deployer.ProcessingException;
import com.telmerex.storage.ComponentMeta;
import com.telmerex.storage.CustomMetaValue;
import com.telmerex.storage.ItemMeta;
import com.telmerex.storage.Keyword;
import com.telmerex.storage.PageMeta;
import com.telmerex.storage.RelatedKeyword;
import com.telmerex.storage.StorageUtils;
import com.telmerex.storage.TaxonomyItem;
import com.telmerex.storage.dao.TaxonomyDAO;
import com.telmerex.transport.transportpackage.json.Component;
import com.telmerex.transport.transportpackage.json.TcmItem;
import com.telmerex.util.CMURI;
import com.telmerex.util.TCMURI;

import java.math.BigDecimal;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class ItemsParser {

  private static final Logger LOG = LoggerFactory.getLogger(ItemsParser.class);

  private static final String TYPE = "$type";
  private static final String VALUES = "$values";
  private static final String SCHEMA_FIELDS = "fields";
  private static final String SCHEMA_METADATA_FIELDS = "metadataFields";

  //$type values
  private static final String FIELDS = "Fields";
  private static final String FIELDS_ARRAY = "Fields[]";
  private static final String STRING_ARRAY = "String[]";
  private static final String LINK = "Link";
  private static final String LINK_ARRAY = "Link[]";

  //JSON properties
  private static final String ID = "id";
  private static final String CATEGORY_ID = "categoryId";
  private static final String TITLE = "title";
  private static final String NAME = "name";
  private static final String EMPTY = "";

  /**
   * JsonPath filter template where %s is a field name, giving for example
   * "$values[?(@.name=='title')]"; a filter always yields a list, so readers of these paths take
   * the first element.
   */
  private static final String NAMED_VALUES = "$values[?(@.name=='%s')]";

  //Schema fields definition
  private static final String FIELD_DEFINITION_TYPE = "fieldDefinitionType";
  private static final String EMBEDDED_FIELDS_DEFINITION_TYPE = "embeddedFieldDefinition";

  /**
   * Accepts a date and a time separated by 'T' or a space, with an optional fraction of one to
   * three digits; no zone is parsed, so parseObjectAsDate supplies one.
   */
  private static final DateTimeFormatter SIMPLE_DATE_FORMAT =
      DateTimeFormatter.ofPattern("yyyy-MM-dd['T'][ ]HH:mm:ss[.SSS][.SS][.S]");

  /**
   * Passed as the type argument to TaxonomyDAO.findTaxonomyKeyword when loading a category by its
   * URI.
   */
  private static final int CATEGORY_TYPE = 512;

  private ItemsParser() {
  }

  /**
   * Interprets the zone-less text in the JVM default zone, so the same string yields different
   * instants on hosts with different zones; text that doesn't match the pattern throws
   * DateTimeException, which callers catch as Exception.
   */
  private static Date parseObjectAsDate(String value) {
    return Date.from(
        LocalDateTime.from(SIMPLE_DATE_FORMAT.parse(value)).atZone(ZoneId.systemDefault())
            .toInstant());
  }

  /**
   * Creates component meta for the given namespace from the content data.
   */
  public static ComponentMeta createComponentMeta(int namespaceId, ContentDataPage contentData)
      throws ProcessingException {
    // An unparsable id fails here with ProcessingException; the publication and item ids are taken
    // from the parsed URI before any custom meta is built.
    TCMURI componentId = toTCMURI(contentData.getId());
    ComponentMeta componentMeta = new ComponentMeta();
    componentMeta.setNamespaceId(namespaceId);
    componentMeta.setPublicationId(componentId.getPublicationId());
    componentMeta.setItemId(componentId.getItemId());
    return updateComponentMeta(contentData, componentMeta);
  }

  /**
   * Updates schema id, title and custom meta of the component meta from the content data.
   */
  public static ComponentMeta updateComponentMeta(ContentDataPage contentData,
      ComponentMeta componentMeta)
      throws ProcessingException {
    try {
      TcmItem schema = contentData.getSchema();
      if (schema != null) {
        componentMeta.setSchemaId(schema.getCMURI().getItemId());
      }
    } catch(ParseException e) {
      throw new ProcessingException(e);
    }

    // Zero stands in when the content has no schema and the meta had none before; if the schema is
    // absent but the passed meta already has an id, that id is kept.
    if (componentMeta.getSchemaId() == null) {
      componentMeta.setSchemaId(0);
    }
    componentMeta.setTitle(contentData.getTitle());
    // Custom meta values copy namespace, publication and item ids from componentMeta, so those
    // must be set first, as createComponentMeta does.
    componentMeta.setCustomMetaValues(createCustomMetaValues(contentData, componentMeta));
    return componentMeta;
  }

  /**
   * Updates the page meta with the non-empty values and changed custom meta of the content data.
   */
  public static PageMeta updatePageMeta(ContentDataPage contentData, PageMeta pageMeta) {
    // Null or empty title, filename and url never overwrite the existing page values.
    String title = contentData.getTitle();
    if (!StringUtils.isEmpty(title)) {
      pageMeta.setTitle(title);
    }
    String filename = contentData.getFilename();
    if (!StringUtils.isEmpty(filename)) {
      pageMeta.setFileName(filename);
    }
    String url = contentData.getUrl();
    if (!StringUtils.isEmpty(url)) {
      pageMeta.setUrl(url);
    }
    List<CustomMetaValue> customMetaValues = createCustomMetaValues(contentData, pageMeta);
    // Depends on CustomMetaValue equality and expects pageMeta.getCustomMetaValues() to be
    // non-null, since size() is called on it.
    boolean customMetaNotChanged = customMetaValues.size() == pageMeta.getCustomMetaValues().size()
        && customMetaValues.containsAll(pageMeta.getCustomMetaValues());
    // The stored list is replaced only when it differs and the new one is non-empty, so content
    // with no metadata leaves the previous custom meta in place.
    if (!customMetaNotChanged && !CollectionUtils.isEmpty(customMetaValues)) {
      pageMeta.setCustomMetaValues(customMetaValues);
    }
    return pageMeta;
  }

  /**
   * Without schema content the meta is returned untouched. The three maps are shared by the
   * content walk and the metadata walk, so a keyword linked in both is recorded once, and each
   * category is fetched from the DAO at most once per call.
   */
  public static ComponentMeta updateRelatedKeywords(Component jsonComponent,
      ComponentMeta componentMeta,
      TaxonomyDAO taxonomyDAO) {
    if (jsonComponent.getSchemaContent() == null) {
      return componentMeta;
    }
    HashMap<CMURI, RelatedKeyword> relatedKeywordLookup = new HashMap<>();
    HashMap<CMURI, Keyword> categoryLookup = new HashMap<>();
    HashMap<CMURI, Keyword> loadedCategories = new HashMap<>();
    if (jsonComponent.getContent() != null) {
      extractRelatedKeywords(componentMeta, EMPTY, jsonComponent.getContent(),
          jsonComponent.getSchemaContent().findValue(SCHEMA_FIELDS),
          relatedKeywordLookup, categoryLookup, loadedCategories, taxonomyDAO);
    }
    if (jsonComponent.getMetadata() != null) {
      extractRelatedKeywords(componentMeta, EMPTY, jsonComponent.getMetadata(),
          jsonComponent.getSchemaContent().findValue(SCHEMA_METADATA_FIELDS),
          relatedKeywordLookup, categoryLookup, loadedCategories, taxonomyDAO);
    }
    // Existing related keywords are replaced only when at least one keyword was found.
    if (!relatedKeywordLookup.isEmpty()) {
      componentMeta.setRelatedKeywords(
          relatedKeywordLookup.values().stream()
              .collect(Collectors.toList()));
    }
    return componentMeta;
  }


  /**
   * Recurses through embedded fields, appending each field name to prefix with no separator: a
   * link in field "city" inside embedded field "address" is handled with prefix "address".
   * schemaFields stays at the root definition, and findCategoryName uses prefix to descend into
   * it.
   */
  private static void extractRelatedKeywords(final ComponentMeta componentMeta,
      final String prefix, final JsonNode fields, final JsonNode schemaFields,
      HashMap<CMURI, RelatedKeyword> relatedKeywordLookup,
      HashMap<CMURI, Keyword> categoryLookup,
      HashMap<CMURI, Keyword> loadedCategories,
      TaxonomyDAO taxonomyDAO) {

    if (fields == null || schemaFields == null) {
      return;
    }

    fields.fields().forEachRemaining(node -> {
      String nodeKey = node.getKey();
      if (nodeKey.equalsIgnoreCase(TYPE)) {
        return;
      }
      JsonNode nodeValue = node.getValue();
      // Plain values such as strings and numbers can't be links, so only objects are inspected,
      // and each object is expected to carry a $type property.
      if(!nodeValue.isObject()){
        return;
      }
      final String nodeValueType = nodeValue.get(TYPE).asText();

      if (nodeValueType.equalsIgnoreCase(LINK)) {
        createKeywordLink(nodeValue, componentMeta, schemaFields, prefix, nodeKey,
            relatedKeywordLookup, categoryLookup, loadedCategories, taxonomyDAO);
      } else if (nodeValueType.equalsIgnoreCase(LINK_ARRAY)) {
        JsonNode linkArray = nodeValue.get(VALUES);
        if (linkArray.isArray()) {
          linkArray.forEach(x -> createKeywordLink(x, componentMeta, schemaFields, prefix, nodeKey,
              relatedKeywordLookup, categoryLookup, loadedCategories, taxonomyDAO));
        }
      } else if (nodeValueType.equalsIgnoreCase(FIELDS)) {
        // The same root schemaFields is passed down; only prefix changes.
        extractRelatedKeywords(componentMeta, prefix + nodeKey, nodeValue, schemaFields,
            relatedKeywordLookup, categoryLookup, loadedCategories, taxonomyDAO);
      } else if (nodeValueType.equalsIgnoreCase(FIELDS_ARRAY)) {
        JsonNode fieldsArray = nodeValue.get(VALUES);
        if (fieldsArray.isArray()) {
          fieldsArray.forEach(x -> extractRelatedKeywords(componentMeta, prefix + nodeKey, x,
              schemaFields, relatedKeywordLookup, categoryLookup, loadedCategories, taxonomyDAO));
        }
      }
    });
  }

  /**
   * findValue searches the whole subtree for "id" and "title". Links that aren't keywords are
   * skipped, a keyword already recorded is skipped so its first occurrence wins, and keywords
   * without a title or a resolvable category are skipped. Parse and storage failures become
   * IllegalStateException, which aborts the whole walk.
   */
  private static void createKeywordLink(JsonNode nodeValue,
      ComponentMeta componentMeta, JsonNode schemaContent,
      String prefix, String fieldName,
      HashMap<CMURI, RelatedKeyword> relatedKeywordLookup, HashMap<CMURI, Keyword> categoryLookup,
      HashMap<CMURI, Keyword> loadedCategories, TaxonomyDAO taxonomyDAO) {
    JsonNode idNode = nodeValue.findValue(ID);
    if (idNode == null) {
      return;
    }
    try {
      CMURI keywordUri = new CMURI(idNode.asText());
      // 1024 is the keyword item type
      if (keywordUri.getItemType() != 1024 ||
          relatedKeywordLookup.containsKey(keywordUri)) {
        return;
      }
      JsonNode keywordTitleNode = nodeValue.findValue(TITLE);
      if (keywordTitleNode == null) {
        return;
      }
      String categoryName = findCategoryName(keywordUri, schemaContent,
          EMPTY, prefix, fieldName,
          categoryLookup, loadedCategories, taxonomyDAO);
      if (categoryName == null) {
        return;
      }
      RelatedKeyword relatedKeywordEntity = new RelatedKeyword();
      relatedKeywordEntity.setKeywordId(keywordUri.getItemId());
      // Not null: findCategoryName returns a name only after the keyword has an entry in
      // categoryLookup.
      relatedKeywordEntity.setTaxonomyId(categoryLookup.get(keywordUri).getTaxonomyId());
      relatedKeywordEntity.setCategoryName(categoryName);
      relatedKeywordEntity.setKeywordName(keywordTitleNode.asText());
      relatedKeywordEntity.setNamespaceId(componentMeta.getNamespaceId());
      relatedKeywordEntity.setPublicationId(componentMeta.getPublicationId());
      relatedKeywordEntity.setItemId(componentMeta.getItemId());
      relatedKeywordEntity.setTaxFacetType(keywordUri.getItemType());
      relatedKeywordLookup.put(keywordUri, relatedKeywordEntity);
    } catch (ParseException | StorageException e) {
      throw new IllegalStateException("Unable to link keyword " + idNode.asText(), e);
    }
  }

  /**
   * Resolves a keyword's category name from the schema field definition it was linked through. A
   * field matches when its name equals fieldName and startPath equals prefix. For prefix "address"
   * and field "city", the root "city" doesn't match because startPath is "". The root field
   * "address" has an embeddedFieldDefinition, so the search recurses with startPath "address",
   * where "city" matches. Embedded definitions are searched only when prefix is non-empty.
   */
  private static String findCategoryName(CMURI keywordUri,
      JsonNode node, String startPath, String prefix,
      String fieldName,
      HashMap<CMURI, Keyword> categoryLookup,
      HashMap<CMURI, Keyword> loadedCategories,
      TaxonomyDAO taxonomyDAO)
      throws ParseException, StorageException {

    if (node == null) {
      return null;
    }
    // Returns the cached result for a keyword resolved earlier in the same call.
    if (categoryLookup.containsKey(keywordUri)) {
      return categoryLookup.get(keywordUri).getName();
    }
    for (JsonNode n : node.findValue(VALUES)) {
      if (!n.isObject()) {
        continue;
      }
      String name = n.findValue(NAME).asText();
      if (fieldName.equals(name) && prefix.equals(startPath)) {
        JsonNode categoryIdNode = n.findValue(CATEGORY_ID);
        // A matching field without categoryId ends the search with no category, even if other
        // definitions follow.
        if (categoryIdNode == null) {
          return null;
        }
        CMURI categoryUri = new CMURI(categoryIdNode.asText());
        // loadedCategories is keyed by category, so keywords sharing a category reuse one DAO
        // result.
        if (loadedCategories.containsKey(categoryUri)) {
          Keyword category = loadedCategories.get(categoryUri);
          categoryLookup.put(keywordUri, category);
          return category.getName();
        } else {
          List<TaxonomyItem> taxonomyItems = taxonomyDAO
              .findTaxonomyKeyword(categoryUri.getPublicationId(),
                  categoryUri.getItemId(), CATEGORY_TYPE);
          // A category missing from storage drops the keyword.
          if (taxonomyItems.isEmpty()) {
            return null;
          }
          Keyword category = (Keyword) taxonomyItems.get(0);
          categoryLookup.put(keywordUri, category);
          loadedCategories.put(categoryUri, category);
          return category.getName();
        }
      }
      JsonNode embeddedFieldDef = n.findValue(EMBEDDED_FIELDS_DEFINITION_TYPE);
      if (embeddedFieldDef != null && !prefix.isEmpty()) {
        String categoryName = findCategoryName(keywordUri, embeddedFieldDef, startPath + name,
            prefix, fieldName, categoryLookup, loadedCategories, taxonomyDAO);
        if (categoryName != null) {
          return categoryName;
        }
      }
    }
    return null;
  }

  /**
   * Generates custom meta values from the metadata fields of the content data.
   */
  private static List<CustomMetaValue> createCustomMetaValues(ContentDataPage contentData,
      ItemMeta itemMeta) {
    // Without metadata the list is empty. The related schema text is parsed once into a map at the
    // root path "$" and reused for every type and schema-id lookup; with no schema, the Optional
    // is empty and types are guessed from the values alone.
    List<CustomMetaValue> metaValues = new ArrayList<>();
    if (contentData.getMetadata() != null) {
      final Optional<Map<String, ?>> rootSchemaData = contentData.getRelatedSchema() == null ?
          Optional.empty() :
          JsonPathUtils.extractAtPath("$", contentData.getRelatedSchema());
      fillCustomMetaValues(contentData.getMetadata(), metaValues, itemMeta, rootSchemaData,
          new ArrayList<>());
    }
    return metaValues;
  }

  /**
   * Each scalar becomes one CustomMetaValue. Each String[] element becomes a separate value under
   * the same key. Links go through fillCustomMetaValueBasedOnCategoryType. Fields[] elements
   * recurse with PathNode(key, position), so the second "address" entry is addressed as
   * "address[1]". Other objects recurse with index 0. path is copied before extending, so siblings
   * never share segments.
   */
  private static void fillCustomMetaValues(JsonNode contentJsonNode,
      List<CustomMetaValue> metaValues, ItemMeta itemMeta, Optional<Map<String, ?>> schemaData, List<PathNode> path) {
    contentJsonNode.fields().forEachRemaining(n -> {
      String nodeKey = n.getKey();
      if (nodeKey.equalsIgnoreCase(TYPE)) {
        return;
      }
      JsonNode nodeValue = n.getValue();
      // asText turns JSON numbers and booleans into text, so handleObjectType always receives a
      // String from here.
      final String nodeValueString = nodeValue.asText();
      if (nodeValue.isValueNode()) {
        fillCustomMetaValue(nodeKey, handleObjectType(nodeKey, nodeValueString, schemaData, path), metaValues, itemMeta,
            getEmbeddedSchemaId(schemaData, path), path);
      } else {
        // Container nodes are expected to carry $type; the string of the final else branch covers
        // "Fields" and any other type.
        String nodeValueType = nodeValue.get(TYPE).asText();
        if (nodeValueType.equalsIgnoreCase(STRING_ARRAY)) {
          JsonNode stringArray = nodeValue.get(VALUES);
          if (stringArray.isArray()) {
            stringArray.forEach(
                v -> fillCustomMetaValue(nodeKey, handleObjectType(nodeKey, v.asText(), schemaData, path), metaValues, itemMeta,
                    getEmbeddedSchemaId(schemaData, path), path));
          }
        } else if (nodeValueType.equalsIgnoreCase(LINK)) {
          fillCustomMetaValueBasedOnCategoryType(nodeKey, nodeValue, metaValues, itemMeta, schemaData, path);
        } else if (nodeValueType.equalsIgnoreCase(LINK_ARRAY)) {
          JsonNode linkArray = nodeValue.get(VALUES);
          if (linkArray.isArray()) {
            linkArray
                .forEach(l -> fillCustomMetaValueBasedOnCategoryType(nodeKey, l, metaValues, itemMeta, schemaData, path));
          }
        } else if (nodeValueType.equalsIgnoreCase(FIELDS_ARRAY)) {
          JsonNode fieldsArray = nodeValue.get(VALUES);
          if (fieldsArray.isArray()) {
            int index = 0;
            for (JsonNode f : fieldsArray) {
              final List<PathNode> currentPath = new ArrayList<>(path);
              if (!(StringUtils.isEmpty(nodeKey))) {
                currentPath.add(new PathNode(nodeKey, index));
                index++;
              }
              fillCustomMetaValues(f, metaValues, itemMeta, schemaData, currentPath);
            }
          }
        } else {
          final List<PathNode> currentPath = new ArrayList<>(path);
          if (!(StringUtils.isEmpty(nodeKey))) {
            currentPath.add(new PathNode(nodeKey, 0));
          }
          fillCustomMetaValues(nodeValue, metaValues, itemMeta, schemaData, currentPath);
        }
      }
    });
  }

  /**
   * An empty path reads "$.id", the root schema id. Path [address, geo] builds
   * "$.metadataFields.$values[?(@.name=='address')].embeddedFieldDefinition.$values[?(@.name=='geo')].embeddedSchema.id",
   * giving the innermost field's embedded schema; indices are ignored. The filter yields a list,
   * whose first entry is parsed, and an unparsable URI throws IllegalArgumentException.
   */
  private static Optional<Integer> getEmbeddedSchemaId(final Optional<Map<String, ?>> schemaData,
                                                    final List<PathNode> path) {
    final boolean getRootSchemaId = CollectionUtils.isEmpty(path);
    final String embeddedSchemaIdJsonPath = getRootSchemaId ? "$.id" : path.stream()
            .map(p -> String.format(NAMED_VALUES, p.getPath()))
            .collect(Collectors.joining(".embeddedFieldDefinition.",
                    "$.metadataFields.", ".embeddedSchema.id" ));
    final Optional <String> embeddedSchemaTcmUri = schemaData.flatMap(sd -> getRootSchemaId ?
            JsonPathUtils.extractAtPath(embeddedSchemaIdJsonPath, sd) :
                    JsonPathUtils.<List<String>>extractAtPath(embeddedSchemaIdJsonPath, sd).flatMap(list -> list.stream().findFirst()));
    return embeddedSchemaTcmUri.map(tcmUri -> toTCMURIRuntimeThrowable(tcmUri).getItemId());
  }

  /**
   * Root field "title" reads "$.metadataFields.$values[?(@.name=='title')].fieldDefinitionType";
   * nested fields join the path segments as in getEmbeddedSchemaId and end in the field's own
   * definition under embeddedFieldDefinition. Empty when there is no schema, the path isn't found
   * or the list is empty.
   */
  private static Optional<String> getCustomMetaType(final String fieldName,
                                                 final Optional<Map<String, ?>> schemaData,
                                                 final List<PathNode> path) {
    final String jsonPath = CollectionUtils.isEmpty(path) ?
            "$.metadataFields." + String.format(NAMED_VALUES, fieldName) + "." + FIELD_DEFINITION_TYPE :
            path.stream()
                    .map(p -> String.format(NAMED_VALUES, p.getPath()))
                    .collect(Collectors.joining(".embeddedFieldDefinition.",
                            "$.metadataFields.",
                            String.format(".embeddedFieldDefinition.$values[?(@.name=='%s')].fieldDefinitionType", fieldName)));
    return schemaData
            .flatMap(sd -> JsonPathUtils.<List<String>>extractAtPath(jsonPath, sd)
                    .flatMap(it -> it.stream().findFirst()));
  }

  /**
   * Indexed segments print as "name[i]" and keyword terminators without brackets, for example
   * "address[1]/geo[0]".
   */
  private static String constructFieldPath(final List<PathNode> path) {
    return path.stream()
            .map(PathNode::toString)
            .collect(Collectors.joining("/"));
  }

  /**
   * Date and Float are stored typed, and Double is narrowed to Float, so a precise value such as
   * 0.1 is stored as float. Anything else is stored via toString, and StorageUtils decides whether
   * the string goes to a LOB. The schema id is set only when resolved, and the path only for
   * nested fields.
   */
  private static void fillCustomMetaValue(String key, Object value, List<CustomMetaValue> metaValues,
                                          ItemMeta itemMeta, Optional<Integer> schemaId, List<PathNode> path) {
    CustomMetaValue metaValue = null;
    if (value instanceof Date) {
      metaValue = new CustomMetaValue((Date) value);
    }
    if (value instanceof Float) {
      metaValue = new CustomMetaValue((Float) value);
    }
    if(value instanceof Double) {
      metaValue = new CustomMetaValue(Float.valueOf(((Double)value).floatValue()));
    }
    if (metaValue == null) {
      String stringValue = value.toString();
      metaValue = new CustomMetaValue(stringValue, StorageUtils.shouldStoreCustomMetaValueAsLob(stringValue));
    }
    metaValue.setNamespaceId(itemMeta.getNamespaceId());
    metaValue.setPublicationId(itemMeta.getPublicationId());
    metaValue.setItemId(itemMeta.getItemId());
    metaValue.setItemType(itemMeta.getItemType());
    metaValue.setKeyName(key);
    metaValue.setRelatedItemId(itemMeta.getEntityId());
    schemaId.ifPresent(metaValue::setSchemaId);
    if(!path.isEmpty()) {
      metaValue.setPath(constructFieldPath(path));
    }
    metaValues.add(metaValue);
  }

  /**
   * Converts the incoming Object to a Double or Date type based on the field definition type
   * found in the schema data for the field at the given path.
   *
   * Without schema data or field definition type see {@link #handleObjectType(Object)}.
   */
  public static Object handleObjectType(final String fieldName, final Object value,
                                        final Optional<Map<String, ?>> schemaData,
                                        final List<PathNode> path) {
    if(!schemaData.isPresent()) {
      return handleObjectType(value);
    }
    final Optional<String> type = getCustomMetaType(fieldName, schemaData, path);
    if(!type.isPresent()) {
      return handleObjectType(value);
    } else {
      final String definition = type.get();
      // "Number" yields a Double and "Date" a Date; any other definition type keeps the value as
      // is, so "42" in a text field stays a String. Text that fails to parse is kept unchanged.
      // The cast assumes a String, which fillCustomMetaValues always passes.
      switch (definition) {
        case "Number":
          try{
            return Double.valueOf((String) value);
          } catch (IllegalArgumentException e) {
            LOG.trace("Not able to convert value: '{}' into Double. The value might be String.", value);
            return value;
          }
        case "Date":
          try {
            return parseObjectAsDate((String)value);
          } catch (Exception pe){
            LOG.trace("Not able to convert value: '{}' into Date. The value might be String.", value);
            return value;
          }
        default:
          return value;
      }
    }
  }

  /**
   * Converts the incoming Object to a Double or Date type, as the content document does not
   * specify the type of custom meta fields.
   *
   * ZonedDateTime -> Date
   * BigDecimal -> double value
   * Double -> double value
   * String -> Double if it parses as a number, otherwise Date if it parses as a date,
   * otherwise the String itself
   * Anything else is returned unchanged.
   */
  public static Object handleObjectType(Object value) {
    if (value instanceof ZonedDateTime) {
      return Date.from(((ZonedDateTime) value).toInstant());
    } else if (value instanceof BigDecimal) {
      return ((BigDecimal) value).doubleValue();
    }else if(value instanceof Double) {
      return ((Double) value).doubleValue();
    } else if (value instanceof String) {
      // A number is tried before a date, so "42" becomes 42.0; text that is neither, such as
      // "abc", is returned unchanged.
      try {
        return Double.valueOf((String) value);
      } catch (IllegalArgumentException e) {
        try {
          return parseObjectAsDate((String) value);
        } catch (Exception pe) {
          LOG.trace("Not able to convert value: '{}' into Double or Date. The value might be String.", value);
          return value;
        }
      }
    }
    return value;
  }

  /**
   * Checked variant, for callers that declare ProcessingException.
   */
  public static TCMURI toTCMURI(final String uri) throws ProcessingException {
    try {
      return new TCMURI(uri);
    } catch (ParseException e) {
      throw new ProcessingException(e);
    }
  }

  /**
   * Unchecked variant, used inside the Optional.map lambda of getEmbeddedSchemaId, where checked
   * exceptions can't be thrown.
   */
  public static TCMURI toTCMURIRuntimeThrowable(final String uri)  {
    try {
      return new TCMURI(uri);
    } catch (ParseException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Keyword links are stored under their title and gain their id as a path terminator; other
   * links, and ids that fail to parse, are stored as the id text. The schema id is resolved with
   * the unadjusted path, so the added terminator never enters the schema query, and no Number or
   * Date conversion applies to links.
   */
  private static void fillCustomMetaValueBasedOnCategoryType(String nodeKey, JsonNode node,
                                                             List<CustomMetaValue> metaValues,
                                                             ItemMeta itemMeta,
                                                             Optional<Map<String, ?>> schemaData,
                                                             List<PathNode> path) {
    final String id = node.get("id").asText();
    Object value;
    List<PathNode> adjustedPath = path;
    try {
      final TCMURI tcmuri = toTCMURI(id);
      // keywords are stored by title, with their id appended to the path
      if(tcmuri.getItemType() == 1024) {
        value = node.get("title").asText();
        adjustedPath = new ArrayList<>(path);
        adjustedPath.add(new PathNode(id));
      } else {
        value = id;
      }
    } catch (ProcessingException e) {
      value = id;
    }
    fillCustomMetaValue(nodeKey, value, metaValues,
            itemMeta, getEmbeddedSchemaId(schemaData, path), adjustedPath);
  }

  /**
   * One segment of a custom meta field path: a field name with its position in a Fields[] array,
   * or a terminator whose index -1 suppresses the brackets in toString.
   */
  private static class PathNode {
    private final String path;
    private final int index;
    private PathNode(final String path, final int index) {
      this.path = path;
      this.index = index;
    }
    private PathNode(final String pathTerminator) {
      this.path = pathTerminator;
      this.index = -1;
    }
    public String getPath() {
      return path;
    }
    public int getIndex() {
      return index;
    }
    @Override
    public String toString() {
      return this.index == -1 ? path : path + "[" + index + "]";
    }
  }
}
