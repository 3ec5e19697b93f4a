/*
 * Keeps one DestinationController per destination id in a static map. It creates and starts a
 * controller on first request and returns that same instance afterwards. Every access to the map
 * synchronizes on the map itself. Loading this class also starts DestinationControllerMonitor,
 * which reads a copy of the map and calls back here to remove idle controllers.
 */
package com.telmerex.transport;

import com.telmerex.distribution.transport.ConnectionInformation;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton instantiation manager for the destination controllers. Assures that only one controller exists for a given destination at any time.
 *
 * @see DestinationController
 */
public class DestinationControllerFactory {
    private static final Logger LOG = LoggerFactory.getLogger(DestinationControllerFactory.class);
    /**
     * Keyed by destination id; it is also the lock for every method here.
     */
    private static final Map<String, DestinationController> destinationControllers = new HashMap<>();
    private static DestinationControllerMonitor destinationControllerMonitor;

    static {
        destinationControllerMonitor = DestinationControllerMonitor.getInstance();
    }

    private DestinationControllerFactory() {

    }

    /**
     * Construction runs inside the lock, so concurrent callers wait while the new controller
     * fetches endpoint metadata. If the constructor throws, nothing is stored and the next call
     * tries again.
     */
    public static DestinationController getDestinationController(ConnectionInformation destination) throws TransportException {
        synchronized (destinationControllers) {
            if (destinationControllers.containsKey(destination.getDestinationId())) {
                LOG.debug("Returning existing destination controller.");
                return destinationControllers.get(destination.getDestinationId());
            } else {
                LOG.debug("Creating new destination controller.");
                DestinationController destinationController = new DestinationController(destination);
                destinationControllers.put(destination.getDestinationId(), destinationController);
                destinationController.start();
                return destinationController;
            }
        }
    }

    /**
     * Controllers are only stopped, not removed, so later lookups still return the stopped
     * instances.
     */
    public static void stopDestinationControllers() {
        LOG.debug("Stopping destination controllers.");
        synchronized (destinationControllers) {
            for (DestinationController destinationController : destinationControllers.values()) {
                destinationController.stop();
            }
        }
        destinationControllerMonitor.stop();
    }

    /**
     * An unknown key is ignored, and stopping happens after the lock is released.
     */
    static void removeDestinationController(String key) {
        DestinationController destinationController = null;
        synchronized (destinationControllers) {
            if (destinationControllers.containsKey(key)) {
                destinationController = destinationControllers.remove(key);
            }
        }
        if (destinationController != null) {
            destinationController.stop();
        }
    }

    /**
     * The copy lets the monitor iterate and call isIdleForMilliseconds without holding this lock.
     */
    static Map<String, DestinationController> getDestinationControllers() {
        synchronized (destinationControllers) {
            return new HashMap<String, DestinationController>(destinationControllers);
        }
    }
}
