/*
 * Sends a transaction's main transport package zip to all of its send items in parallel and
 * returns the transport item with its final state. call marks the item started, then schedules the
 * sends and waits for them through the base class. It marks the item failed if any destination
 * failed, marks it complete in every case, and then finishes the transaction at each send
 * destination.
 */
package com.telmerex.transport.workers;

import com.telmerex.distribution.transport.transaction.TransportItem;
import com.telmerex.transport.model.transaction.context.TransactionProcessor;

import java.io.File;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Worker to allow the simultaneous sending of transport packages to 1 or more
 * locations.
 * 
 */
public class ParallelTransportWorker extends ParallelDestinationWorker
		implements Callable<TransportItem> {
	private static final Logger LOG = LoggerFactory
			.getLogger(TransportItem.class);
	private String transactionId;
	/**
	 * The top level transport worker to push the transport package to all
	 * destinations.
	 * 
	 * @param transactionProcessor
	 *            the item to transport
	 */
	public ParallelTransportWorker(TransactionProcessor transactionProcessor) {
		super(transactionProcessor);
		// The transaction id is read once here and reused for logging and for finishing the
		// transaction.
		this.transactionId = transactionProcessor.getTransactionId();
	}

	@Override
	public TransportItem call() throws Exception {
		TransportItem transportItem = this.transactionProcessor
				.getTransportItem();
		transportItem.start(true);
		LOG.info("Scheduling sending TransportPackage to destinations for transaction: " + this.transactionId);
		// Passes false, so sending the main package does not increment the destination window; the
		// control packages pass true.
		scheduleTransport(transportItem.getSendItems(), new File(this.transactionProcessor.getTransportPackageZip()), false);
		LOG.debug("TransportPackage transport has been scheduled, blocking and waiting for result for transaction: " + this.transactionId);
		boolean failed = blockAndGetResult(this.transactionId);
		if (failed) {
			transportItem.fail(false);
		}
		// Completion is set whether or not the send failed, and before the destinations are
		// finished.
		transportItem.complete(true);
		LOG.info("Received transport feedback, transport state is: failed=" + failed
					+ " for transaction: " + this.transactionId);
		LOG.debug("Cleaning up resources used by transaction: " + this.transactionId);
		finishTransaction(this.transactionId, transportItem.getSendItems());
		return transportItem;
	}
}
