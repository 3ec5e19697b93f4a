/*
 * Runs the transport step of a transaction and then hands over to phase one commit, whether
 * transport succeeded, failed or was skipped. execute submits a ParallelTransportWorker and blocks
 * on its result. A transaction that does not wait for commit but rolls back on failure then also
 * blocks on a one-count latch. update opens that latch when the deployer DTO, observed since
 * construction, reports its PrepareStep done or failed.
 */
package com.telmerex.transport.model.transaction.context;

import com.telmerex.distribution.NotificationMessage;
import com.telmerex.distribution.TransactionState;
import com.telmerex.distribution.deployer.DeployerTransactionDTO;
import com.telmerex.distribution.transport.ConnectionInformation;
import com.telmerex.distribution.transport.transaction.TransportItem;
import com.telmerex.transport.DestinationControllerFactory;
import com.telmerex.transport.TransactionControlType;
import com.telmerex.transport.TransportException;
import com.telmerex.transport.workers.ParallelTransportWorker;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transport Information for Destinations.
 *
 */
public class StepTransport extends Step implements Observer {

    private static final Logger LOG = LoggerFactory.getLogger(StepTransport.class);
    /**
     * One count, so the first countDown, from update or from the finally block, releases the
     * await. If the deployer finished PrepareStep before transport ended, the count is already
     * zero and await returns at once.
     */
    private CountDownLatch countDownLatch = new CountDownLatch(1);

    public StepTransport(TransactionProcessor processor) {
        super(processor);
        // Registered before execute runs, so a deployer notification that arrives while transport
        // is still busy already counts down the latch.
        this.processor.getTransaction().getDeployerTransactions().addObserver(this);
    }

    @Override
    void execute() throws JAXBException {
        try {
            TransportTransaction transaction = processor.getTransaction();
            // Transport runs when the control type is WAIT for a wait-for-commit transaction, or
            // always when the transaction does not wait for commit; otherwise the slots that
            // checkWindowSize reserved are given back and the finally block goes straight to
            // phase one commit.
            if ((transaction.isWaitForCommit() && processor.getTransactionControlType() == TransactionControlType.WAIT)
                    || !processor.getTransaction().isWaitForCommit()) {
                // get() blocks until the worker finishes; a failure thrown inside the worker
                // reaches this method as ExecutionException.
                Future<TransportItem> transportResult = workerService.submit(new ParallelTransportWorker(processor));
                if (this.taskCompleted(transportResult.get())) {
                    LOG.debug("Transport was succesfully completed for transaction:"
                            + processor.getTransaction().getTransactionId());
                    if (!transaction.isWaitForCommit() && transaction.isRollbackOnFailure()) {
                        LOG.info("Waiting for deployment to be ready for 1st phase commit for transaction: {}",
                                processor.getTransactionId());
                        // Blocks with no timeout; only update or an interrupt ends the wait here.
                        countDownLatch.await();
                        LOG.info("Deployment ready for 1st phase commit/rollback for transaction: {}",
                                processor.getTransactionId());
                    }
                }
            } else {
                for (ConnectionInformation connectionInformation : processor.getDestinations()) {
                    DestinationControllerFactory.getDestinationController(connectionInformation).finishTransaction(processor.getTransactionId());
                }
            }
        } catch (TransportException e) {
            // Thrown by finishTransaction in the skip branch; it is logged only, and the finally
            // block still runs phase one commit.
            LOG.error("Unable to give back the window slots of transaction: " + processor.getTransactionId(), e);
        } catch (InterruptedException e) {
            processException(e);
        } catch (ExecutionException e) {
            processException(e);
        } finally {
            // Unregistering first stops later deployer changes from reaching this step. The extra
            // countDown is a no-op when the count is already zero.
            processor.getTransaction().getDeployerTransactions().deleteObserver(this);
            countDownLatch.countDown();
            Step stepTransactionControl =
                    new StepPhaseOneCommit(processor);
            // Runs on every exit path, including after an interrupt or worker failure. Its
            // JAXBException propagates to the caller of execute.
            stepTransactionControl.execute();
        }
    }

    private void processException(Exception e) throws JAXBException {
        TransportItem transportItem = processor.getTransaction().getTransportItem();
        if (e != null) {
            transportItem.setNotificationMessage(new NotificationMessage(e.getMessage(), TransactionState.FAILED));
        }
        // The exception message is stored with a FAILED state before the item is flagged, so
        // observers of the item see the message when the flags change.
        transportItem.fail(false);
        transportItem.complete(true);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof DeployerTransactionDTO) {
            DeployerTransactionDTO deployerDTO = (DeployerTransactionDTO)o;
            // Counting down on failure as well as on PrepareStep completion keeps a failed
            // deployment from leaving execute waiting forever.
            if (deployerDTO.hasStepCompleted("PrepareStep") || deployerDTO.isFailed()) {
                countDownLatch.countDown();
            }
        }
    }

}
