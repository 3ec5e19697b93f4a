/*
 * Sends one package file to a single destination and records the result on that destination's
 * item. The constructor marks the item ready for transport and resolves its connection information
 * from the processor. call borrows a pooled connector and moves the item through transporting to
 * waiting for deployment. On a TransportException it stores a failure message and fails the item
 * instead. It returns the same item instance it was given, which is what the base worker's futures
 * yield.
 */
package com.telmerex.transport.workers;

import com.telmerex.distribution.NotificationMessage;
import com.telmerex.distribution.TransactionState;
import com.telmerex.distribution.transport.ConnectionInformation;
import com.telmerex.distribution.transport.transaction.DestinationItem;
import com.telmerex.transport.TransportException;
import com.telmerex.transport.TransportService;
import com.telmerex.transport.connection.connectors.TransportPoolConnector;
import com.telmerex.transport.connection.pooling.TransportPoolManager;
import com.telmerex.transport.model.transaction.context.TransactionProcessor;

import java.io.File;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends a transport package to a single destination.
 *
 */
public class TransportSender implements Callable<DestinationItem> {
	private static final Logger LOG = LoggerFactory
			.getLogger(TransportSender.class);
	private DestinationItem destination;
	private File transportPackage;
	private ConnectionInformation connectionInformation;

	/**
	 * Constructor.
	 * 
	 * @param transactionProcessor the TransactionProcessor owning the transport item
	 * @param destination the actual destination item
	 * @param transportPackage the transport package itself to transport
	 * @throws TransportException error on missing connectioninfo.
	 */
	public TransportSender(TransactionProcessor transactionProcessor,
			DestinationItem destination,
			File transportPackage)
			throws TransportException {
		this.destination = destination;
		this.transportPackage = transportPackage;
		destination.setState(TransactionState.READYFORTRANSPORT);
		// The lookup runs in the constructor, so any TransportException it raises is thrown while
		// scheduling, not from inside the future.
		connectionInformation = transactionProcessor.getConnectionInformation(destination.getDestinationId());
	}

	@Override
	public DestinationItem call() throws Exception {
		// The item is marked started before a connector is requested.
		this.destination.start(true);
		TransportPoolManager transportPoolManager = TransportService.getInstance().getTransportPoolManager();
		TransportPoolConnector transportConnector = transportPoolManager.getTransporterConnector(connectionInformation.getDestinationConfiguration());
		if (transportConnector != null) {
			try {
				LOG.debug("Starting sending transportPackage: {}", transportPackage);
				destination.setState(TransactionState.TRANSPORTING);
				transportConnector.send(transportPackage);
				LOG.debug("Sending {} to destination: {} completed.", transportPackage, connectionInformation.getDestinationId());
				// The waiting-for-deployment state and the SUCCESS message are set only after send
				// returns without throwing.
				destination.setState(TransactionState.WAITINGFORDEPLOYMENT);
				destination.setNotificationMessage(new NotificationMessage("SUCCESS", TransactionState.SUCCESS));
			} catch (TransportException e) {
				// Other exception types skip this block and propagate out of call, so the waiting
				// worker sees them as an ExecutionException.
				destination.setNotificationMessage(new NotificationMessage("Transport failed: " + e.getMessage(), TransactionState.FAILED));
				destination.fail(false);
			} finally {
				// Completion is set and the connector is released whether the send succeeded or
				// threw.
				destination.complete(true);
				transportPoolManager.releaseTransporterConnector(transportConnector);
			}
		} else {
			LOG.debug("No transport connector found");
		}
		return destination;
	}
}
