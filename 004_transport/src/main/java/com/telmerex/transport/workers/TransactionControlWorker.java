/*
 * Sends a transaction control package (prepare, commit or rollback) to every transaction
 * destination and records the outcome. The phase is fixed in the constructor. call chooses the
 * package from the phase and isCommittable, and marks each destination's commit or rollback
 * action. It then schedules and waits through the base class, updates the actions again with the
 * result, and finishes the transaction at each destination. If the processor has no control item,
 * nothing is sent and null is returned.
 */
package com.telmerex.transport.workers;

import com.telmerex.distribution.transport.transaction.TransactionControlActionItem;
import com.telmerex.distribution.transport.transaction.TransactionControlItem;
import com.telmerex.distribution.transport.transaction.TransactionDestinationItem;
import com.telmerex.transport.TransactionControlType;
import com.telmerex.transport.model.transaction.context.TransactionProcessor;
import com.telmerex.transport.model.transaction.context.TransportTransaction;

import java.io.File;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Worker to allow the simultaneous sending of transaction control packages to 1 or more destinations.
 * 
 */
public class TransactionControlWorker extends ParallelDestinationWorker
		implements Callable<TransactionControlItem> {
	private static final Logger LOG = LoggerFactory
			.getLogger(TransactionControlWorker.class);
	private String transactionId;
	/**
	 * PHASE_ONE chooses between the prepare and rollback packages; PHASE_TWO chooses between the
	 * commit and rollback packages.
	 */
	private TransactionPhase currentPhase;

	public TransactionControlWorker(TransactionProcessor transactionProcessor, TransactionPhase transactionPhase) {
		super(transactionProcessor);
		this.transactionId = transactionProcessor.getTransactionId();
		this.currentPhase = transactionPhase;
	}

	public enum TransactionPhase {
		PHASE_ONE, PHASE_TWO
	}

	@Override
	public TransactionControlItem call() throws Exception {
		TransactionControlItem transactionControlItem = this.transactionProcessor.getTransactionControl();
		if (transactionControlItem != null) {
			transactionControlItem.start(true);
			File transportPackage;
			if (currentPhase == TransactionPhase.PHASE_TWO) {
				// Phase two sends the commit package when the transaction is committable.
				// Otherwise it sends the rollback package and flags the control item as rolled
				// back.
				if (isCommittable()) {
					LOG.debug("Deployer for "+transactionProcessor.getTransactionId()+" was succesfully completed, scheduling commit");
					transportPackage = new File(transactionProcessor.getTransportPackageCommit());
				} else {
					LOG.debug("Deployer for "+transactionProcessor.getTransactionId()+" has failed on some destinations, scheduling rollback");
					transportPackage = new File(transactionProcessor.getTransportPackageRollback());
					transactionControlItem.setRolledBack(true);
				}
			} else {
				// When the transaction is committable, phase one sends the prepare package, not
				// the commit package.
				if (isCommittable()) {
					LOG.debug("Prepare for "+transactionProcessor.getTransactionId()+" was succesfully completed, scheduling commit");
					transportPackage = new File(transactionProcessor.getTransportPackagePrepare());
				} else {
					LOG.debug("Prepare for "+transactionProcessor.getTransactionId()+" has failed on some destinations, scheduling rollback");
					transportPackage = new File(transactionProcessor.getTransportPackageRollback());
					transactionControlItem.setRolledBack(true);
				}
			}
			// Before sending, every action is marked started and completed with no failure. The
			// second call after the wait repeats this and adds the failure flag if any destination
			// failed.
			setTransactionStatus(false, transactionControlItem);
			// Passes true, so control packages count against the destination window.
			scheduleTransport(transactionControlItem.getTransactionDestinations(), transportPackage, true);
			boolean failed = blockAndGetResult(this.transactionId);
			setTransactionStatus(failed, transactionControlItem); // Set to completed or failed depending on result
			if (failed) {
				transactionControlItem.fail(true);
			}
			finishTransaction(this.transactionId, transactionControlItem.getTransactionDestinations());
			transactionControlItem.complete(true);
		}
		return transactionControlItem;
	}

	/**
	 * Determines whether the transaction can be committed, based on the outcome of the relevant Deployer step.
	 * 
	 * @return commitable outcome.
	 */
	private boolean isCommittable() {
		// In phase one the transaction is committable only when the main transport item did not
		// fail and PrepareStep has completed without failing.
		if (currentPhase == TransactionPhase.PHASE_ONE) {
			TransportTransaction transportTransaction = this.transactionProcessor.getTransaction();
			if (!this.transactionProcessor.isTransportItemFailed()) {
				if (transportTransaction.getDeployerTransactions().hasStepCompleted("PrepareStep") && !transportTransaction.getDeployerTransactions().hasFailed("PrepareStep")) {
					return true;
				}
			}
			return false;
		} else {
			// Transaction is commitable if:
			// - either: !WaitForCommit or RollbackOnFailure (outcome of PreFinalizeStep determines pending/rollback)
			// - or: WaitForCommit && !RollbackOnFailure (outcome of PrepareStep determines pending/fail)
			// and a Rollback (or Abort) was not requested.
			if (this.transactionProcessor.getTransactionControlType() == TransactionControlType.ROLLBACK) {
				// A requested ROLLBACK control type makes the transaction non-committable,
				// whatever the deployer reported.
				return false;
			}
			TransportTransaction transportTransaction = this.transactionProcessor.getTransaction();
			// Example: with WaitForCommit true and RollbackOnFailure false, the else branch runs
			// and checks PrepareStep. Every other combination checks PreFinalizeStep.
			if (!transportTransaction.isWaitForCommit() || transportTransaction.isRollbackOnFailure()) {
				if (transportTransaction.getDeployerTransactions().hasStepCompleted("PreFinalizeStep") && !transportTransaction.getDeployerTransactions().hasFailed("PreFinalizeStep")) {
					return true;
				}
			} else {
				if (transportTransaction.getDeployerTransactions().hasStepCompleted("PrepareStep") && !transportTransaction.getDeployerTransactions().hasFailed("PrepareStep")) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Set the correct status on the control actions of all destinations.
	 * 
	 * @param failed indicator whether at least one of the destinations failed.
	 * @param transactionControlItem the item to set the status on.
	 */
	private void setTransactionStatus(boolean failed, TransactionControlItem transactionControlItem) {
		// isCommittable is evaluated again for each destination, so the action chosen follows the
		// same rule that picked the package in call.
		for (TransactionDestinationItem destinationItem : transactionControlItem.getTransactionDestinations()) {
			TransactionControlActionItem controlActionItem;
			if (isCommittable()) {
				controlActionItem = destinationItem.getCommitAction();
			} else {
				controlActionItem = destinationItem.getRollbackAction();
			}
			controlActionItem.start(false);
			if (failed) {
				controlActionItem.fail(false);
			}
			controlActionItem.complete(true);
		}
	}
}
