/*
 * Declares a class with no fields or methods.
 */
package com.telmerex.transport.workers;

public class NotificationWorker {

}
