/*
 * Zips a transaction and, if that succeeds, hands transport off to another thread. execute submits
 * a ZipWorker to workerService, blocks on the result, and builds a TransportNotification with
 * SUCCESS or FAILED from the marshalled transaction summary. On success, a StepTransport task runs
 * on transportPool and execute returns without waiting for it; on failure the transaction is
 * cleaned up at once. getNotification therefore reports the zip outcome, not the transport
 * outcome.
 */
package com.telmerex.transport.model.transaction.context;

import com.telmerex.distribution.NotificationMessage;
import com.telmerex.distribution.TransactionItem;
import com.telmerex.distribution.TransactionState;
import com.telmerex.distribution.transport.TransportNotification;
import com.telmerex.distribution.transport.transaction.ZipItem;
import com.telmerex.transport.TransactionManager;
import com.telmerex.transport.model.transaction.summary.TransportSummaryUtils;
import com.telmerex.transport.workers.ZipWorker;
import com.telmerex.util.JAXBUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StepPrepare extends Step {
    private static final Logger LOG = LoggerFactory.getLogger(StepPrepare.class);

    String status;
    private TransportNotification transportNotification;

    public StepPrepare(TransactionProcessor processor) {
        super(processor);
    }

    public String getStatus() {
        return status;
    }

    /**
     * Null until execute has built a notification.
     */
    public TransportNotification getNotification() {
        return transportNotification;
    }


    @Override
    void execute() throws JAXBException {
        try {
            Future<ZipItem> zipResult = workerService.submit(new ZipWorker(processor.getTransaction()));
            ZipItem zipItem = zipResult.get();

            // True only for a zip item that completed without failure. An item that failed or has
            // not completed takes the else branch.
            if (taskCompleted(zipItem)) {

                LOG.debug("Zipping has been completed successfully for transaction: " + processor.getTransaction().getTransactionId());
                transportNotification = new TransportNotification(JAXBUtil.marshalToString(TransportSummaryUtils.retrieveSummary(processor.getTransaction())), TransactionState.SUCCESS, processor.getTransaction().getTransactionId());

                // Do this in a separate  thread
                Runnable forkedTransport = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs on a transportPool thread, after execute has already returned
                            // with the SUCCESS notification.
                            Step stepTransport = new StepTransport(processor);
                            stepTransport.execute();
                        } catch (JAXBException e) {
                            LOG.error("Persistence error occurred ", e);
                        } catch (Throwable e) {
                            // The Future from submit is not kept, so any error in the chain would
                            // be lost unless it is caught and logged here.
                            LOG.error("Unknown error occurred during transport chain", e);
                        } finally {
                            LOG.info("Finalizing/cleaning transaction: {}", processor.getTransactionId());
                            // In finally, so on this path cleanup runs whether transport succeeds,
                            // fails or throws. The paths that never start transport call cleanup
                            // themselves.
                            TransactionManager.cleanup(processor.getTransactionId());
                        }
                    }
                };
                // Submits the forkedTransport runnable to the transportPool
                transportPool.submit(forkedTransport);
            } else {
                // A zip that completed with failure gets a FAILED notification; no transport is
                // started, so cleanup happens here.
                transportNotification = new TransportNotification(JAXBUtil.marshalToString(TransportSummaryUtils.retrieveSummary(processor.getTransaction())), TransactionState.FAILED, processor.getTransaction().getTransactionId());
                TransactionManager.cleanup(processor.getTransactionId());
            }
        } catch (ExecutionException e) {
            // The zip item is marked failed and the FAILED notification is built before cleanup
            // runs.
            processException(e);
            TransactionManager.cleanup(processor.getTransactionId());
        } catch (InterruptedException e) {
            processException(e);
            TransactionManager.cleanup(processor.getTransactionId());
        }

    }

    private void processException(Exception e) throws JAXBException {
        ZipItem zipItem = processor.getTransaction().getZipItem();
        // The exception message becomes the zip item's FAILED notification before the item is
        // marked failed and completed.
        zipItem.setNotificationMessage(new NotificationMessage(e.getMessage(), TransactionState.FAILED));
        zipItem.fail(false);
        zipItem.complete(true);
        transportNotification = new TransportNotification(JAXBUtil.marshalToString(TransportSummaryUtils.retrieveSummary(processor.getTransaction())), TransactionState.FAILED, processor.getTransaction().getTransactionId());
    }
}
