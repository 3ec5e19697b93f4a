/*
 * Lists transaction states, each paired with a readable label, and finds a state from its label.
 */
package com.telmerex.distribution;

@Deprecated
public enum TransactionState {
    WAITINGFORDEPLOYMENT("Waiting for deployment"),
    TRANSPORTING("Transporting"),
    READYFORTRANSPORT("Ready for transport"),
    NONE("None"),
    THROTTLED("Throttled"),
    SUCCESS("Success"),
    FAILED("Failed"),
    DEPLOYMENT_PREPARATION("Preparing deployment"),
    DEPLOYING("Deploying"),
    DEPLOYMENT_COMMITTING("Committing deployment"),
    DEPLOYMENT_PRE_COMMIT("Pre-committing deployment");


    private final String transactionStatus;

    private TransactionState(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    /**
     * Compares only the labels, case-sensitively, and never the constant names. "Deploying" gives
     * DEPLOYING, but "deploying", "DEPLOYING" or null fall through.
     */
    public static TransactionState getTransactionStatus(String stateString) {
        for (TransactionState state : values()) {
            if (state.getTransactionStatus().equals(stateString)) {
                return state;
            }
        }

        // Unknown text never raises an error and maps to NONE instead.
        return NONE;
    }
}
