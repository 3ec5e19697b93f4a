/*
 * Declares the storage operations for users, their tracking keys and their customer
 * characteristics, on top of BaseDAO, and every operation can throw StorageException. Tracking
 * keys and characteristics are read and changed by passing a User, so callers work with a User
 * obtained from create, update, getUserById or a user finder.
 */
package com.telmerex.storage.dao;

import com.telmerex.broker.StorageException;
import com.telmerex.storage.CustomerCharacteristic;
import com.telmerex.storage.TrackingKey;
import com.telmerex.storage.User;

import java.util.List;

public interface PersonalizationDAO extends BaseDAO {

    /**
     * Only create(User), create(TrackingKey) and update(User) return a value; the other create,
     * update and remove methods return nothing.
     */
    User create(User user) throws StorageException;

    TrackingKey create(TrackingKey trackingKey) throws StorageException;

    void create(CustomerCharacteristic customerCharacteristic) throws StorageException;

    User update(User user) throws StorageException;

    void update(TrackingKey trackingKey) throws StorageException;

    void update(CustomerCharacteristic customerCharacteristic) throws StorageException;

    void remove(User user) throws StorageException;

    void remove(TrackingKey trackingKey) throws StorageException;

    void remove(CustomerCharacteristic customerCharacteristic) throws StorageException;

    void removeUsersByUserName(String userName) throws StorageException;

    User getUserById(int id) throws StorageException;

    /**
     * User finders that can match several rows return a List, while those keyed by id, or by name
     * with a presentation id, return one User.
     */
    List<User> findAllUsersByPresentationId(int presentationId) throws StorageException;

    List<User> findAllUsersByMaxModificationDate() throws StorageException;

    User findUserByNameAndPresentationId(String name, int presentationId)
            throws StorageException;
    List<User> findUsersByName(String userName) throws StorageException;

    TrackingKey findTrackingKeyByNameAndUser(String name, User user) throws StorageException;

    List<TrackingKey> findAllTrackingKeyByUser(User user) throws StorageException;

    /**
     * Takes the amount as an int along with the User whose tracking keys it applies to.
     */
    void decrementTrackingKeysForUser(int value, User user) throws StorageException;

    void removeTrackingKeysWithZeroAndLowerValuesForUser(User user) throws StorageException;

    CustomerCharacteristic findCustomerCharacteristicByNameAndUser(String name, User user) throws StorageException;

    List<CustomerCharacteristic> findAllCustomerCharacteristicByUser(User user) throws StorageException;

    /**
     * Unlike the other characteristic finders, this one takes a user name and a strictness String
     * instead of a User.
     */
    List<CustomerCharacteristic> findAllCustomerCharacteristicByUserName(String name, String strictness) throws StorageException;

}
