package com.telmerex.transport.model.transaction.summary.steps;

import com.telmerex.distribution.WorkStepItem;
import com.telmerex.transport.model.transaction.summary.EndPoint;
import com.telmerex.transport.transaction.summary.states.BaseState;
import com.telmerex.transport.transaction.summary.states.NoneState;

import java.util.Date;
import java.util.List;

/**
 * Base step, contains current state field and pointed time when this step has
 * started and end. Also contains data related to the exact process that this
 * step represents. State of the step is set according information in the
 * {@link WorkStepItem} objects list.
 */
public abstract class BaseStep {

	protected BaseState currentState;

	protected Date startTime;

	protected Date endTime;

	protected EndPoint context;

	protected String message;

	protected String processorId;

	protected String type;

	public BaseStep(final EndPoint context) {
		this.context = context;
		// Registers this step as the endpoint's current step, so the most recently constructed
		// step is the one the endpoint points at.
		context.currentStep = this;
		// Every step starts in NoneState until process finds a matching work item.
		currentState = new NoneState();
	}

	/**
	 * Successor in the chain, set by subclass constructors; a step whose process never reaches a
	 * success branch never touches it.
	 */
	protected BaseStep nextStep;

	/**
	 * Reads the work items of one transaction and sets this step's state, times and message; on
	 * success it hands the same list on to the next step.
	 */
	public abstract void process(final String processorId, final List<WorkStepItem> workStepItems,
			final boolean isRollbackOnFailure, final boolean isScheduledDeploy);

	public BaseState getCurrentState() {
		return currentState;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getMessage() {
		return message;
	}

	public String getProcessorId() {
		return processorId;
	}

	public String getType() {
		return type;
	}

	public void setCurrentState(final BaseState currentState) {
		this.currentState = currentState;
	}
}
