/*
 * Fixes WAITINGFORDEPLOYMENT at weight 400, after transporting at 300 and before deployment
 * preparation at 500.
 */
package com.telmerex.transport.transaction.summary.states;

import com.telmerex.distribution.TransactionState;

public class WaitingForDeploymentState extends BaseState
{

    private static final int WEIGHT = 400;

    public WaitingForDeploymentState()
    {
        super(TransactionState.WAITINGFORDEPLOYMENT);
        this.setWeight(WEIGHT);
    }

}
