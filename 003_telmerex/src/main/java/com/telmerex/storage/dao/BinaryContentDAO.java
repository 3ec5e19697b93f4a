/*
 * Declares storage access for binary content keyed by publication, binary and variant id. Reads,
 * writes and removals are tagged with annotations that tie each write or removal to
 * findByPrimaryKey and name the parameters it needs. Writes pass the entity, marked as
 * ParameterType.ENTITY, together with one or two relative paths.
 */
package com.telmerex.storage.dao;

import com.telmerex.broker.StorageException;
import com.telmerex.storage.BinaryContent;
import com.telmerex.storage.annotations.ParameterMeta;
import com.telmerex.storage.annotations.ParameterType;
import com.telmerex.storage.annotations.ReadOperation;
import com.telmerex.storage.annotations.RemoveOperation;
import com.telmerex.storage.annotations.WriteOperation;

import java.util.Collection;

public interface BinaryContentDAO extends BaseDAO {

    @ReadOperation
    BinaryContent findByPrimaryKey(@ParameterMeta(name = "publicationId") int publicationId, int binaryId, String variantId) throws StorageException;

    @ReadOperation
    Collection<BinaryContent> findAll(@ParameterMeta(name = "publicationId") int publicationId) throws StorageException;

    /**
     * Returns a boxed Long, so unlike a primitive result it can be null.
     */
    @ReadOperation
    Long findEntityIdByPrimaryKey(@ParameterMeta(name = "publicationId") int publicationId, int binaryId, String variantId) throws StorageException;

    @WriteOperation(readOperation = "findByPrimaryKey",
            readParamTypes = {int.class, int.class, String.class},
            neededParamNames = {"publicationId", "binaryId", "variantId"})
    void create(@ParameterMeta(type = ParameterType.ENTITY) BinaryContent binaryContent, String relativePath) throws StorageException;

    /**
     * Receives both the previous and the new relative path alongside the entity, while the
     * annotation points at the same three-key read as create.
     */
    @WriteOperation(readOperation = "findByPrimaryKey",
            readParamTypes = {int.class, int.class, String.class},
            neededParamNames = {"publicationId", "binaryId", "variantId"})
    void update(@ParameterMeta(type = ParameterType.ENTITY) BinaryContent binaryContent, String oldRelativePath, String relativePath) throws StorageException;

    /**
     * The annotation declares findByPrimaryKey as the read and create as the write, with
     * #readResult and relativePath as the write's inputs, which lines up with create's
     * BinaryContent and String parameters.
     */
    @RemoveOperation(readOperation = "findByPrimaryKey", readParamTypes = {int.class, int.class, String.class},
            writeOperation = "create", writeParamTypes = {BinaryContent.class, String.class},
            neededParamNamesToRead = {"publicationId", "binaryId", "variantId"},
            neededParamNamesToWrite = {"#readResult", "relativePath"})
    void remove(@ParameterMeta(name = "publicationId") int publicationId, @ParameterMeta(name = "binaryId") int binaryId, @ParameterMeta(name = "variantId") String variantId, @ParameterMeta(name = "relativePath") String relativePath) throws StorageException;

    /**
     * This overload takes no variant id and carries no RemoveOperation annotation, unlike the
     * four-argument remove above.
     */
    void remove(int publicationId, int binaryId) throws StorageException;

}
