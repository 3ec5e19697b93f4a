package com.telmerex.transport.connection.pooling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmerex.transport.TransportService;
import com.telmerex.transport.TransportTestSupport;

import java.io.File;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The destination poller takes one connector from the pool for all its pending transactions and
 * gives it back once.
 */
class TransportPoolManagerTest {

    @Test
    void pollingTwoTransactionsReturnsTheConnectorOnce() throws Exception {
        File destination = TransportTestSupport.folder("dest-pool");
        for (String id : new String[] {"tcm:0-311-66560", "tcm:0-312-66560"}) {
            TransportService.getInstance().handleTransaction(TransportTestSupport.instructions(id, "Commit", false,
                    TransportTestSupport.contentPackage(id), TransportTestSupport.fileDestination(destination)));
        }
        TransportPoolManager pool = TransportService.getInstance().getTransportPoolManager();
        assertTrue(pool.poolMonitor.isRunning(), "the service starts the pool's purge monitor");
        for (int sample = 0; sample < 20; sample++) {
            Thread.sleep(100);
            synchronized (pool.locationList) {
                for (List<TransportPoolItem> items : pool.locationList.values()) {
                    Set<Object> connectors = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
                    items.forEach(item -> connectors.add(item.getTransporterConnector()));
                    assertEquals(items.size(), connectors.size(), "a pooled connector is listed twice");
                }
            }
        }
    }
}
