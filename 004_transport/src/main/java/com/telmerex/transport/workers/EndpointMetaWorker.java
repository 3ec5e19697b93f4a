package com.telmerex.transport.workers;

import com.telmerex.distribution.transport.ConnectionInformation;
import com.telmerex.transport.TransportException;
import com.telmerex.transport.TransportService;
import com.telmerex.transport.connection.connectors.TransportPoolConnector;
import com.telmerex.transport.connection.pooling.TransportPoolManager;
import com.telmerex.transport.model.MetaInfo;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executor Worker which will provide meta information on an end point.
 * 
 */
public class EndpointMetaWorker implements Callable<MetaInfo> {

    private final Logger log = LoggerFactory.getLogger(EndpointMetaWorker.class);
    private ConnectionInformation connectionInformation;

    /**
     * This worker will check for a Destination meta.xml and return the meta
     * information for the destination. If there is no meta.xml, then it will
     * assume a window size of 0 (in which case the Deployer is assumed to be
     * able to handle sending any number of transactions without flooding
     * itself).
     * 
     * @param connectionInformation
     *            the connectionInformation to get content from
     */
    public EndpointMetaWorker(final ConnectionInformation connectionInformation) {
	this.connectionInformation = connectionInformation;
    }

    /**
     * Get the meta parameters from the destination.
     * 
     * @return the meta information
     * @throws Exception
     *             on failure
     */
    public MetaInfo call() throws Exception {
	
	try {
	    TransportPoolManager transportPoolManager = TransportService.getInstance().getTransportPoolManager();
	    // A null connector is treated the same as a missing meta.xml and yields a window size of
	    // 0.
	    TransportPoolConnector transportConnector = transportPoolManager.getTransporterConnector(connectionInformation
		    .getDestinationConfiguration());
	    if (transportConnector != null) {
		try {
		    log.trace("Starting retrieving destination metadata: {}", connectionInformation.getDestinationId());

		    // Returns null when the file does not exist, which is not an error here.
		    byte[] receivedFile = transportConnector.retrieveFileIfPresent(
			    "meta.xml", "");

		    if (receivedFile != null) {
		    	log.trace("Found destination metadata, parsing");
		    	// The file bytes are decoded as UTF-8 before parsing.
		    	return new MetaInfo(new String(receivedFile, "UTF-8"));
		    }

		} finally {
		    // Released even when parsing throws; a parsing error propagates to the caller instead
		    // of falling back to size 0.
		    transportPoolManager.releaseTransporterConnector(transportConnector);
		}
	    }
	    log.debug("No destination metadata available for: {}, assuming unlimited window size",
		    connectionInformation.getDestinationId());
	} catch (TransportException e) {
		log.error("Could not retrieve destination metadata: {}", e.getMessage());
	}
	return new MetaInfo(0);
    }
}
