/*
 * Reports the transporting phase for one endpoint, using the send entry of each TransportItem
 * whose destination id matches the endpoint's. From that entry it sets the message and state. A
 * clean completion marks the deployment preparation step waiting for deployment and runs it over
 * the same item list. Times are copied from every TransportItem seen, even one later skipped for
 * lacking a matching entry.
 */
package com.telmerex.transport.model.transaction.summary.steps;

import com.telmerex.distribution.WorkStepItem;
import com.telmerex.distribution.transport.transaction.TransportDestinationItem;
import com.telmerex.distribution.transport.transaction.TransportItem;
import com.telmerex.transport.model.transaction.summary.EndPoint;
import com.telmerex.transport.transaction.summary.states.FailedState;
import com.telmerex.transport.transaction.summary.states.SuccessState;
import com.telmerex.transport.transaction.summary.states.TransportingState;
import com.telmerex.transport.transaction.summary.states.WaitingForDeploymentState;

import java.util.List;

public class TransportTransportingStep extends BaseStep {

	public TransportTransportingStep(final EndPoint context) {
		super(context);
		this.nextStep = context.getStep(EnumStep.DEPLOYER_PREPARE_STEP);
		this.type = EnumStep.TRANSPORT_TRANSPORTING_STEP.getStepName();
	}

	@Override
	public void process(final String processorId, final List<WorkStepItem> workStepItems,
			boolean isRollbackOnFailure, boolean isScheduledDeploy) {
		this.processorId = processorId;
		for (WorkStepItem workStepItem : workStepItems) {
			if (workStepItem instanceof TransportItem) {
				TransportItem transportItem = (TransportItem) workStepItem;
				this.startTime = transportItem.getStartTime();
				this.endTime = transportItem.getEndTime();
				// Only this endpoint's destination counts; the result is null when none match, and
				// the item is then skipped.
				TransportDestinationItem destinationItem = this.getDestinationItem(transportItem.getSendItems());
				if (destinationItem == null) {
					continue;
				}
				// The entry's own message is used only for a completed, failed send; otherwise a
				// completed send takes the transport item's message, and an unfinished one keeps
				// the old message.
				if (destinationItem.getNotificationMessage() != null && destinationItem.isCompleted()
						&& destinationItem.isFailed()) {
					this.message = destinationItem.getNotificationMessage().getMessage();
				} else if (transportItem.getNotificationMessage() != null && destinationItem.isCompleted()) {
					this.message = transportItem.getNotificationMessage().getMessage();
				}
				if (destinationItem.isCompleted() && !destinationItem.isFailed()) {
					this.currentState = new SuccessState();
					this.nextStep.setCurrentState(new WaitingForDeploymentState());
					this.nextStep.process(processorId, workStepItems, isRollbackOnFailure, isScheduledDeploy);
				} else if (!destinationItem.isCompleted() && destinationItem.isStarted() && !destinationItem.isFailed()) {
					this.currentState = new TransportingState();
				} else if (destinationItem.isFailed()) {
					this.currentState = new FailedState();
				} else {
					// Neither started nor failed: the state is kept and scanning moves on to the
					// next item.
					continue;
				}
				break;
			}
		}
	}

	/**
	 * The last matching entry wins because the loop never breaks. Null comes back for an empty
	 * list or no match, and a null destination id would throw.
	 */
	private TransportDestinationItem getDestinationItem(final List<TransportDestinationItem> destinations) {
		TransportDestinationItem destinationItem = null;
		for (TransportDestinationItem destination : destinations) {
			if (destination.getDestinationId().equals(this.context.getDestinationId())) {
				destinationItem = destination;
			}
		}
		return destinationItem;
	}
}
