/*
 * Declares storage access for binary variants keyed by publication, binary and variant id, plus
 * lookups by URL. The full three-key read returns one BinaryVariant, while the overload without a
 * variant id and the findAll forms return lists. store and the three-key remove carry annotations
 * naming findByPrimaryKey as their read counterpart, and for remove, store as the write that
 * receives the read result. The only method with a body is the default
 * findByPrimaryKeyWithBinaryContent.
 */
package com.telmerex.storage.dao;

import com.telmerex.broker.StorageException;
import com.telmerex.storage.BinaryVariant;
import com.telmerex.storage.BinaryVariantUrlData;
import com.telmerex.storage.annotations.ParameterMeta;
import com.telmerex.storage.annotations.ParameterType;
import com.telmerex.storage.annotations.ReadOperation;
import com.telmerex.storage.annotations.RemoveOperation;
import com.telmerex.storage.annotations.WriteOperation;

import java.util.List;
import java.util.stream.Stream;

public interface BinaryVariantDAO extends BaseDAO {

    /**
     * Find a BinaryVariant.
     * @param publicationId the pub id
     * @param binaryId the binary id
     * @param variantId the variant id
     * @return the binary variant
     * @throws StorageException the exception
     */
    @ReadOperation
    BinaryVariant findByPrimaryKey(@ParameterMeta(name = "publicationId") int publicationId, int binaryId, String variantId) throws StorageException;

    /**
     * Find a BinaryVariant with the BinaryContent info; by default delegates to findByPrimaryKey.
     * @param publicationId the pub id
     * @param binaryId the binary id
     * @param variantId the variant id
     * @return the binary variant
     * @throws StorageException the exception
     */
    @ReadOperation
    default BinaryVariant findByPrimaryKeyWithBinaryContent(@ParameterMeta(name = "publicationId") int publicationId, int binaryId, String variantId) throws StorageException {
        // Implementations that do not override this get the plain three-key lookup, so whatever
        // findByPrimaryKey leaves out of its result is also missing here.
        return findByPrimaryKey(publicationId, binaryId, variantId);
    }

    @ReadOperation
    List<BinaryVariant> findByPrimaryKey(@ParameterMeta(name = "publicationId") int publicationId, int binaryId) throws StorageException;

    @ReadOperation
    List<BinaryVariant> findAll(@ParameterMeta(name = "publicationId") int publicationId) throws StorageException;

    @ReadOperation
    List<BinaryVariant> findAllVariants(@ParameterMeta(name = "publicationId") int publicationId, String variantId) throws StorageException;

    /**
     * Searches without a publication id and returns a List, while the overload below restricts the
     * search to one publicationId and returns a single variant.
     */
    @ReadOperation
    List<BinaryVariant> findByURL(String url) throws StorageException;

    @ReadOperation
    BinaryVariant findByURL(@ParameterMeta(name = "publicationId") int publicationId, String url) throws StorageException;

    @ReadOperation
    List<BinaryVariantUrlData> getAllBinaryURLs(@ParameterMeta(name = "publicationId") int publicationId) throws StorageException;

    /**
     * Same element type as getAllBinaryURLs, but returned as a Stream instead of a fully built
     * List.
     */
    @ReadOperation
    Stream<BinaryVariantUrlData> streamAllBinaryURLs(@ParameterMeta(name = "publicationId") int publicationId) throws StorageException;

    /**
     * The annotation names findByPrimaryKey(int, int, String) as the read paired with this write,
     * along with the three key names it needs.
     */
    @WriteOperation(
            readOperation = "findByPrimaryKey",
            readParamTypes = {int.class, int.class, String.class},
            neededParamNames = {"publicationId", "binaryId", "variantId"})
    void store(@ParameterMeta(type = ParameterType.ENTITY) BinaryVariant binaryVariant) throws StorageException;

    @RemoveOperation(readOperation = "findByPrimaryKey",
            readParamTypes = {int.class, int.class, String.class},
            writeOperation = "store", writeParamTypes = BinaryVariant.class,
            neededParamNamesToRead = {"publicationId", "binaryId", "variantId"},
            neededParamNamesToWrite = "#readResult")
    void remove(@ParameterMeta(name = "publicationId") int publicationId, @ParameterMeta(name = "binaryId") int binaryId, @ParameterMeta(name = "variantId") String variantId) throws StorageException;

    /**
     * Takes no variant id and, unlike the three-key remove, carries no RemoveOperation annotation.
     */
    void remove(int publicationId, int binaryId) throws StorageException;

}
