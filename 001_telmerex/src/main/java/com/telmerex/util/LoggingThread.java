package com.telmerex.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A thread that logs exceptions escaping from its runnable instead of printing them to stderr.
 */
public class LoggingThread extends Thread {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingThread.class);

    /**
     * @param target the runnable to run
     * @param name the thread name
     */
    public LoggingThread(Runnable target, String name) {
        super(target, name);
        setUncaughtExceptionHandler((thread, e) ->
                LOG.error("Uncaught exception in thread " + thread.getName(), e));
    }
}
