/*
 * Tracks one transport transaction that is being polled. It keeps a thread-safe attempt counter,
 * the time of the latest attempt and the fixed creation time, all in System.currentTimeMillis
 * terms.
 */
package com.telmerex.transport.model;

import com.telmerex.transport.model.transaction.context.TransportTransaction;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class PollingTask {

    private TransportTransaction transaction;
    private AtomicInteger pollingAttempts;
    private AtomicLong lastAttempt;
    private final long started;

    public PollingTask(TransportTransaction transaction) {

        this.transaction = transaction;
        this.pollingAttempts = new AtomicInteger(0);
        this.started = System.currentTimeMillis();
        // The last attempt starts equal to the start time, so a new task reads as just attempted.
        this.lastAttempt = new AtomicLong(started);
    }

    public String getTransactionId() {
        return transaction.getTransactionId();
    }

    public int getPollingAttempts() {
        return pollingAttempts.get();
    }

    public int incrementAttempts() {
        return pollingAttempts.incrementAndGet();
    }

    /**
     * Returns the live AtomicLong, so callers see and can change the same value that
     * setLastAttempt writes.
     */
    public AtomicLong getLastAttempt() {
        return lastAttempt;
    }

    public long setLastAttempt(long lastAttempt) {
        this.lastAttempt.set(lastAttempt);
        return lastAttempt;
    }

    public long getStarted() {
        return started;
    }

    public TransportTransaction getTransaction() {
        return transaction;
    }
}
