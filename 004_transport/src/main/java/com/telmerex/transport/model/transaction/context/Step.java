/*
 * Base for the transaction steps, each of which does its work in execute through a
 * TransactionProcessor that it shares with the steps it starts. Three static executor pools,
 * workerService, transportPool and highPriorityPool, are shared by every step instance and are
 * built by configureWorkers from a worker configuration. configureWorkers has to run before any
 * execute submits work, because the pools stay null until then. taskCompleted is the common test
 * that subclasses apply to the item a worker returns.
 */
package com.telmerex.transport.model.transaction.context;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.distribution.TransactionItem;
import com.telmerex.monitor.heartbeat.generator.MonitoredThreadFactory;
import com.telmerex.transport.TransportService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Step {
    private static final String HIGH_PRIORITY_POOL_SIZE_CONFIG = "HighPriorityPoolSize";
    private static final String NORMAL_POOL_SIZE_CONFIG = "NormalPriorityPoolSize";
    private static final String TRANSPORT_POOL_SIZE_CONFIG = "TransportPriorityPoolSize";
    /**
     * These defaults apply both when no configuration is given and when an attribute cannot be
     * read as an int.
     */
    private static final int DEFAULT_MAXIMUM_TRANSPORTS = 5;
    private static final int DEFAULT_HIGH_PRIO_TRANSPORTS = 5;
    private static final int DEFAULT_TRANSPORTS = 5;

    /**
     * Static, so every step of every transaction submits to the same pools, and the sizes cap how
     * many tasks of each kind run at once.
     */
    protected static ExecutorService workerService;
    protected static ExecutorService transportPool;
    protected static ExecutorService highPriorityPool;
    protected final TransactionProcessor processor;

    private static final Logger LOG = LoggerFactory.getLogger(Step.class);

    protected Step(TransactionProcessor processor) {
        this.processor = processor;
    }

    abstract void execute() throws JAXBException;

    /**
     * Utility method for checking if a task/step in a transaction has been completed successfully.
     *
     * @param transactionItem the item to check
     * @return true if the item is completed and not failed
     */
    protected static boolean taskCompleted(TransactionItem transactionItem) {
        // An item that finished with a failure gives false, and so does one that has not completed
        // yet.
        return  transactionItem.isCompleted() && (!transactionItem.isFailed());
    }
    /**
     * Initiate worker service pools
     *
     * @param workersConfig the workers configuration, may be null
     */
    public static void configureWorkers(final Configuration workersConfig) {
        // The pools are built only when at least one is missing. A call with all three present
        // changes nothing, while a call with any one missing rebuilds all three.
        if (workerService == null || highPriorityPool == null || transportPool == null) {
            int normalPriorityPoolSize;
            int highPriorityPoolSize;
            int transportPoolSize;

            if (workersConfig != null) {
                try {
                    // The default covers an absent attribute, and the catch covers a value the
                    // reader rejects, such as a non-numeric string. In both cases the size becomes
                    // 5.
                    normalPriorityPoolSize = workersConfig.getAttributeAsInt(NORMAL_POOL_SIZE_CONFIG, DEFAULT_MAXIMUM_TRANSPORTS);
                } catch (ConfigurationException e) {
                    LOG.debug("No value or wrong value specified for {}. Using default value: {}.", NORMAL_POOL_SIZE_CONFIG, DEFAULT_MAXIMUM_TRANSPORTS);
                    normalPriorityPoolSize = DEFAULT_MAXIMUM_TRANSPORTS;
                }
                try {
                    highPriorityPoolSize = workersConfig.getAttributeAsInt(HIGH_PRIORITY_POOL_SIZE_CONFIG, DEFAULT_HIGH_PRIO_TRANSPORTS);
                } catch (ConfigurationException e) {
                    LOG.debug("No value or wrong value specified for {}. Using default value: {}.", HIGH_PRIORITY_POOL_SIZE_CONFIG, DEFAULT_HIGH_PRIO_TRANSPORTS);
                    highPriorityPoolSize = DEFAULT_HIGH_PRIO_TRANSPORTS;
                }
                try {
                    transportPoolSize = workersConfig.getAttributeAsInt(TRANSPORT_POOL_SIZE_CONFIG, DEFAULT_TRANSPORTS);
                } catch (ConfigurationException e) {
                    LOG.debug("No value or wrong value specified for {}. Using default value: {}.", TRANSPORT_POOL_SIZE_CONFIG, DEFAULT_TRANSPORTS);
                    transportPoolSize = DEFAULT_TRANSPORTS;
                }
            } else {
                normalPriorityPoolSize = DEFAULT_MAXIMUM_TRANSPORTS;
                highPriorityPoolSize = DEFAULT_HIGH_PRIO_TRANSPORTS;
                transportPoolSize = DEFAULT_TRANSPORTS;
            }

            LOG.debug("Creating normal worker service pool with pool size {}.", normalPriorityPoolSize);
            // newFixedThreadPool rejects a size of zero or less, so the normal and high priority
            // sizes must be positive, unlike the transport size below.
            workerService = Executors.newFixedThreadPool(normalPriorityPoolSize, new MonitoredThreadFactory("workerPool", TransportService.getMonitoredThreadGroup()));

            LOG.debug("Creating normal transport service pool with pool size {}.", transportPoolSize);
            // a non-positive transport pool size means an unbounded (cached) pool
            if (transportPoolSize > 0) {
                transportPool = Executors.newFixedThreadPool(transportPoolSize,
                        new MonitoredThreadFactory("transportActionPool", TransportService.getMonitoredThreadGroup()));
            } else {
                // A cached pool adds threads on demand and reuses idle ones, so with a size of 0
                // the number of concurrent transport tasks has no fixed cap.
                transportPool = Executors.newCachedThreadPool(
                        new MonitoredThreadFactory("transportActionPool", TransportService.getMonitoredThreadGroup()));
            }


            LOG.debug("Creating high priority executor service pool with pool size {}.", highPriorityPoolSize);
            // The commit steps use this pool for transaction control workers, which keeps them
            // apart from zip and transport work.
            highPriorityPool = Executors.newFixedThreadPool(highPriorityPoolSize, new MonitoredThreadFactory("transactionPool", TransportService.getMonitoredThreadGroup()));
        }
    }


}
