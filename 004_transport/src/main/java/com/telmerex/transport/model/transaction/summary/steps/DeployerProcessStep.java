/*
 * Turns ProcessingStep items into the deploying step's times, message and state. On a clean
 * completion it forwards to a commit phase chosen by the rollback flag. With rollback-on-failure
 * the pre-commit step is run, and it may in turn run the commit step; otherwise the commit step
 * bound at construction is run directly.
 */
package com.telmerex.transport.model.transaction.summary.steps;

import com.telmerex.distribution.WorkStepItem;
import com.telmerex.distribution.deployer.ProcessingStep;
import com.telmerex.transport.model.transaction.summary.EndPoint;
import com.telmerex.transport.transaction.summary.states.DeployerCommitingState;
import com.telmerex.transport.transaction.summary.states.DeployerPreCommitingState;
import com.telmerex.transport.transaction.summary.states.DeployerProcessState;
import com.telmerex.transport.transaction.summary.states.FailedState;
import com.telmerex.transport.transaction.summary.states.SuccessState;

import java.util.List;

public class DeployerProcessStep extends BaseStep {

	public DeployerProcessStep(final EndPoint context) {
		super(context);
		this.nextStep = context.getStep(EnumStep.DEPLOYER_COMMIT_STEP);
		this.type = EnumStep.DEPLOYER_PROCESS_STEP.getStepName();
	}

	@Override
	public void process(final String processorId, final List<WorkStepItem> workStepItems,
			boolean isRollbackOnFailure, boolean isScheduledDeploy) {
		this.processorId = processorId;
		// Items of other types are skipped; the times and message come from each ProcessingStep
		// examined, with the last one winning.
		for (WorkStepItem workStepItem : workStepItems) {
			if (!(workStepItem instanceof ProcessingStep)) {
				continue;
			}
			ProcessingStep processingStep = (ProcessingStep) workStepItem;
			this.startTime = processingStep.getStartTime();
			this.endTime = processingStep.getEndTime();
			if (processingStep.getNotificationMessage() != null) {
				this.message = processingStep.getNotificationMessage().getMessage();
			}
			if (processingStep.isCompleted() && !processingStep.isFailed()) {
				this.currentState = new SuccessState();
				if (isRollbackOnFailure) {
					this.nextStep = this.context.getStep(EnumStep.DEPLOYER_PRE_COMMIT_STEP);
					// Each branch sets the next step's provisional state before running it, so
					// that state survives when the step finds no item of its own kind.
					this.nextStep.setCurrentState(new DeployerPreCommitingState());
					this.nextStep.process(processorId, workStepItems, isRollbackOnFailure, isScheduledDeploy);
				} else {
					this.nextStep.setCurrentState(new DeployerCommitingState());
					this.nextStep.process(processorId, workStepItems, isRollbackOnFailure, isScheduledDeploy);
				}
			} else if (!processingStep.isCompleted() && processingStep.isStarted() && !processingStep.isFailed()) {
				this.currentState = new DeployerProcessState();
			} else {
				// a failed step does not stop the scan; later items may still apply
				if (processingStep.isFailed()) {
					this.currentState = new FailedState();
				}
				// Failed items, completed ones included, set FailedState but keep the scan going;
				// items not yet started change nothing.
				continue;
			}
			break;
		}
	}
}
