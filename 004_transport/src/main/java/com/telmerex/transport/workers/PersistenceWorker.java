package com.telmerex.transport.workers;

import java.util.concurrent.Callable;

/**
 * PersistenceWorker.
 * 
 */
public interface PersistenceWorker<T> extends Callable<T> {

	/**
	 * Method that is used to determine whether or not the PersistenceWorker is
	 * still working, or has completed its job and can thus be removed from the
	 * Workers map.
	 * 
	 * @return is done
	 */
	boolean isDone();
}
