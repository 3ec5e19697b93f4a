package com.telmerex.storage.dao;

import com.telmerex.broker.StorageException;
import com.telmerex.storage.KeywordMeta;
import com.telmerex.storage.KeywordRelation;
import com.telmerex.storage.TaxonomyItem;
import com.telmerex.storage.annotations.ParameterMeta;
import com.telmerex.storage.annotations.ParameterType;
import com.telmerex.storage.annotations.ReadOperation;
import com.telmerex.storage.annotations.RemoveOperation;
import com.telmerex.storage.annotations.WriteOperation;
import com.telmerex.taxonomies.Keyword;
import com.telmerex.util.CMURI;
import com.telmerex.util.TCMURI;

import java.util.List;
import java.util.Map;

/**
 * Taxonomies and keywords travel as flat TaxonomyItem lists. The annotations link removals and
 * writes to findTaxonomy, findTaxonomiesByType and store.
 */
public interface TaxonomyDAO extends BaseDAO {

    /**
     * Retrieves all taxonomy (i.e. not keywords) URIs for a given publication.
     *
     * @param publicationId
     * @return a List of taxonomy URIs.
     * @throws StorageException
     */
    @ReadOperation
    @Deprecated
    List<TCMURI> findTaxonomies(@ParameterMeta(name = "publicationId") int publicationId) throws StorageException;

    /**
     * Retrieves all taxonomy (i.e. not keywords) URIs for a given publication that has
     * keywords of given itemtype.
     *
     * @param publicationId
     * @return a List of taxonomy URIs.
     * @throws StorageException
     */
    @ReadOperation
    List<CMURI> findAllTaxonomies(
            @ParameterMeta(name = "publicationId") int publicationId,
            @ParameterMeta(name = "itemType") int itemType
    ) throws StorageException;

    /**
     * Retrieves a taxonomyItem entity
     *
     * @param taxonomyId
     * @return a TaxonomyItem entity.
     * @throws StorageException
     */
    @ReadOperation
    TaxonomyItem findTaxonomyItem(int taxonomyId) throws StorageException;

    /**
     * Retrieves a taxonomy (and related keywords) as a flat list of taxonomy items.
     *
     * @param publicationId
     * @param taxonomyId
     * @return a List of TaxonomyItem objects.
     * @throws StorageException
     */
    @ReadOperation
    List<TaxonomyItem> findTaxonomy(@ParameterMeta(name = "publicationId") int publicationId, int taxonomyId) throws StorageException;

    /**
     * Retrieves all taxonomies of a given type as a flat list of taxonomy items.
     *
     * @param publicationId
     * @param type
     * @return a List of TaxonomyItem objects.
     * @throws StorageException
     */
    @ReadOperation
    List<TaxonomyItem> findTaxonomiesByType(@ParameterMeta(name = "publicationId") int publicationId, int type) throws StorageException;

    /**
     * Removes all taxonomies of a given type.
     *
     * @param publicationId
     * @param type
     * @throws StorageException
     */
    @RemoveOperation(
            readOperation = "findTaxonomiesByType", readParamTypes = {int.class, int.class},
            writeOperation = "store", writeParamTypes = TaxonomyItem.class,
            neededParamNamesToRead = {"publicationId", "itemType"},
            neededParamNamesToWrite = "#readResult")
    void removeTaxonomiesByType(@ParameterMeta(name = "publicationId") int publicationId, @ParameterMeta(name = "itemType") int type)
            throws StorageException;

    /**
     * Retrieves a keyword of a taxonomy.
     *
     * @param publicationId
     * @param taxonomyId
     * @param id
     * @return a List of TaxonomyItem objects.
     * @throws StorageException
     */
    @ReadOperation
    List<TaxonomyItem> findTaxonomyKeyword(
            @ParameterMeta(name = "publicationId") int publicationId,
            int taxonomyId,
            int id
    ) throws StorageException;

    /**
     * Retrieves a taxonomy (and related keywords) as a flat list of taxonomy items,
     * applying paging and filters.
     *
     * @param publicationId
     * @param taxonomyId
     * @return a List of TaxonomyItem objects.
     * @throws StorageException
     */
    @ReadOperation
    List<TaxonomyItem> findTaxonomy(
            @ParameterMeta(name = "publicationId") int publicationId,
            int taxonomyId,
            int maxRecordsToFetch,
            int startPosition,
            Keyword[] kfilter,
            String nameFilter
    ) throws StorageException;

    /**
     * Retrieves keywords for a taxonomy, where keywords are linked to content of a given
     * type.
     *
     * @param publicationId
     * @param taxonomyId
     * @param itemIds
     * @param type
     * @return a List of TaxonomyItem objects.
     * @throws StorageException
     */
    @ReadOperation
    List<TaxonomyItem> findTaxonomyKeywordsByContent(
            @ParameterMeta(name = "publicationId") int publicationId,
            int taxonomyId,
            int[] itemIds,
            int type
    ) throws StorageException;

    /**
     * The needed names are not parameters of store, so they must be resolvable from the ENTITY
     * argument. store returns a TaxonomyItem, which the default update discards.
     */
    @WriteOperation(readOperation = "findTaxonomy", readParamTypes = {int.class, int.class, int.class},
            neededParamNames = {"namespaceId", "publicationId", "taxonomyId"})
    TaxonomyItem store(@ParameterMeta(type = ParameterType.ENTITY) TaxonomyItem taxonomyItem)
            throws StorageException;

    /**
     * namespaceId and publicationId are passed alongside the list rather than being read from each
     * item.
     */
    @WriteOperation(readParamTypes = {List.class},
            neededParamNames = {"taxonomyItemList"})
    void storeListOfItems(@ParameterMeta(type = ParameterType.ENTITY) List<TaxonomyItem> taxonomyItemList, int namespaceId, int publicationId)
            throws StorageException;

    /**
     * This write names no readOperation, so no prior state is paired with it.
     */
    @WriteOperation
    KeywordRelation store(KeywordRelation keywordRelation)
            throws StorageException;

    void flushCaches() throws StorageException;

    void clearCaches() throws StorageException;

    /**
     * "#readResult" hands what findTaxonomy read to store(TaxonomyItem), as named by
     * writeParamTypes.
     */
    @RemoveOperation(readOperation = "findTaxonomy", readParamTypes = {int.class, int.class, int.class},
            writeOperation = "store", writeParamTypes = TaxonomyItem.class,
            neededParamNamesToRead = {"namespaceId", "publicationId", "taxonomyId"},
            neededParamNamesToWrite = {"#readResult"})
    void remove(@ParameterMeta(name = "publicationId") int publicationId, @ParameterMeta(name = "taxonomyId") int taxonomyId) throws StorageException;

    /**
     * The keyword is identified by the ParameterMeta name "id", which neededParamNamesToRead
     * refers to. taxonomyId is not among the read names.
     */
    @RemoveOperation(readOperation = "findTaxonomy", readParamTypes = {int.class, int.class, int.class},
            writeOperation = "store", writeParamTypes = TaxonomyItem.class,
            neededParamNamesToRead = {"namespaceId", "publicationId", "id"},
            neededParamNamesToWrite = {"#readResult"})
    void remove(@ParameterMeta(name = "publicationId") int publicationId, @ParameterMeta(name = "taxonomyId") int taxonomyId, @ParameterMeta(name = "id") int id) throws StorageException;

    /**
     * The Java parameter id is published as "taxonomyId". Only namespaceId and publicationId are
     * listed for the read.
     */
    @RemoveOperation(readOperation = "findTaxonomy", readParamTypes = {int.class, int.class},
            writeOperation = "store", writeParamTypes = TaxonomyItem.class,
            neededParamNamesToRead = {"namespaceId", "publicationId"},
            neededParamNamesToWrite = {"#readResult"})
    void removeItemsByQuery(
            @ParameterMeta(name = "publicationId") int publicationId,
            @ParameterMeta(name = "taxonomyId") int id)
            throws StorageException;

    /**
     * Retrieves a Map of keywords and counts for a taxonomy; the keywords Comprise
     * those that are mapped to the items
     *
     * @param publicationId of the source taxonomy
     * @param key           - The taxonomy whose children will be checked
     * @param itemsFilter   - All items belonging to these keyword will be used
     * @return Mapping between keywords (Uri) and counts
     */
    @ReadOperation
    Map<String, java.lang.Integer> getKeywordCount(
            @ParameterMeta(name = "publicationId") int publicationId,
            int key,
            Keyword[] itemsFilter
    ) throws StorageException;

    /**
     * Computes the number of items that are distinctly mapped to subkeywords under
     * a given keyword
     *
     * @param publicationId Used only to filter the items
     * @param keywordKey    Under which recalculation is to be done
     * @return Number of items mapped under this keyword
     * @throws StorageException for storage errors
     */
    @ReadOperation
    java.lang.Integer getRecalculatedKeywordCount(
            @ParameterMeta(name = "publicationId") int publicationId,
            int keywordKey
    ) throws StorageException;

    /**
     * Computes the numbers of items that are distinctly mapped to subkeywords under
     * a given keyword
     *
     * @param publicationId Used only to filter the items
     * @param key           Under which recalculation is to be done
     * @return Mapping between keyword ids and item counts
     * @throws StorageException for storage errors
     */
    @ReadOperation
    Map<java.lang.Integer, java.lang.Long> getRecalculatedKeywordCounts(
            @ParameterMeta(name = "publicationId") int publicationId,
            int key
    ) throws StorageException;

    /**
     * Gets the keyword count for a given keyword.
     *
     * @param publicationId the publication id
     * @param keywordKey    The key to check
     * @return The keyword count
     * @throws StorageException for storage errors
     */
    @ReadOperation
    java.lang.Integer getKeywordCount(
            @ParameterMeta(name = "publicationId") int publicationId,
            int keywordKey
    ) throws StorageException;

    /**
     * Loading of lightweight metdata for keywords in a taxonomy.
     *
     * @param taxonomyId
     * @param publicationId
     * @return the set of taxonomy keywords (this can include retrieved taxonomies)
     * @throws StorageException if there is a storage error
     */
    @ReadOperation
    List<KeywordMeta> getKeywordMetadata(
            @ParameterMeta(name = "publicationId") int publicationId,
            final int taxonomyId)
            throws StorageException;

    /**
     * Restricts the metadata to the given keywordIds within the taxonomy.
     */
    @ReadOperation
    List<KeywordMeta> getKeywordMetadata(
            @ParameterMeta(name = "publicationId") int publicationId,
            final int taxonomyId, final int[] keywordIds)
            throws StorageException;

    /**
     * Same lookup with a leading namespaceId. Only publicationId carries ParameterMeta.
     */
    @ReadOperation
    List<KeywordMeta> getKeywordMetadata(
            final int namespaceId,
            @ParameterMeta(name = "publicationId") int publicationId, final int taxonomyId, final int[] keywordIds)
            throws StorageException;

    /**
     * This and remove(List) below carry no operation annotations.
     */
    void removeByNamespaceAndPublicationId(final int namespaceId, final int publicationId) throws StorageException;

    void remove(List<TaxonomyItem> posItemFlatListForExistingTaxonomy) throws StorageException;

    /**
     * The default just calls store and drops the returned item. An implementation that needs
     * update-specific handling must override it.
     */
    default void update(TaxonomyItem taxonomyItem) throws StorageException {
        store(taxonomyItem);
    }
}
