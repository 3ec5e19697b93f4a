/*
 * Derives the preparation step's times, message and state from UnzipStep items. On a clean
 * completion it picks the following step by the deploy flags: deployment processing, or
 * transaction control when rollback-on-failure or scheduled deploy is set. It then marks that step
 * waiting for deployment and runs it over the same item list.
 */
package com.telmerex.transport.model.transaction.summary.steps;

import com.telmerex.distribution.WorkStepItem;
import com.telmerex.distribution.deployer.UnzipStep;
import com.telmerex.transport.model.transaction.summary.EndPoint;
import com.telmerex.transport.transaction.summary.states.DeployerPrepareState;
import com.telmerex.transport.transaction.summary.states.FailedState;
import com.telmerex.transport.transaction.summary.states.SuccessState;
import com.telmerex.transport.transaction.summary.states.WaitingForDeploymentState;

import java.util.List;

public class DeployerPrepareStep extends BaseStep {

	public DeployerPrepareStep(final EndPoint context) {
		super(context);
		this.nextStep = context.getStep(EnumStep.DEPLOYER_PROCESS_STEP);
		this.type = EnumStep.DEPLOYER_PREPARE_STEP.getStepName();
	}

	@Override
	public void process(final String processorId, final List<WorkStepItem> workStepItems,
			boolean isRollbackOnFailure, boolean isScheduledDeploy) {
		this.processorId = processorId;
		for (WorkStepItem workStepItem : workStepItems) {
			if (!(workStepItem instanceof UnzipStep)) {
				continue;
			}
			UnzipStep prepareStep = (UnzipStep) workStepItem;
			this.startTime = prepareStep.getStartTime();
			this.endTime = prepareStep.getEndTime();
			if (prepareStep.getNotificationMessage() != null) {
				this.message = prepareStep.getNotificationMessage().getMessage();
			}
			if (prepareStep.isCompleted() && !prepareStep.isFailed()) {
				this.currentState = new SuccessState();
				// This assigns the field rather than a local, so the transaction control step
				// stays the target for later calls on this object too.
				if (isRollbackOnFailure || isScheduledDeploy) {
					this.nextStep = this.context.getStep(EnumStep.TRANSPORT_TRANSACTION_CONTROL_STEP);
				}
				this.nextStep.setCurrentState(new WaitingForDeploymentState());
				this.nextStep.process(processorId, workStepItems, isRollbackOnFailure, isScheduledDeploy);
			} else if (!prepareStep.isCompleted() && prepareStep.isStarted() && !prepareStep.isFailed()) {
				this.currentState = new DeployerPrepareState();
			} else if (!prepareStep.isFailed()) {
				this.currentState = this.getCurrentState();
			} else {
				// a failed step does not stop the scan; later items may still apply
				this.currentState = new FailedState();
				// Items that completed but failed also come here, since the first branch needs
				// isFailed to be false.
				continue;
			}
			break;
		}
	}
}
