/*
 * Wraps another TransportConnector and passes every call through to it unchanged, adding only a
 * pool key. configure forwards the configuration to the wrapped connector and then stores the
 * configuration's toString value as that key. TransportPoolManager uses the key to return a
 * released connector to the list for the same configuration.
 */
package com.telmerex.transport.connection.connectors;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.transport.TransportException;
import com.telmerex.transport.connection.TransportConnector;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Pool connector wraps the other connectors.
 */
public class TransportPoolConnector implements TransportConnector
{
    private static final Logger LOG = LoggerFactory.getLogger(TransportPoolConnector.class);

    /**
     * Null until configure succeeds. It equals the key that
     * TransportPoolManager.getTransporterConnector computes from the same configuration, so a
     * released connector lands in the list where it will be looked up.
     */
    private String transportConfigurationKey;

    private TransportConnector transportConnector;

    public TransportPoolConnector(TransportConnector transportConnector)
    {
        this.transportConnector = transportConnector;
    }

    public String getTransportConfigurationKey()
    {
        return transportConfigurationKey;
    }

    @Override
    public void configure(Configuration configuration) throws ConfigurationException
    {
        LOG.debug("Configuring TransportPoolConnector.");
        transportConnector.configure(configuration);
        // Stored only after the wrapped connector has accepted the configuration, so a
        // ConfigurationException leaves the key unset.
        transportConfigurationKey = configuration.toString();
    }

    @Override
    public void connect() throws TransportException
    {
        transportConnector.connect();
    }

    @Override
    public void delete(String fileName, String destinationPath) throws TransportException
    {
        transportConnector.delete(fileName, destinationPath);
    }

    @Override
    public void disconnect()
    {
        transportConnector.disconnect();
    }

    @Override
    public boolean isAlive()
    {
        return transportConnector.isAlive();
    }

    @Override
    public List<String> list(String endsWith) throws TransportException
    {
        return transportConnector.list(endsWith);
    }

    @Override
    public byte[] retrieveFileIfPresent(String fileName, String destinationPath) throws TransportException
    {
        return transportConnector.retrieveFileIfPresent(fileName, destinationPath);
    }

    @Override
    public void send(File transportFile) throws TransportException
    {
        transportConnector.send(transportFile);
    }
}
