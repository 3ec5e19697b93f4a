package com.telmerex.monitor.heartbeat.generator;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named &lt;prefix&gt;-N in a monitored thread group.
 */
public class MonitoredThreadFactory implements ThreadFactory {

    private final String prefix;
    private final MonitoredThreadGroup group;
    private final AtomicInteger counter = new AtomicInteger();

    public MonitoredThreadFactory(final String prefix, final MonitoredThreadGroup group) {
        this.prefix = prefix;
        this.group = group;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        Thread thread = new Thread(group, runnable, prefix + "-" + counter.incrementAndGet());
        // Daemon, because the pools using this factory are never shut down.
        thread.setDaemon(true);
        return thread;
    }
}
