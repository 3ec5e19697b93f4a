/*
 * Fixes NONE at weight 1000, so it sorts after success, which has weight 900.
 */
package com.telmerex.transport.transaction.summary.states;

import com.telmerex.distribution.TransactionState;

public class NoneState extends BaseState
{

    private static final int WEIGHT = 1000;

    public NoneState()
    {
        super(TransactionState.NONE);
        this.setWeight(WEIGHT);
    }

}
