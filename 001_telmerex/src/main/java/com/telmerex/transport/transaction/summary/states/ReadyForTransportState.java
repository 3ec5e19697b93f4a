/*
 * Fixes READYFORTRANSPORT at weight 200, between failed at 100 and transporting at 300 in the
 * ordering.
 */
package com.telmerex.transport.transaction.summary.states;

import com.telmerex.distribution.TransactionState;

public class ReadyForTransportState extends BaseState
{
    private static final int WEIGHT = 200;

    public ReadyForTransportState()
    {
        super(TransactionState.READYFORTRANSPORT);
        this.setWeight(WEIGHT);
    }

}
