/*
 * Fills the commit step's times, message and state from the FinalizeStep items in a work-step
 * list. Earlier steps set a provisional committing state and then call process, so whatever this
 * scan finds replaces that state, and a list with no FinalizeStep leaves it in place.
 */
package com.telmerex.transport.model.transaction.summary.steps;

import com.telmerex.distribution.WorkStepItem;
import com.telmerex.distribution.deployer.FinalizeStep;
import com.telmerex.transport.model.transaction.summary.EndPoint;
import com.telmerex.transport.transaction.summary.states.DeployerCommitingState;
import com.telmerex.transport.transaction.summary.states.FailedState;
import com.telmerex.transport.transaction.summary.states.SuccessState;

import java.util.List;

public class DeployerCommitStep extends BaseStep {

	public DeployerCommitStep(final EndPoint context) {
		super(context);
		this.type = EnumStep.DEPLOYER_COMMIT_STEP.getStepName();
	}

	@Override
	public void process(final String processorId, final List<WorkStepItem> workStepItems,
			boolean isRollbackOnFailure, boolean isScheduledDeploy) {
		this.processorId = processorId;
		// Each FinalizeStep examined overwrites the times and message, so they end up taken from
		// the last one looked at.
		for (WorkStepItem workStepItem : workStepItems) {
			if (!(workStepItem instanceof FinalizeStep)) {
				continue;
			}
			FinalizeStep finalizeStep = (FinalizeStep) workStepItem;
			this.startTime = finalizeStep.getStartTime();
			this.endTime = finalizeStep.getEndTime();
			if (finalizeStep.getNotificationMessage() != null) {
				this.message = finalizeStep.getNotificationMessage().getMessage();
			}
			if (finalizeStep.isCompleted() && !finalizeStep.isFailed()) {
				this.currentState = new SuccessState();
			} else if (!finalizeStep.isCompleted() && finalizeStep.isStarted() && !finalizeStep.isFailed()) {
				this.currentState = new DeployerCommitingState();
			} else {
				// a failed step does not stop the scan; later items may still apply
				if (finalizeStep.isFailed()) {
					this.currentState = new FailedState();
				}
				// Items not yet started also reach here and leave the state untouched; for the
				// items [failed, completed] the state goes to Failed, then to Success, and the
				// scan stops.
				continue;
			}
			break;
		}
	}
}
