package com.telmerex.monitor.heartbeat.generator;

import com.telmerex.configuration.Configuration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates monitored thread groups and records the heartbeats of single threads.
 */
public final class HeartbeatGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(HeartbeatGenerator.class);
    private static final String HEARTBEAT_INTERVAL = "HeartbeatInterval";
    private static final long DEFAULT_HEARTBEAT_INTERVAL = 60000L;

    /**
     * Per thread: the time of its last heartbeat and the interval it promised, both in ms.
     */
    private static final Map<Thread, long[]> THREAD_HEARTBEATS = new ConcurrentHashMap<>();

    private HeartbeatGenerator() {
    }

    /**
     * Create a thread group whose service heartbeat is configured by the Monitoring element.
     * @param monitoring the Monitoring element, may be null; attribute HeartbeatInterval in ms (default 60000)
     * @param serviceType the monitored service type
     * @param name a name added to the group name, may be empty
     * @return the thread group, never null
     */
    public static MonitoredThreadGroup createMonitoredThreadGroup(final Configuration monitoring, final String serviceType, final String name) {
        long interval = DEFAULT_HEARTBEAT_INTERVAL;
        if (monitoring != null) {
            String value = monitoring.getAttribute(HEARTBEAT_INTERVAL, String.valueOf(DEFAULT_HEARTBEAT_INTERVAL));
            try {
                interval = Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                LOG.warn("Invalid {} '{}', using {} ms", HEARTBEAT_INTERVAL, value, DEFAULT_HEARTBEAT_INTERVAL);
            }
            if (interval <= 0) {
                interval = DEFAULT_HEARTBEAT_INTERVAL;
            }
        }
        String groupName = (name == null || name.isEmpty()) ? serviceType : serviceType + "-" + name;
        return new MonitoredThreadGroup(groupName, interval);
    }

    /**
     * Record that the current thread is alive and will beat again within the given interval.
     * @param interval the expected interval in ms
     */
    public static void registerThreadHeartbeat(final long interval) {
        THREAD_HEARTBEATS.put(Thread.currentThread(), new long[] {System.currentTimeMillis(), interval});
    }

    /**
     * Stop monitoring the current thread.
     */
    public static void registerThreadTerminating() {
        THREAD_HEARTBEATS.remove(Thread.currentThread());
    }

    /**
     * Count the registered threads that missed their heartbeat; dead threads are dropped.
     */
    static int countOverdueThreads() {
        THREAD_HEARTBEATS.keySet().removeIf(thread -> !thread.isAlive());
        long now = System.currentTimeMillis();
        int overdue = 0;
        for (Map.Entry<Thread, long[]> entry : THREAD_HEARTBEATS.entrySet()) {
            long[] beat = entry.getValue();
            if (now - beat[0] > 2 * beat[1]) {
                LOG.warn("Thread {} missed its heartbeat, last seen {} ms ago", entry.getKey().getName(), now - beat[0]);
                overdue++;
            }
        }
        return overdue;
    }

    static int countRegisteredThreads() {
        return THREAD_HEARTBEATS.size();
    }
}
