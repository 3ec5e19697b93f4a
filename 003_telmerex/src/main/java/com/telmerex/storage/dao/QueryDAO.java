/*
 * Declares generic query access: the listQuery overloads run a query string with named parameters
 * and return a typed List, and the remaining methods expose the JPA EntityManager, a storage id
 * and a dialect string.
 */
package com.telmerex.storage.dao;

import com.telmerex.broker.StorageException;
import com.telmerex.storage.annotations.ReadOperation;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

public interface QueryDAO extends BaseDAO {

    @ReadOperation
    <T> List<T> listQuery(String query, Map<String, Object> queryParameters, int maxRecordsToFetch,
        int startPosition)
            throws StorageException;

    @ReadOperation
    <T> List<T> listQuery(String query, Map<String, Object> queryParameters) throws StorageException;

    @ReadOperation
    <T> List<T> listQuery(String query, Map<String, Object> queryParameters, boolean additionalFlag) throws StorageException;

    EntityManager getEntityManager();

    String getStorageId();

    String getDialect();
}
