/*
 * Runs one daemon thread that periodically asks each destination controller whether it is idle,
 * then removes and stops those that are. The single instance is built in a static initializer, and
 * its constructor starts the thread, so first use of the class launches it. Controllers come from
 * DestinationControllerFactory as a copied map.
 */
package com.telmerex.transport;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Periodically removes destination controllers that have been idle for too long.
 */
public class DestinationControllerMonitor implements Runnable {

    /**
     * 1000 * 60 * 30 = 1,800,000 ms, or 30 minutes, with no activity, transports or pending
     * notifications before a controller is removed.
     */
    final static long MAX_CONTROLLER_TIMEOUT = 1000 * 60 * 30;
    private static final Logger LOG = LoggerFactory.getLogger(DestinationControllerMonitor.class);
    private final static DestinationControllerMonitor instance;
    /**
     * 1000 * 60 * 5 = 300,000 ms, or 5 minutes, between cleanup passes.
     */
    private static final long SLEEP_TIMEOUT = 1000 * 60 * 5;
    private static Thread thread;
    private boolean running;

    static {
        instance = new DestinationControllerMonitor();
    }

    private DestinationControllerMonitor() {
        start();
    }

    public void run() {
        running = true;
        while (running) {
            try {
                // An interrupt, such as the one from stop, ends the sleep early, and one cleanup
                // pass still runs before the running flag is checked again.
                Thread.sleep(SLEEP_TIMEOUT);
            } catch (InterruptedException e) {
                LOG.debug("Sleep got interrupted.", e);
            }
            LOG.debug("Cleaning up destination controllers.");
            Map<String, DestinationController> copy = DestinationControllerFactory.getDestinationControllers();
            for (Map.Entry<String, DestinationController> entry : copy.entrySet()) {
                if (entry.getValue().isIdleForMilliseconds(MAX_CONTROLLER_TIMEOUT)) {
                    LOG.debug("Cleaning up destination controller '{}'.", entry.getKey());
                    DestinationControllerFactory.removeDestinationController(entry.getKey());
                }
            }
        }
    }


    public static DestinationControllerMonitor getInstance() {
        return instance;
    }

    public void start() {
        if (thread != null && thread.isAlive()) {
            LOG.info("DestinationControllerMonitor is already running.");
            return;
        }
        LOG.info("Starting DestinationControllerMonitor.");
        thread = new Thread(TransportService.getMonitoredThreadGroup(), this, "DestinationControllerMonitor");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        LOG.info("Stopping DestinationControllerMonitor.");
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
