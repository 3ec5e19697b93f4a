/*
 * Reports transaction control for one endpoint. From each TransactionControlItem it takes the
 * destination entry whose id matches the endpoint's, and derives this step's message and state
 * from that entry. A clean completion hands on to the deployment processing step, marked as
 * processing, over the same item list. Items with no matching destination are skipped, but the
 * times read before the lookup stay set.
 */
package com.telmerex.transport.model.transaction.summary.steps;

import com.telmerex.distribution.WorkStepItem;
import com.telmerex.distribution.transport.transaction.TransactionControlItem;
import com.telmerex.distribution.transport.transaction.TransactionDestinationItem;
import com.telmerex.transport.model.transaction.summary.EndPoint;
import com.telmerex.transport.transaction.summary.states.DeployerProcessState;
import com.telmerex.transport.transaction.summary.states.FailedState;
import com.telmerex.transport.transaction.summary.states.SuccessState;
import com.telmerex.transport.transaction.summary.states.WaitingForDeploymentState;

import java.util.List;

public class TransportTransactionControlStep extends BaseStep {

	public TransportTransactionControlStep(final EndPoint context) {
		super(context);
		this.nextStep = context.getStep(EnumStep.DEPLOYER_PROCESS_STEP);
		this.type = EnumStep.TRANSPORT_TRANSACTION_CONTROL_STEP.getStepName();
	}

	@Override
	public void process(final String processorId, final List<WorkStepItem> workStepItems,
			boolean isRollbackOnFailure, boolean isScheduledDeploy) {
		this.processorId = processorId;
		for (WorkStepItem workStepItem : workStepItems) {
			if (!(workStepItem instanceof TransactionControlItem)) {
				continue;
			}
			TransactionControlItem transactionControlItem = (TransactionControlItem) workStepItem;
			this.startTime = transactionControlItem.getStartTime();
			this.endTime = transactionControlItem.getEndTime();
			// The result is null when no destination matches the endpoint; the item is then skipped.
			TransactionDestinationItem destinationItem = this.getDestinationItem(
					transactionControlItem.getTransactionDestinations());
			if (destinationItem == null) {
				continue;
			}
			// A failure message from the destination wins over the control item's own message, and
			// neither is read until the destination has completed.
			if (destinationItem.getNotificationMessage() != null && destinationItem.isCompleted()
					&& destinationItem.isFailed()) {
				this.message = destinationItem.getNotificationMessage().getMessage();
			} else if (transactionControlItem.getNotificationMessage() != null && destinationItem.isCompleted()) {
				this.message = transactionControlItem.getNotificationMessage().getMessage();
			}
			if (destinationItem.isCompleted() && !destinationItem.isFailed()) {
				this.currentState = new SuccessState();
				this.nextStep.setCurrentState(new DeployerProcessState());
				this.nextStep.process(processorId, workStepItems, isRollbackOnFailure, isScheduledDeploy);
			} else if (!destinationItem.isCompleted() && destinationItem.isStarted() && !destinationItem.isFailed()) {
				this.currentState = new WaitingForDeploymentState();
			} else if (destinationItem.isFailed()) {
				this.currentState = new FailedState();
			} else {
				// A destination neither started nor failed leaves the state alone, and the next
				// control item is checked.
				continue;
			}
			break;
		}
	}

	/**
	 * Scans every destination without stopping, so with duplicate ids the last match is returned.
	 * An empty list gives null, and each destination id must be non-null because equals is called
	 * on it.
	 */
	private TransactionDestinationItem getDestinationItem(final List<TransactionDestinationItem> destinations) {
		TransactionDestinationItem destinationItem = null;
		for (TransactionDestinationItem destination : destinations) {
			if (destination.getDestinationId().equals(this.context.getDestinationId())) {
				destinationItem = destination;
			}
		}
		return destinationItem;
	}
}
