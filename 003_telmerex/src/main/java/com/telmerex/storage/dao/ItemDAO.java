/*
 * Declares storage access for item metadata keyed by publication and item id. It covers lookups
 * that return ItemMeta, PageMeta or BinaryMeta, page URL queries, and stores and removals.
 * Overloads of findByPrimaryKey add a not-found flag, an ItemTypeSelector, or a template id. Most
 * reads, writes and removals carry annotations that name a paired read and the parameters it
 * needs, and for removals a store that receives the read result. Several namespace-scoped and
 * helper methods carry no annotation. Binary metadata has its own store, read and removal methods.
 */
package com.telmerex.storage.dao;

import com.telmerex.broker.StorageException;
import com.telmerex.meta.Item;
import com.telmerex.storage.BinaryMeta;
import com.telmerex.storage.ItemMeta;
import com.telmerex.storage.ItemUrlData;
import com.telmerex.storage.PageMeta;
import com.telmerex.storage.annotations.ParameterMeta;
import com.telmerex.storage.annotations.ParameterType;
import com.telmerex.storage.annotations.ReadOperation;
import com.telmerex.storage.annotations.RemoveOperation;
import com.telmerex.storage.annotations.WriteOperation;

import java.util.List;
import java.util.stream.Stream;

public interface ItemDAO extends BaseDAO {

    /**
     * Returns an ItemMeta object
     *
     * @param publicationId The publication identifier
     * @param itemId        The item identifier
     * @return The item meta object
     */
    @ReadOperation
    ItemMeta findByPrimaryKey(@ParameterMeta(name = "publicationId") int publicationId, int itemId)
            throws StorageException;

    /**
     * Returns an ItemMeta object
     *
     * @param publicationId The publication identifier
     * @param itemId        The item identifier
     * @return The item meta object
     */
    @ReadOperation
    ItemMeta findByPrimaryKey(@ParameterMeta(name = "publicationId") int publicationId, int itemId, boolean throwExceptionNotFound)
            throws StorageException;

    /**
     * Returns an ItemMeta object depending on the given type
     *
     * @param publicationId The publication identifier
     * @param itemId        The item identifier
     * @return The item meta object
     */
    @ReadOperation
    ItemMeta findByPrimaryKey(@ParameterMeta(name = "publicationId") int publicationId, int itemId, ItemTypeSelector itemTypeSelector)
            throws StorageException;

    /**
     * Unlike its neighbours, this overload adds a templateId and has no ReadOperation annotation.
     */
    ItemMeta findByPrimaryKey(@ParameterMeta(name = "publicationId") int publicationId, int itemId, int templateId, ItemTypeSelector itemTypeSelector)
            throws StorageException;

    /**
     * Returns an ItemMeta object depending on the given type
     *
     * @param publicationId The publication identifier
     * @param itemId        The item identifier
     * @return The item meta object
     */
    @ReadOperation
    ItemMeta findByPrimaryKey(@ParameterMeta(name = "publicationId") int publicationId, int itemId, ItemTypeSelector itemTypeSelector, boolean throwExceptionNotFound)
            throws StorageException;

    /**
     * Returns a list of ItemMeta objects depending on the given type
     *
     * @param publicationId The publication identifier
     * @return The item meta objects
     */
    @ReadOperation
    List<ItemMeta> findAll(@ParameterMeta(name = "publicationId") int publicationId, ItemTypeSelector itemTypeSelector)
            throws StorageException;

    /**
     * Returns a List because no publication id limits the match; the publication-scoped
     * findByPageURL further down returns a single PageMeta.
     */
    @ReadOperation
    List<PageMeta> findByPageURL(String url) throws StorageException;

    /**
     * Returns only the URL string for one page, not its metadata.
     */
    @ReadOperation
    String getPageURL(@ParameterMeta(name = "publicationId") int publicationId, int pageId) throws StorageException;

    @ReadOperation
    List<ItemUrlData> getAllPageURLs(@ParameterMeta(name = "publicationId") int publicationId) throws StorageException;

    /**
     * Same element type as getAllPageURLs, delivered as a Stream instead of a List.
     */
    @ReadOperation
    Stream<ItemUrlData> streamAllPageURLs(@ParameterMeta(name = "publicationId") int publicationId) throws StorageException;

    @ReadOperation
    PageMeta findByPageURL(@ParameterMeta(name = "publicationId") int publicationId, String url)
            throws StorageException;

    @ReadOperation
    List<PageMeta> findAllPageMeta(@ParameterMeta(name = "publicationId") int publicationId) throws StorageException;

    /**
     * Although tagged as a read, this returns void, so whatever it loads can only reach the caller
     * through the ItemMeta passed in; fullLoad is the caller's switch.
     */
    @ReadOperation
    void loadItemMetaData(ItemMeta item, boolean fullLoad) throws StorageException;

    /**
     * The annotation pairs this removal with findByPrimaryKey(int, int) as the read and
     * store(ItemMeta) as the write, passing the read result to store.
     */
    @RemoveOperation(readOperation = "findByPrimaryKey", readParamTypes = {int.class, int.class},
            writeOperation = "store", writeParamTypes = {ItemMeta.class},
            neededParamNamesToRead = {"publicationId", "itemId"},
            neededParamNamesToWrite = {"#readResult"})
    void remove(@ParameterMeta(name = "publicationId") int publicationId, @ParameterMeta(name = "itemId") int itemId) throws StorageException;

    /**
     * Same pairing as the two-key remove, but the read also takes the ItemTypeSelector, named
     * itemMetaType here to match its ParameterMeta label.
     */
    @RemoveOperation(readOperation = "findByPrimaryKey", readParamTypes = {int.class, int.class, ItemTypeSelector.class},
            writeOperation = "store", writeParamTypes = {ItemMeta.class},
            neededParamNamesToRead = {"publicationId", "itemId", "itemMetaType"},
            neededParamNamesToWrite = {"#readResult"})
    void remove(@ParameterMeta(name = "publicationId") int publicationId, @ParameterMeta(name = "itemId") int itemId, @ParameterMeta(name = "itemMetaType") ItemTypeSelector itemMetaType)
            throws StorageException;

    /**
     * store is overloaded for ItemMeta and BinaryMeta; this one declares findByPrimaryKey with two
     * int keys as its read.
     */
    @WriteOperation(readOperation = "findByPrimaryKey",
            readParamTypes = {int.class, int.class},
            neededParamNames = {"publicationId", "itemId"})
    void store(@ParameterMeta(type = ParameterType.ENTITY) ItemMeta itemMeta)
            throws StorageException;

    /**
     * Declares no readOperation, only a List parameter type and the itemMetaList name, so the
     * batch store is tied to no single-item lookup.
     */
    @WriteOperation(readParamTypes = {List.class},
            neededParamNames = {"itemMetaList"})
    void storeListOfItems(@ParameterMeta(type = ParameterType.ENTITY) List<ItemMeta> itemMetaList)
            throws StorageException;

    /**
     * Same annotation as the one-argument batch store; delayBaseIdUpdate is an extra flag that
     * neededParamNames does not list.
     */
    @WriteOperation(readParamTypes = {List.class},
            neededParamNames = {"itemMetaList"})
    void storeListOfItems(@ParameterMeta(type = ParameterType.ENTITY) List<ItemMeta> itemMetaList, boolean delayBaseIdUpdate)
            throws StorageException;

    /**
     * The BinaryMeta store pairs with findBinaryByPrimaryKey instead of findByPrimaryKey, which
     * keeps binary metadata on its own lookup.
     */
    @WriteOperation(readOperation = "findBinaryByPrimaryKey",
            readParamTypes = {int.class, int.class},
            neededParamNames = {"publicationId", "itemId"})
    void store(@ParameterMeta(type = ParameterType.ENTITY) BinaryMeta binaryMeta)
            throws StorageException;

    @ReadOperation
    BinaryMeta findBinaryByPrimaryKey(@ParameterMeta(name = "publicationId") int publicationId, int itemId)
            throws StorageException;

    /**
     * Adds a throwException flag, the binary counterpart of the throwExceptionNotFound overload of
     * findByPrimaryKey.
     */
    @ReadOperation
    BinaryMeta findBinaryByPrimaryKey(@ParameterMeta(name = "publicationId") int publicationId, int itemId, boolean throwException)
            throws StorageException;

    /**
     * Mirrors the two-key remove: findBinaryByPrimaryKey is the read and the BinaryMeta store is
     * the write, which takes the read result.
     */
    @RemoveOperation(readOperation = "findBinaryByPrimaryKey", readParamTypes = {int.class, int.class},
            writeOperation = "store", writeParamTypes = {BinaryMeta.class},
            neededParamNamesToRead = {"publicationId", "itemId"},
            neededParamNamesToWrite = {"#readResult"})
    void removeBinary(@ParameterMeta(name = "publicationId") int publicationId, @ParameterMeta(name = "itemId") int itemId) throws StorageException;

    /**
     * Takes an Item from the meta package instead of an ItemMeta, and carries no operation
     * annotation.
     */
    void setFullCustomMeta(Item item) throws StorageException;

    /**
     * This method and findPagesWithComponent below are reads whose publicationId has no
     * ParameterMeta label, unlike the other reads.
     */
    @ReadOperation
    List<ItemMeta> findByPublicationIdAndItemType(int publicationId, int itemType) throws StorageException;

    @ReadOperation
    List<PageMeta> findPagesWithComponent(int publicationId, int componentId) throws StorageException;

    /**
     * Checks for presence using an ItemMeta instance instead of separate keys, and has no
     * annotation.
     */
    boolean exists(ItemMeta itemMeta) throws StorageException;

    /**
     * This method and the two remove overloads below take a namespace id ahead of the publication
     * id, and none of the three carries an annotation.
     */
    void removeAllMetaByNamespaceAndPublicationId(int namespaceId, int publicationId) throws StorageException;

    void remove(int namespaceId, int publicationId, int itemId) throws StorageException;
    /**
     * Adds an ItemTypeSelector to the namespace-scoped remove, in parallel with the selector
     * overload of the annotated remove above.
     */
    void remove(int namespaceId, int publicationId, int itemId, ItemTypeSelector itemTypeSelector) throws StorageException;
}
