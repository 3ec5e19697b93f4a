/*
 * Fixes TRANSPORTING at weight 300, between ready for transport at 200 and waiting for deployment
 * at 400.
 */
package com.telmerex.transport.transaction.summary.states;

import com.telmerex.distribution.TransactionState;

public class TransportingState extends BaseState
{

    private static final int WEIGHT = 300;

    public TransportingState()
    {
        super(TransactionState.TRANSPORTING);
        this.setWeight(WEIGHT);
    }

}
