/*
 * Sets the pre-commit step's times, message and state from PreFinalizeStep items. Once one has
 * completed cleanly, it passes control to the commit step bound at construction. The same full
 * item list is handed on, so the commit step runs its own scan over it.
 */
package com.telmerex.transport.model.transaction.summary.steps;

import com.telmerex.distribution.WorkStepItem;
import com.telmerex.distribution.deployer.PreFinalizeStep;
import com.telmerex.transport.model.transaction.summary.EndPoint;
import com.telmerex.transport.transaction.summary.states.DeployerCommitingState;
import com.telmerex.transport.transaction.summary.states.DeployerPreCommitingState;
import com.telmerex.transport.transaction.summary.states.FailedState;
import com.telmerex.transport.transaction.summary.states.SuccessState;

import java.util.List;

public class DeployerPreCommitStep extends BaseStep {

	public DeployerPreCommitStep(final EndPoint context) {
		super(context);
		// The commit step is looked up once here, and process needs it to be non-null whenever a
		// PreFinalizeStep completes.
		this.nextStep = context.getStep(EnumStep.DEPLOYER_COMMIT_STEP);
		this.type = EnumStep.DEPLOYER_PRE_COMMIT_STEP.getStepName();
	}

	@Override
	public void process(final String processorId, final List<WorkStepItem> workStepItems,
			boolean isRollbackOnFailure, boolean isScheduledDeploy) {
		this.processorId = processorId;
		for (WorkStepItem workStepItem : workStepItems) {
			if (!(workStepItem instanceof PreFinalizeStep)) {
				continue;
			}
			PreFinalizeStep preFinalizeStep = (PreFinalizeStep) workStepItem;
			this.startTime = preFinalizeStep.getStartTime();
			this.endTime = preFinalizeStep.getEndTime();
			if (preFinalizeStep.getNotificationMessage() != null) {
				this.message = preFinalizeStep.getNotificationMessage().getMessage();
			}
			if (preFinalizeStep.isCompleted() && !preFinalizeStep.isFailed()) {
				this.currentState = new SuccessState();
				// The commit step is marked committing before its scan, and it keeps that state
				// unless it finds a FinalizeStep that is started, completed or failed.
				this.nextStep.setCurrentState(new DeployerCommitingState());
				this.nextStep.process(processorId, workStepItems, isRollbackOnFailure, isScheduledDeploy);
			} else if (!preFinalizeStep.isCompleted() && preFinalizeStep.isStarted() && !preFinalizeStep.isFailed()) {
				this.currentState = new DeployerPreCommitingState();
			} else {
				// a failed step does not stop the scan; later items may still apply
				if (preFinalizeStep.isFailed()) {
					this.currentState = new FailedState();
				}
				// An item that completed but failed, or one not yet started, also falls through to
				// the next item.
				continue;
			}
			break;
		}
	}
}
