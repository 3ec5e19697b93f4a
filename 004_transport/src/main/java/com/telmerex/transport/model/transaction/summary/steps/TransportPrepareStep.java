/*
 * Reads the first ZipItem in a work-step list into the preparation step's times, message and
 * state. On a clean completion it marks the transporting step ready and runs it over the same
 * list.
 */
package com.telmerex.transport.model.transaction.summary.steps;

import com.telmerex.distribution.WorkStepItem;
import com.telmerex.distribution.transport.transaction.ZipItem;
import com.telmerex.transport.model.transaction.summary.EndPoint;
import com.telmerex.transport.transaction.summary.states.FailedState;
import com.telmerex.transport.transaction.summary.states.ReadyForTransportState;
import com.telmerex.transport.transaction.summary.states.SuccessState;

import java.util.List;

public class TransportPrepareStep extends BaseStep {

	public TransportPrepareStep(final EndPoint context) {
		super(context);
		this.nextStep = context.getStep(EnumStep.TRANSPORT_TRANSPORTING_STEP);
		this.type = EnumStep.TRANSPORT_PREPARE_STEP.getStepName();
	}

	@Override
	public void process(final String processorId, final List<WorkStepItem> workStepItems,
			boolean isRollbackOnFailure, boolean isScheduledDeploy) {
		this.processorId = processorId;
		// With no ZipItem in the list, only processorId changes.
		for (WorkStepItem workStepItem : workStepItems) {
			if (!(workStepItem instanceof ZipItem)) {
				continue;
			}
			ZipItem zipItem = (ZipItem) workStepItem;
			this.startTime = zipItem.getStartTime();
			this.endTime = zipItem.getEndTime();
			if (zipItem.getNotificationMessage() != null) {
				this.message = zipItem.getNotificationMessage().getMessage();
			}
			// Unlike the later steps, every branch here ends the scan, so only the first ZipItem
			// ever counts.
			if (zipItem.isCompleted() && !zipItem.isFailed()) {
				this.currentState = new SuccessState();
				this.nextStep.setCurrentState(new ReadyForTransportState());
				this.nextStep.process(processorId, workStepItems, isRollbackOnFailure, isScheduledDeploy);
			} else if (!zipItem.isFailed()) {
				this.currentState = new ReadyForTransportState();
			} else {
				this.currentState = new FailedState();
			}
			break;
		}
	}
}
