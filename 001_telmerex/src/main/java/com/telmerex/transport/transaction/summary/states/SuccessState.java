/*
 * Fixes SUCCESS at weight 900, above committing at 800 and below none at 1000.
 */
package com.telmerex.transport.transaction.summary.states;

import com.telmerex.distribution.TransactionState;

public class SuccessState extends BaseState
{
    private static final int WEIGHT = 900;

    public SuccessState()
    {
        super(TransactionState.SUCCESS);
        this.setWeight(WEIGHT);
    }

}
