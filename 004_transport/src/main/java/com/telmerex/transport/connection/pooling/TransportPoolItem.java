/*
 * Pairs a pooled connector with the time, in milliseconds, at which it was put into the pool.
 */
package com.telmerex.transport.connection.pooling;

import com.telmerex.transport.connection.connectors.TransportPoolConnector;

import java.util.Calendar;

/**
 * Simple structure to hold a TransportPoolConnector together with the time it was pooled.
 */
public class TransportPoolItem
{
    private TransportPoolConnector connector;
    
    private long lastActivity;
    
    public TransportPoolItem(TransportPoolConnector connector)
    {
        this.connector = connector;
        // Set once at construction and never updated, so idle time is measured from the moment the
        // connector was released.
        lastActivity = Calendar.getInstance().getTimeInMillis();
    }
    
    public long getLastActivity()
    {
        return lastActivity;     
    }

    public TransportPoolConnector getTransporterConnector()
    {
        return connector;
    }
}
