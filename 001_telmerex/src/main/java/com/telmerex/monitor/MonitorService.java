package com.telmerex.monitor;

/**
 * The monitored service types.
 */
public enum MonitorService {
    TRANSPORT
}
