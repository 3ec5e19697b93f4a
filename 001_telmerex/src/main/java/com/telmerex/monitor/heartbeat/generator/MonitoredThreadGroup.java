package com.telmerex.monitor.heartbeat.generator;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread group of a monitored service. Its automatic service heartbeat is logged every interval.
 */
public class MonitoredThreadGroup extends ThreadGroup {

    private static final Logger LOG = LoggerFactory.getLogger(MonitoredThreadGroup.class);
    private final long interval;
    private Timer timer;

    MonitoredThreadGroup(final String name, final long interval) {
        super(name);
        this.interval = interval;
    }

    /**
     * Start the service heartbeat. The timer thread is not a daemon, so it keeps the process
     * running until {@link #stopAutomaticServiceHeartbeat()}.
     */
    public synchronized void startAutomaticServiceHeartbeat() {
        if (timer != null) {
            return;
        }
        timer = new Timer(getName() + "-heartbeat", false);
        timer.scheduleAtFixedRate(new TimerTask() {
            private boolean first = true;

            @Override
            public void run() {
                String message = "Service heartbeat {}: {} active threads, {} registered, {} overdue";
                Object[] args = {getName(), activeCount(), HeartbeatGenerator.countRegisteredThreads(),
                        HeartbeatGenerator.countOverdueThreads()};
                if (first) {
                    LOG.info(message, args);
                    first = false;
                } else {
                    LOG.debug(message, args);
                }
            }
        }, 0, interval);
    }

    /**
     * Stop the service heartbeat.
     */
    public synchronized void stopAutomaticServiceHeartbeat() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
