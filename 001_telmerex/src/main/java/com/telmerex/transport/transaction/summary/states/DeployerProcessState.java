/*
 * Fixes DEPLOYING at weight 600, between deployment preparation at 500 and pre-commit at 700.
 */
package com.telmerex.transport.transaction.summary.states;

import com.telmerex.distribution.TransactionState;

public class DeployerProcessState extends BaseState
{
    private static final int WEIGHT = 600;

    public DeployerProcessState()
    {
        super(TransactionState.DEPLOYING);
        this.setWeight(WEIGHT);
    }

}
