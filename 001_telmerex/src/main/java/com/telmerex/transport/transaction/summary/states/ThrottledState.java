/*
 * Fixes THROTTLED at weight 0, so it sorts before failed, which has weight 100.
 */
package com.telmerex.transport.transaction.summary.states;

import com.telmerex.distribution.TransactionState;

public class ThrottledState extends BaseState
{

    public ThrottledState()
    {
        super(TransactionState.THROTTLED);
        this.setWeight(0);
    }

}
