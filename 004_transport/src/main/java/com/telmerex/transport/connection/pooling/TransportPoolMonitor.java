package com.telmerex.transport.connection.pooling;

import com.telmerex.util.LoggingThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The TransportPoolMonitor monitors all TransportConnectors at a regular interval and removes connectors that are no longer alive or expired extensively.
 */
public class TransportPoolMonitor implements Runnable
{
    private static final Logger LOG = LoggerFactory.getLogger(TransportPoolMonitor.class);
    private static final int MONITOR_INTERVAL = 1000 * 5;
    
    private volatile boolean running = false;
    
    private TransportPoolManager poolManager;

    private final Thread runningThread;
    
    /**
     * Main constructor. The poolManager is being controlled by this Monitor.
     * 
     * @param poolmanager the manager to be controlled.
     */
    protected TransportPoolMonitor(TransportPoolManager poolmanager)
    {
        this.poolManager = poolmanager;
        runningThread = new LoggingThread(this,"TransportPoolMonitor: " + this.getClass().getName());
    }
    
    @Override
    public void run()
    {
        // While running we are going to request the pool manager for pooled
        // transport connectors that can be disconnected because they are no
        // longer in use.
        while (running)
        {
            poolManager.purgeLocations();
            
            synchronized(runningThread)
            {
                try
                {
                    runningThread.wait(MONITOR_INTERVAL);
                }
                catch (InterruptedException e)
                {
                	LOG.error("TransportPoolMonitor thread interrupted unexpectedly",e);
                }
            }
        }        
    }
    
    /**
     * Start allowing removal of transport connectors.
     */
    public void startMonitoring()
    {
        LOG.info("Starting monitoring of the TransporterConnector Pool");
        running = true;
        runningThread.start();
    }
    
    /**
     * Stop allowing removal of transport connectors
     */
    public void stopMonitoring()
    {
        LOG.info("Stopping monitoring of the TransporterConnector Pool");
        running = false;
        synchronized(runningThread)
        {
            runningThread.notifyAll();
        }
    }
    
    /**
     * Returns  the state of the monitor
     */
    public boolean isRunning()
    {
    	return running;
    }
}
