package com.telmerex.transport.connection;

import com.telmerex.configuration.Configurable;
import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.transport.TransportException;

import java.io.File;
import java.util.List;

/**
 * Basic interface for a connector that sends transport packages to a destination.
 * <p/>
 * It extends the basic configuration interface, so implementors of this interface should be configurable.
 * <p/>
 * The connection implementors are responsible for actual sending the transport packages to the specified destination.
 * <p/>
 *
 */
public interface TransportConnector extends Configurable
{
    /**
     * Configures the connection with the destination configuration.
     * The format of <code>destinationConfig</code> is determined by each implementation.
     *
     * @param destinationConfig connection configuration info
     * @throws ConfigurationException if configuration goes wrong
     */
    public void configure(Configuration destinationConfig) throws ConfigurationException;

    /**
     * Connect the connection!
     *
     * @throws TransportException if connection has errors
     */
    void connect() throws TransportException;

    /**
     * Disconnect the transport connection.
     */
    void disconnect();

    /**
     * @return true if transport connection is still alive.
     */
    boolean isAlive();

    /**
     * @return true if the transport connection can be reused in case some data remained to be sent to the same destination.
     */
    default boolean isReusable()
    {
        // Connectors go back to the pool after use; isAlive decides whether one is handed out again.
        return true;
    }

    /**
     * Sends the content of the <code>sourcePackage</code> transport package directly to the destination folder.
     *
     * @param sourcePackage the package to be send
     * @throws TransportException if sending is not successful
     */
    public void send(File sourcePackage) throws TransportException;

    /**
     * Provides a list of String entries for the remote resources belonging to the given reference id.
     *
     * @param refId reference remote id to the scan
     * @return list of resources
     * @throws TransportException if listing is not successful
     */
    public List<String> list(String refId) throws TransportException;

    /**
     * Retrieves the content of a remote file, if it is present.
     *
     * @param refId      the reference id used for this retrieval
     * @param remoteFile name of the remote file
     * @return a byte array containing the data of the entry or null if no such a entry found.
     * @throws TransportException if retrieving is not successful
     */
    public byte[] retrieveFileIfPresent(String refId, String remoteFile) throws TransportException;

    /**
     * Deletes a remote entry.
     *
     * @param refId     the reference id of the entry
     * @param fileName  name of the entry to be deleted
     * @throws TransportException if file delete is not successful
     */
    public void delete(String refId, String fileName) throws TransportException;
}
