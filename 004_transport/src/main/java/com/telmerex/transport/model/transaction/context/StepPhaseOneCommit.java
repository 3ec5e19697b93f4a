/*
 * Runs the first phase of transaction control after transport. It uses the rollback-on-failure
 * flag, the scheduled-deploy flag, the control type and transport failure to decide whether
 * control is sent at all. When control is sent, a phase-one TransactionControlWorker runs on
 * highPriorityPool while this thread blocks on it. The thread then waits on a one-count latch
 * until the observed DeployerTransactionDTO reports PreFinalizeStep completed or the transaction
 * failed. Only if neither a rollback nor a failure is seen does StepPhaseTwoCommit run, on this
 * same thread.
 */
package com.telmerex.transport.model.transaction.context;

import com.telmerex.distribution.NotificationMessage;
import com.telmerex.distribution.TransactionItem;
import com.telmerex.distribution.TransactionState;
import com.telmerex.distribution.WorkStepItem;
import com.telmerex.distribution.deployer.DeployerTransaction;
import com.telmerex.distribution.deployer.DeployerTransactionDTO;
import com.telmerex.distribution.transport.transaction.TransactionControlItem;
import com.telmerex.transport.TransactionControlType;
import com.telmerex.transport.workers.TransactionControlWorker;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StepPhaseOneCommit extends Step implements Observer {
    private static final Logger LOG = LoggerFactory.getLogger(StepPhaseOneCommit.class);

    /**
     * Single use: the first countDown opens it for good, and later calls have no effect.
     */
    private CountDownLatch countDownLatch;

    public StepPhaseOneCommit(final TransactionProcessor processor) {
        super(processor);
        countDownLatch = new CountDownLatch(1);
        // Registered before execute runs, so a PreFinalizeStep completion reported while phase one
        // is still sending still counts the latch down, even if nobody is waiting yet.
        processor.getTransaction().getDeployerTransactions().addObserver(this);
    }

    @Override
    void execute() throws JAXBException {
        TransportTransaction transaction = processor.getTransaction();
        TransactionControlType control = processor.getTransactionControlType();

        // The branches are tried in order: no control at all; a scheduled deploy whose WAIT
        // package failed; a scheduled deploy with WAIT; rollback on failure; and what remains, a
        // scheduled deploy with no rollback and a control other than WAIT.
        boolean scheduledDeploy = transaction.isWaitForCommit();

        /*
         * No rollback on failure and no scheduled deploy: no commit/rollback
         * commands are sent.
         */
        if (! transaction.isRollbackOnFailure() && (! scheduledDeploy)) {
            String message = "Transport has no transaction control, not sending commit/rollback commands for transaction: " + transaction.getTransactionId();
            LOG.info(message);
            // No latch wait follows on this path, so observing stops at once.
            processor.getTransaction().getDeployerTransactions().deleteObserver(this);
        }
        /*
         * Scheduled deploy where sending the initial WAIT package failed.
         */
        else if (scheduledDeploy && processor.isTransportItemFailed() && (control == TransactionControlType.WAIT)) {
            LOG.info("Scheduled deployment sending of intial WAIT package failed for: {}", transaction.getTransactionId());
            doTransactionControl(transaction);
        }
        /*
         * Scheduled deploy with a WAIT control: commit or rollback follows with the next instruction.
         */
        else if (scheduledDeploy && ((!scheduledDeploy) || (control == TransactionControlType.WAIT))) {
            // scheduledDeploy is true here, so the inner test comes down to control being WAIT.
            // The step ends and leaves commit or rollback to a later instruction.
            LOG.info("Scheduled deployment waiting for commit for transaction: {}", processor.getTransactionId());
            processor.getTransaction().getDeployerTransactions().deleteObserver(this);
        }
        /*
         * Just rollback
         */
        else if (transaction.isRollbackOnFailure())   {
            LOG.info("Handling transaction control (1st phase commit/rollback) for transaction: " + transaction.getTransactionId());
            doTransactionControl(transaction);
        }
        /*
         * Scheduled deploy without rollback on failure
         */
        else {
            LOG.info("No rollback on failure for scheduled deployment with transactionId: {}", transaction.getTransactionId());
            processor.getTransaction().getDeployerTransactions().deleteObserver(this);
            // Reached with rollback off, a scheduled deploy and a control other than WAIT, so
            // phase two runs at once without a phase-one exchange.
            final Step stepTransactionControl = new StepPhaseTwoCommit(processor);
            stepTransactionControl.execute();
        }

    }

    private void doTransactionControl(TransportTransaction transaction) throws JAXBException {
        Future<TransactionControlItem> transactionControl;
        try {
            transactionControl = highPriorityPool.submit(new TransactionControlWorker(processor, TransactionControlWorker.TransactionPhase.PHASE_ONE));

            // Blocks until the worker finishes. An exception thrown by the worker arrives as
            // ExecutionException and is handled like a failed item.
            TransactionControlItem transactionControlItem = transactionControl.get();

            if (taskCompleted(transactionControlItem)) {
                String message = "Transport was succesfully completed for transaction control: " + transaction.getTransactionId();
                LOG.info(message);
                if (!processor.getTransactionControl().isRolledBack()) {
                    LOG.info("Waiting for deployment to be ready for 2nd phase commit for transaction: {}", processor.getTransactionId());
                    // await has no timeout, so this thread stays blocked until update or
                    // processException counts the latch down.
                    countDownLatch.await();
                    processor.getTransaction().getDeployerTransactions().deleteObserver(this);
                    // Both flags are read again because either may have changed during the wait.
                    // If either is set, phase two is skipped.
                    if (!processor.getTransactionControl().isRolledBack() && processor.getTransaction().getDeployerTransactions().isTransactionFailed() == false) {
                        LOG.info("Deployment ready for 2nd phase commit for transaction: {}", processor.getTransactionId());
                        final Step stepTransactionControl = new StepPhaseTwoCommit(processor);
                        stepTransactionControl.execute();
                    }
                } else {
                    countDownLatch.countDown();
                    processor.getTransaction().getDeployerTransactions().deleteObserver(this);
                }
            } else {
                String message = "Transaction failed for transaction: " + transaction.getTransactionId();
                LOG.info(message);
                processException(message);
            }
        } catch (InterruptedException e) {
            String message = "Unable to execute sending transaction control for 1st phase";
            LOG.error(message, e);
            processException(message + ", " + e.getMessage());
        } catch (ExecutionException e) {
            String message = "Unable to execute sending transaction control for 1st phase";
            LOG.error(message, e);
            processException(message + ", " + e.getMessage());
        }
    }

    private void processException(String exceptionMessage) throws JAXBException {
        DeployerTransactionDTO deployerDTO = processor.getTransaction().getDeployerTransactions();
        processor.getTransaction().getDeployerTransactions().deleteObserver(this);
        countDownLatch.countDown();
        // For each remote endpoint that has a PreFinalizeStep, that step gets a FAILED
        // notification with the message and is marked failed and completed. Endpoints without the
        // step are left unchanged.
        for (DeployerTransaction deployerTransaction : deployerDTO.getRemoteEndpoints()) {
            WorkStepItem stepItem = deployerTransaction.getStepById("PreFinalizeStep");
            if (stepItem != null) {
                stepItem.setNotificationMessage(new NotificationMessage(exceptionMessage, TransactionState.FAILED));
                stepItem.fail(false);
                stepItem.complete(true);
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof DeployerTransactionDTO) {
            DeployerTransactionDTO deployerDTO = (DeployerTransactionDTO) o;
            // Either outcome releases the wait in doTransactionControl, which then decides from
            // the rolled-back and failed flags whether to commit.
            if (deployerDTO.hasStepCompleted("PreFinalizeStep") || deployerDTO.isFailed()) {
                countDownLatch.countDown();
            }

        }

    }

}
