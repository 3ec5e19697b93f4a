package com.telmerex.transport;

import com.telmerex.distribution.TransactionState;
import com.telmerex.distribution.transport.ConnectionInformation;
import com.telmerex.distribution.transport.TransportNotification;
import com.telmerex.transport.model.transaction.context.TransactionProcessor;
import com.telmerex.transport.model.transaction.summary.TransportSummaryUtils;
import com.telmerex.util.FileUtils;
import com.telmerex.util.URIUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transaction manager contains util functions for transporting transactions
 */
public class TransactionManager {

    /** private constructor */
    private TransactionManager() {

    }

    private static final Logger LOG = LoggerFactory.getLogger(TransactionManager.class);

    /**
     * Transports a transaction using the provided transaction processor
     * @param transactionProcessor a TransactionProcessor
     * @return the transport notification of the transaction
     */
    public static TransportNotification transport(final TransactionProcessor transactionProcessor) {

        // Stays empty only on the success path, which returns early; every path that reaches the
        // failure summary below has overwritten it.
        String errorMessage = "";
        try {
            if (transactionProcessor.isTransactionValid()) {
                try {
                    // The transport result is returned even though notifications are scheduled
                    // afterwards; a scheduling failure is logged and does not replace it.
                    return transactionProcessor.transport();
                } finally {
                    // Runs whether transport returned or threw, so destination controllers are
                    // told about every valid transaction, including one whose transport failed.
                    try {
                        scheduleNotification(transactionProcessor);
                    } catch (TransportException e) {
                        LOG.error("Unable to schedule notification for transaction: " + transactionProcessor.getTransactionId(), e);
                    }
                }
            } else {
                errorMessage = "Transaction object is null.";
            }
        } catch (JAXBException e) {
            errorMessage = "Error while generating transaction summary.";
            LOG.error(errorMessage, e);
            errorMessage += e.getLocalizedMessage();
        }
        // Only failure paths reach this point. It removes the transaction's work files before the
        // fatal summary is built, so a failed transaction leaves no package behind.
        cleanup(transactionProcessor.getTransactionId());
        String transactionId = transactionProcessor.getTransactionId();
        String message = String.format("Transport failed for transaction: %s. %s", transactionId, errorMessage);
        return new TransportNotification(TransportSummaryUtils.createFatalErrorTransactionSummary(message, transactionId), TransactionState.FAILED, transactionId);
    }

    /**
     * Cleanup the folder
     * @param transactionId identifier of the transaction to cleanup
     */
    public static void cleanup(final String transactionId) {
        final File workFolder = TransportService.getInstance().getWorkFolder().getFolder();
        final String fileTransactionId = URIUtils.createFileSafeName(transactionId);
        File[] transactionFiles = workFolder.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Matching is by the safe id followed by a dot, so the id of another transaction
                // that merely starts with it does not match. Files containing ".state.xml" are kept
                // so the transaction's state survives cleanup.
                return name.contains(fileTransactionId + ".") && !name.contains(".state.xml");
            }
        });
        // File.listFiles returns null when the work folder is missing or unreadable, and this loop
        // does not guard against that.
        for (File transactionFile : transactionFiles) {
            if (transactionFile.isDirectory()) {
                try {
                    FileUtils.removeFolder(transactionFile, false);
                } catch (IOException e) {
                    LOG.error("Could not cleanup folder for transaction id: " + transactionId, e);
                }
            } else { // Assume a file
                // The boolean result of delete is ignored, so a file that cannot be removed is
                // left without any log entry.
                transactionFile.delete();
            }
        }
    }

    /**
     * Schedule a notification to the destination controllers
     * @param transactionProcessor the transaction processor to use
     */
    private static void scheduleNotification(final TransactionProcessor transactionProcessor) throws TransportException {
        // One controller is looked up per destination. An exception from any controller stops the
        // loop, so later destinations get no notification.
        for (ConnectionInformation connectionInformation : transactionProcessor.getDestinations()) {
            DestinationController controller = DestinationControllerFactory.getDestinationController(connectionInformation);
            controller.scheduleNotification(transactionProcessor.getTransaction());
        }
    }

    /**
     * Check if the window size of the destinations specified in the transport instructions have been reached
     * @param transactionProcessor the transaction processor to use
     * @return true if all destinations are available for transport
     * @throws TransportException on any transport exception error
     */
    public static boolean checkWindowSize(final TransactionProcessor transactionProcessor) throws TransportException {
        // An invalid transaction reserves nothing and is reported as unavailable.
        if (transactionProcessor.isTransactionValid()) {
            boolean destinationsAvailable = true;
            List<DestinationController> reserved = new ArrayList<DestinationController>();
            // The loop visits every destination even after one refuses, so slots are reserved on
            // the free destinations and every refusing destination is marked throttled, while a
            // destination with room is no longer throttled. The slots already reserved are given
            // back when the result is false.
            for (ConnectionInformation connectionInformation : transactionProcessor.getDestinations()) {
                DestinationController destinationController = DestinationControllerFactory.getDestinationController(connectionInformation);
                if (!destinationController.reserveSlot(transactionProcessor.getTransactionId())) {
                    LOG.debug("Destination is not available for transport, aborting transport: " + connectionInformation.getDestinationId());
                    destinationsAvailable = false;
                    connectionInformation.setThrottled(true);
                } else {
                    LOG.debug("Destination is available for transport: " + connectionInformation.getDestinationId());
                    connectionInformation.setThrottled(false);
                    reserved.add(destinationController);
                }
            }
            if (destinationsAvailable) {
                LOG.debug("All destinations are available for transport of transaction: " + transactionProcessor.getTransactionId());
            } else {
                for (DestinationController destinationController : reserved) {
                    destinationController.finishTransaction(transactionProcessor.getTransactionId());
                }
            }
            return destinationsAvailable;
        }
        return false;
    }

}
