/*
 * Fixes DEPLOYMENT_PRE_COMMIT at weight 700, between deploying at 600 and committing at 800.
 */
package com.telmerex.transport.transaction.summary.states;

import com.telmerex.distribution.TransactionState;

public class DeployerPreCommitingState extends BaseState
{

    private static final int WEIGHT = 700;

    public DeployerPreCommitingState()
    {
        super(TransactionState.DEPLOYMENT_PRE_COMMIT);
        this.setWeight(WEIGHT);
    }

}
