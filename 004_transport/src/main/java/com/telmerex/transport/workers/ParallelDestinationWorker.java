/*
 * Base for workers that send one package file to several destinations at once and then wait for
 * all of them. A subclass calls scheduleTransport to submit one TransportSender per destination
 * through that destination's controller. It then calls blockAndGetResult to wait on the stored
 * futures, and finally finishTransaction to close the transaction at each destination. The futures
 * list is instance state that each scheduleTransport call replaces, so these calls must run in
 * this order on the same instance.
 */
package com.telmerex.transport.workers;

import com.telmerex.distribution.NotificationMessage;
import com.telmerex.distribution.TransactionState;
import com.telmerex.distribution.transport.ConnectionInformation;
import com.telmerex.distribution.transport.transaction.DestinationItem;
import com.telmerex.transport.DestinationController;
import com.telmerex.transport.DestinationControllerFactory;
import com.telmerex.transport.TransportException;
import com.telmerex.transport.model.transaction.context.TransactionProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Worker to allow the simultaneous sending of transport packages to 1 or more
 * locations.
 */
public abstract class ParallelDestinationWorker {
	private static final Logger LOG = LoggerFactory
			.getLogger(ParallelDestinationWorker.class);
	/**
	 * Futures from the latest scheduleTransport call, in the same order as the destination list;
	 * blockAndGetResult reads them.
	 */
	private List<Future<DestinationItem>> scheduledTransports;
	/**
	 * The wait for each destination, in milliseconds. The waits run one after another, so three
	 * destinations that all time out can block for up to three minutes.
	 */
	private static final int SEND_TIMEOUT = 60000;
	protected TransactionProcessor transactionProcessor;

	protected ParallelDestinationWorker(TransactionProcessor transactionProcessor) {
		this.transactionProcessor = transactionProcessor;
	}

	/**
	 * incrementWindow is passed unchanged to each destination controller.
	 */
	protected void scheduleTransport(List<? extends DestinationItem> destinations, File transportItem, boolean incrementWindow) throws TransportException {
		this.scheduledTransports = new ArrayList<Future<DestinationItem>>();
		for (DestinationItem sendItem : destinations) {
			DestinationController destinationController = null;
			try {
				// If a destination id has no matching connection information, that item is marked
				// failed and complete and the exception stops the loop. Destinations already
				// scheduled before it keep running.
				destinationController = DestinationControllerFactory
						.getDestinationController(getConnectionInformation(sendItem.getDestinationId()));
			} catch (TransportException e) {
				sendItem.setNotificationMessage(new NotificationMessage(e
						.getMessage(), TransactionState.FAILED));
				sendItem.fail(false);
				sendItem.complete(true);
				throw e;
			}
			TransportSender sender = new TransportSender(transactionProcessor, sendItem, transportItem);
			this.scheduledTransports.add(destinationController
					.scheduleTransport(sender, incrementWindow));
		}
	}

	protected boolean blockAndGetResult(String transactionId)
			throws InterruptedException {
		boolean failed = false;
		for (Future<DestinationItem> scheduledTransportAction : this.scheduledTransports) {
			LOG.debug("Waiting for transport result for: " + transactionId);
			// A timeout or a failed send counts as a failed destination; a send still running is
			// cancelled.
			DestinationItem sendItem;
			try {
				// Blocks on each future in turn. A send that is still running after the timeout is
				// cancelled with interruption.
				sendItem = scheduledTransportAction.get(SEND_TIMEOUT, TimeUnit.MILLISECONDS);
			} catch (TimeoutException | ExecutionException e) {
				LOG.error("Transport to destination failed for: " + transactionId, e);
				scheduledTransportAction.cancel(true);
				failed = true;
				continue;
			}
			if (sendItem != null) {
				LOG.debug("Received item from transport destination: "
						+ sendItem.getDestinationId());
				// One destination whose returned item is marked failed is enough to make the
				// overall result true.
				if (sendItem.isFailed()) {
					failed = true;
				}
			} else {
				LOG.error("Maximum wait window of " + SEND_TIMEOUT
						+ " exceeded");
			}
		}
		// True when at least one destination timed out, threw, or reported failure.
		return failed;
	}

	/**
	 * Looks up the controller again for each destination. An unknown id throws and stops the loop,
	 * so later destinations are not finished.
	 */
	protected void finishTransaction(String transactionId, List<? extends DestinationItem> destinations)
			throws TransportException {
		for (DestinationItem destination : destinations) {
			DestinationController destinationController = DestinationControllerFactory
					.getDestinationController(getConnectionInformation(destination.getDestinationId()));
			destinationController.finishTransaction(transactionId);
		}
	}

	/**
	 * Matches ids case-insensitively against the processor's destinations and returns the first
	 * match; throws when nothing matches.
	 */
	private ConnectionInformation getConnectionInformation(String destinationId) throws TransportException {
		for (ConnectionInformation connectionInformation : transactionProcessor.getDestinations()) {
			if (connectionInformation.getDestinationId()
					.equalsIgnoreCase(destinationId)) {
				return connectionInformation;
			}
		}
		throw new TransportException(
				"Could not find connection information for Id: "
						+ destinationId);
	}

}
