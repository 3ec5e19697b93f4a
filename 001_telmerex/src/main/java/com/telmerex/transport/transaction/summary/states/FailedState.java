/*
 * Fixes FAILED at weight 100, so it ranks just above throttled, which has weight 0.
 */
package com.telmerex.transport.transaction.summary.states;

import com.telmerex.distribution.TransactionState;

public class FailedState extends BaseState
{

    private static final int WEIGHT = 100;

    public FailedState()
    {
        super(TransactionState.FAILED);
        this.setWeight(WEIGHT);
    }

}
