/*
 * Sends the second phase of transaction control, commit or rollback, by running a PHASE_TWO
 * TransactionControlWorker on the shared highPriorityPool and blocking until it returns. It uses
 * no latch or observer. When StepPhaseOneCommit starts it, it runs on that step's thread. A failed
 * item or a worker error is written as a FAILED notification on each remote endpoint's
 * PreFinalizeStep.
 */
package com.telmerex.transport.model.transaction.context;

import com.telmerex.distribution.NotificationMessage;
import com.telmerex.distribution.TransactionItem;
import com.telmerex.distribution.TransactionState;
import com.telmerex.distribution.WorkStepItem;
import com.telmerex.distribution.deployer.DeployerTransaction;
import com.telmerex.distribution.deployer.DeployerTransactionDTO;
import com.telmerex.distribution.transport.transaction.TransactionControlItem;
import com.telmerex.transport.workers.TransactionControlWorker;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StepPhaseTwoCommit extends Step {
    private static final Logger LOG = LoggerFactory.getLogger(StepPhaseTwoCommit.class);

    public StepPhaseTwoCommit(final TransactionProcessor processor) {
        super(processor);
    }

    @Override
    void execute() throws JAXBException {
        TransportTransaction transaction = processor.getTransaction();
        LOG.info("Handling transaction commit/rollback for transaction: " + transaction.getTransactionId());

        Future<TransactionControlItem> transactionControl;
        try {
            transactionControl = highPriorityPool.submit(new TransactionControlWorker(processor, TransactionControlWorker.TransactionPhase.PHASE_TWO));

            // Blocks until the worker ends. An exception thrown inside the worker comes back as
            // ExecutionException.
            TransactionControlItem transactionControlItem = transactionControl.get();

            // Success is only logged, and nothing is returned to the caller.
            if (taskCompleted(transactionControlItem)) {
                String message = "Transport Commit/Rollback was succesfully completed for transaction: " + transaction.getTransactionId();
                LOG.info(message);
            } else {
                String message = "Transaction failed for transaction: " + transaction.getTransactionId();
                LOG.info(message);
                processException(message);
            }
        } catch (InterruptedException e) {
            String message = "Unable to execute sending transaction control for 2nd phase";
            LOG.error(message, e);
            // The exception text is appended to the message, so the endpoint notification shows
            // the cause.
            processException(message + ", " + e.getMessage());
        } catch (ExecutionException e) {
            String message = "Unable to execute sending transaction control for 2nd phase";
            LOG.error(message, e);
            processException(message + ", " + e.getMessage());
        }
    }

    private void processException(String exceptionMessage) throws JAXBException {
        DeployerTransactionDTO deployerDTO = processor.getTransaction().getDeployerTransactions();
        for (DeployerTransaction deployerTransaction : deployerDTO.getRemoteEndpoints()) {
            WorkStepItem stepItem = deployerTransaction.getStepById("PreFinalizeStep");
            // Endpoints whose deployer transaction has no PreFinalizeStep are left unchanged.
            if (stepItem != null) {
                stepItem.setNotificationMessage(new NotificationMessage(exceptionMessage, TransactionState.FAILED));
                stepItem.fail(false);
                stepItem.complete(true);
            }
        }
    }

}
