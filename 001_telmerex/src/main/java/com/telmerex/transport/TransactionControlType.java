/*
 * Maps transaction control names and integer flags to four constants. getType(String) matches
 * constant names ignoring case and also accepts "Abort" for ROLLBACK, while getType(int) matches
 * flags. Both fall back to WAIT when nothing matches, so they never return null. The is*Type
 * helpers each test for one constant.
 */
package com.telmerex.transport;

/**
 * Represents all possible transaction control values for deploy packages.
 */
public enum TransactionControlType {
    /**
     * The flags for COMMIT, WAIT and ROLLBACK equal TransportConstants' TRANSACTION_COMMIT,
     * TRANSACTION_WAIT and TRANSACTION_ABORT codes. PREPARE uses 3, which has no constant there.
     */
    ROLLBACK(2), COMMIT(0), WAIT(1), PREPARE(3);

    private final int flag;

    TransactionControlType(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public static TransactionControlType getType(String type) {
        for (TransactionControlType controlType : TransactionControlType.values()) {
            if (controlType.name().equalsIgnoreCase(type)) {
                return controlType;
            }
        }
        // "Abort" is the name TransportConstants.TRANSACTION_CONTROLS uses for code 2, so it
        // resolves to ROLLBACK.
        if ("Abort".equalsIgnoreCase(type)) {
            return ROLLBACK;
        }
        // For example, "commit" gives COMMIT, "abort" gives ROLLBACK, and "foo" or null gives
        // WAIT.
        return WAIT;
    }

    public static TransactionControlType getType(int flag) {
        for (TransactionControlType controlType : TransactionControlType.values()) {
            if (controlType.flag == flag) {
                return controlType;
            }
        }
        // Any unknown flag, such as 7, gives WAIT.
        return WAIT;
    }

    public static boolean isWaitControlType(TransactionControlType controlType) {
        // A switch on a null argument throws NullPointerException, so each is*Type helper needs a
        // non-null value.
        switch (controlType) {
            case WAIT:
                return true;
            default:
                return false;
        }
    }

    public static boolean isCommitType(TransactionControlType controlType) {
        switch (controlType) {
            case COMMIT:
                return true;
            default:
                return false;
        }
    }

    public static boolean isPrepareType(TransactionControlType controlType) {
        switch (controlType) {
            case PREPARE:
                return true;
            default:
                return false;
        }
    }

    public static boolean isRollbackType(TransactionControlType controlType) {
        switch (controlType) {
            case ROLLBACK:
                return true;
            default:
                return false;
        }
    }

}
