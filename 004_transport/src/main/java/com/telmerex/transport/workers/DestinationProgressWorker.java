/*
 * Lists, for one destination, the package names that are either in progress or packaged and
 * waiting. call borrows a pooled connector for the destination's configuration from the transport
 * service's pool manager. It lists entries for ".progress" and ".Content.zip" and returns both
 * groups in one list, releasing the connector afterwards. When no list can be produced it throws a
 * TransportException instead of returning an empty list.
 */
package com.telmerex.transport.workers;

import com.telmerex.distribution.transport.ConnectionInformation;
import com.telmerex.transport.TransportException;
import com.telmerex.transport.TransportService;
import com.telmerex.transport.connection.connectors.TransportPoolConnector;
import com.telmerex.transport.connection.pooling.TransportPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Destination worker which provides progress on a destination, which includes
 * what transactions are in progress and what transactions are packaged and
 * waiting.
 */
public class DestinationProgressWorker implements
		Callable<List<String>> {

	private static final Logger LOG = LoggerFactory
			.getLogger(DestinationProgressWorker.class);
	private ConnectionInformation connectionInformation;

	/**
	 * Constructor.
	 * 
	 * @param connectionInformation
	 *            the destination
	 */
	public DestinationProgressWorker(
			final ConnectionInformation connectionInformation) {
		this.connectionInformation = connectionInformation;
	}

	@Override
	public List<String> call() throws Exception {
		TransportPoolManager transportPoolManager = TransportService
				.getInstance().getTransportPoolManager();
		if (connectionInformation != null) {
			TransportPoolConnector transportConnector = transportPoolManager
					.getTransporterConnector(connectionInformation
							.getDestinationConfiguration());
			// A null connector is only logged here, and control then falls through to the
			// exception at the end of the method.
			if (transportConnector != null) {
				try {
					LOG.debug(
							"Starting retrieving active transactions at destination: {}",
							connectionInformation.getDestinationId());

					List<String> allInProgressTransactions = new ArrayList<String>();

					List<String> progressPackages = transportConnector
							.list(".progress");

					List<String> waitingPackages = transportConnector
							.list(".Content.zip");

					// The in-progress names come first, followed by the waiting names; duplicates
					// between the two listings are kept.
					allInProgressTransactions.addAll(progressPackages);
					allInProgressTransactions.addAll(waitingPackages);

					LOG.debug(
							"Found {} transactions in progress and {} waiting transactions.",
							progressPackages.size(), waitingPackages.size());

					return allInProgressTransactions;

				} catch (TransportException e) {
					// A listing failure is logged, and after the connector is released it becomes
					// the generic TransportException thrown below.
					LOG.error("Could not retrieve destination metadata", e);
				} finally {
					// Runs on both the return path and the exception path, so a borrowed connector
					// is handed back either way.
					transportPoolManager
							.releaseTransporterConnector(transportConnector);
				}
			} else {
				LOG.debug("No transport connector found");
			}

		}

		// Reached when no connector was obtained or when the listing threw a TransportException.
		throw new TransportException(
				"Unable to retrieve destination metadata: "
						+ this.connectionInformation.getDestinationId());
	}
}
