/*
 * Lists the seven tracked steps of a transfer, from transport preparation to deployment commit,
 * each with the label that step classes store as their type.
 */
package com.telmerex.transport.model.transaction.summary.steps;

public enum EnumStep {
	TRANSPORT_PREPARE_STEP("Prepare transport"),
	TRANSPORT_TRANSPORTING_STEP("Transporting"),
	TRANSPORT_TRANSACTION_CONTROL_STEP("Transport transaction control"),
	DEPLOYER_PREPARE_STEP("Deployment preparation"),
	DEPLOYER_PROCESS_STEP("Deploying"),
	DEPLOYER_PRE_COMMIT_STEP("Deployment pre-committing"),
	DEPLOYER_COMMIT_STEP("Deployment committing");

	private String stepName;

	EnumStep(String stepName) {
		this.stepName = stepName;
	}

	public String getStepName() {
		return stepName;
	}
}
