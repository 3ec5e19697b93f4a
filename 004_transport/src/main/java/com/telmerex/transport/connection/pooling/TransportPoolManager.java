/*
 * Creates connectors by type and keeps idle, connected ones for reuse, grouped by configuration.
 * configure reads each Sender child, loads the class named in its Class attribute and records its
 * no-argument constructor under its Type attribute. getTransporterConnector hands out a live
 * pooled connector for the configuration's toString key, or builds, configures and connects a new
 * one. releaseTransporterConnector puts a connector back, keeping up to three per key.
 * startPoolManager starts a TransportPoolMonitor that calls purgeLocations every five seconds;
 * stopPoolManager stops it and disconnects everything pooled.
 */
package com.telmerex.transport.connection.pooling;

import com.telmerex.configuration.Configurable;
import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.transport.TransportException;
import com.telmerex.transport.connection.TransportConnector;
import com.telmerex.transport.connection.connectors.TransportPoolConnector;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for creating and pooling TransportConnectors within one connector manager
 * 
 */
public class TransportPoolManager implements Configurable
{
    private static final Logger LOG = LoggerFactory.getLogger(TransportPoolManager.class);
    
    /**
     * An empty parameter list, so only public no-argument constructors are looked up and invoked.
     */
    private static final Class[] constructorParams = new Class[0]; 
    
    private static final String CONFIG_TYPE = "Type";
    private static final String CONFIG_BINDING = "Sender";
    private static final String CONFIG_CLASS = "Class";
    
    /**
     * Upper bound on idle connectors kept per configuration key; any further ones are disconnected
     * on release.
     */
    protected static final int MAX_AVAILABLE_CONNECTORS = 3;
    /**
     * Idle limit in milliseconds: 60 000, one minute, after which purgeConnectors drops a pooled
     * connector.
     */
    private static final int CONNECTOR_SPOOL_TIMEOUT = 1000 * 60;
    
    /**
     * Keyed by each Sender entry's Type attribute. createTransporterInstance looks connectors up
     * by the configuration's name, so the two must match.
     */
    private Map<String, Constructor> connectorConstructors = new HashMap();
    
    /**
     * Maps a configuration's toString text to the idle connectors built from it, and serves as the
     * lock for every read and write of the pool.
     */
    protected final Map<String, List<TransportPoolItem>> locationList = new HashMap<String, List<TransportPoolItem>>();

    protected TransportPoolMonitor poolMonitor = null;
    
    /**
     * Configures at once; no monitor runs until startPoolManager is called.
     */
    public TransportPoolManager(Configuration configuration) throws ConfigurationException
    {
        configure(configuration);
    }
    
    public void startPoolManager()
    {
        if (poolMonitor == null)
        {
            // Created once and kept, so stopPoolManager stops this same instance.
            poolMonitor = new TransportPoolMonitor(this);
            poolMonitor.startMonitoring();
        }
        else if (poolMonitor.isRunning() == false)
        {
            poolMonitor.startMonitoring();
        }
    }

    public void stopPoolManager()
    {
        if (poolMonitor != null)
        {
            poolMonitor.stopMonitoring();
        }
        // Connectors currently handed out are not in locationList and are not touched here.
        releaseAllTransportConnectors();
    }
    
    @Override
    public void configure(Configuration configuration) throws ConfigurationException
    {
        List<Configuration> bindingsConfigurations = configuration.getChildrenByName(CONFIG_BINDING);
        
        for (Configuration bindingConfiguration : bindingsConfigurations)
        {
            String connectorType = bindingConfiguration.getAttribute(CONFIG_TYPE);
            try
            {
                Class senderClass = Class.forName(bindingConfiguration.getAttribute(CONFIG_CLASS));
                // Classes that do not implement TransportConnector are skipped without a log
                // entry.
                if (TransportConnector.class.isAssignableFrom(senderClass))
                {
                    LOG.info("Registering connector to the poolmanager: {}",connectorType);
                    // A repeated Type replaces the constructor registered earlier.
                    connectorConstructors.put(connectorType, senderClass.getConstructor(constructorParams));
                }
            }
            catch (ClassNotFoundException e)
            {
                // Lookup errors are logged and only that entry is skipped, so one bad Sender does
                // not stop the rest from registering; asking for its type later fails with
                // "Unknown connector type".
                LOG.error("Could not find specified class", e);
            }
            catch (NoClassDefFoundError e)
            {
                LOG.error("Could not find all classes to instantiate " + bindingConfiguration.getAttribute(CONFIG_CLASS), e);
            }
            catch (NoSuchMethodException e)
            {
                LOG.error("Sender does not support configuration based instantiation", e);
            }
        }
    }
    
    public TransportPoolConnector getTransporterConnector(Configuration configuration) throws ConfigurationException
    {
        // Configurations with equal toString text share one pool list; any difference in that text
        // gives a separate list.
        String connectionKey = configuration.toString();
        
        synchronized(locationList)
        {
            //Look if there are pooled connectors available.
            if (locationList.containsKey(connectionKey))
            {
                List<TransportPoolItem> availableConnections = locationList.get(connectionKey);
                Iterator<TransportPoolItem> connectionIterator = availableConnections.iterator();
                // Walks the list in insertion order, so the connector released earliest is reused
                // first; dead connectors met on the way are disconnected and removed.
                while (connectionIterator.hasNext())
                {
                    TransportPoolItem poolItem = connectionIterator.next();
                    TransportPoolConnector poolConnector = poolItem.getTransporterConnector();
                    //Check if connection is still alive?
                    if (poolConnector.isAlive())
                    {
                        LOG.debug("Returning a freely available and alive TransportConnector");
                        // Removing through the list rather than the iterator works here only
                        // because the method returns at once, without calling next again.
                        availableConnections.remove(poolItem);
                        poolItem = null;
                        return poolConnector;
                    }
                    else
                    {
                        LOG.debug("Connection was available but no longer alive");
                        poolConnector.disconnect();
                        connectionIterator.remove();
                    }
                }
            }
            LOG.info("Creating a new TransportPoolConnector, because no available connectors in connection pool");
            // Reached when the key is unknown or every pooled connector was dead. The new
            // connector is built and connected while the pool lock is held, so other get and
            // release calls wait until it finishes.
            return createTransporterInstance(configuration);
        }        
    }

    public void releaseTransporterConnector(TransportPoolConnector connector)
    {
        // Uses the key stored at configure time, which matches the key getTransporterConnector
        // computes for the same configuration.
        String connectionKey = connector.getTransportConfigurationKey();
        synchronized(locationList)
        {
            List<TransportPoolItem> availableConnectors = null;
            if (locationList.containsKey(connectionKey))
            {
                availableConnectors = locationList.get(connectionKey);
            }
            else
            {
                availableConnectors = new ArrayList<TransportPoolItem>();
                locationList.put(connectionKey, availableConnectors);                
            }
            
            // Example: if three idle connectors are already pooled for the key, a fourth release
            // disconnects the connector instead of pooling it.
            if (availableConnectors.size() < MAX_AVAILABLE_CONNECTORS)
            {
                // A new item is created on each release, so the idle clock starts now.
                availableConnectors.add(new TransportPoolItem(connector));
            }
            else
            {
                connector.disconnect();
            }
        }
    }

    private TransportPoolConnector createTransporterInstance(Configuration configuration) throws ConfigurationException
    {
        // The connector type comes from the configuration's element name, not from an attribute.
        String connectorType = configuration.getName();
        
        Constructor connectorConstructor = this.connectorConstructors.get(connectorType);
        if (connectorConstructor == null)
        {
            throw new ConfigurationException("Unknown connector type: " + connectorType);
        }
        
        Object[] args = null;
        // Always true for constructors registered by configure, which only looks up no-argument
        // constructors.
        if (connectorConstructor.getParameterTypes().length == constructorParams.length)
        {
            args = new Object[0];
        }
        else
        {
            throw new ConfigurationException("Could not find a matching constructor for connector type " + connectorType);
        }
        
        try
        {
            TransportConnector transportConnector = (TransportConnector)connectorConstructor.newInstance(args);
            TransportPoolConnector connector = new TransportPoolConnector(transportConnector);
            // Wrapped before configuring so the wrapper records the pool key; connect then runs at
            // once, so every new connector is already connected when handed out.
            connector.configure(configuration);
            connector.connect();
            return connector;
        }
        catch (InstantiationException e)
        {
            throw new ConfigurationException("Could not create new Connector", e);
        }
        catch (ClassCastException e)
        {
            throw new ConfigurationException("Could not create new Connector", e);
        }
        catch (IllegalAccessException e)
        {
            throw new ConfigurationException("Could not create new Connector", e);
        }
        catch (InvocationTargetException e)
        {
            throw new ConfigurationException("Could not create new Connector", e);
        }
        catch (TransportException e)
        {
            // A failed connect is reported as a configuration problem, with the configuration text
            // in the message.
            throw new ConfigurationException("Created TransportConnector could not connect, probably configuration error: " + configuration.toString());
        }
    }

    /**
     * Disconnect and release all held TransportConnectors
     */
    private void releaseAllTransportConnectors()
    {
        synchronized (locationList)
        {
            for (List<TransportPoolItem> availableConnectors : locationList.values())
            {
                for (TransportPoolItem poolItem : availableConnectors)
                {
                    TransportConnector connector = poolItem.getTransporterConnector();
                    connector.disconnect();
                }
                availableConnectors.clear();    
            }
            locationList.clear();
        }
    }

    /**
     * Purge old/not used connectors.
     */
    protected synchronized void purgeLocations()
    {
        // Both the method lock and the locationList lock are taken; the inner one is what shuts
        // out get and release calls.
        synchronized (locationList)
        {
            Iterator<List<TransportPoolItem>> locationIterator = locationList.values().iterator();
            while (locationIterator.hasNext())
            {
                List<TransportPoolItem> availableConnectors = locationIterator.next();
                // A key whose list is empty is dropped on this pass; a list that purgeConnectors
                // empties stays until the next pass.
                if (availableConnectors.isEmpty())
                {
                    locationIterator.remove();
                }
                else
                {
                    purgeConnectors(availableConnectors);
                }
            }
        }
    }

    /**
     * Called by purgeLocations, which holds the locationList lock.
     */
    private static void purgeConnectors(List<TransportPoolItem> availableConnectors)
    {
        Iterator<TransportPoolItem> connectorIterator = availableConnectors.iterator();
        while (connectorIterator.hasNext())
        {
            TransportPoolItem poolItem = connectorIterator.next();
            TransportConnector connector = poolItem.getTransporterConnector();
            long currentTime = Calendar.getInstance().getTimeInMillis();
            long timePassed = currentTime - poolItem.getLastActivity();
            // Example: an item pooled 61 000 ms ago is over the 60 000 ms limit and is removed
            // even if still connected; a dead connector is removed at any age.
            if (timePassed > CONNECTOR_SPOOL_TIMEOUT || (connector.isAlive() == false))
            {
                // Connection has been pooled too long, or is no longer
                // alive, lets disconnect and remove it.
                connector.disconnect();
                connectorIterator.remove();
            }
        }
    }
}
