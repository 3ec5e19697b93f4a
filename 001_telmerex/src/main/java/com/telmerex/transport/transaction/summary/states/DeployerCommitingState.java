/*
 * Fixes DEPLOYMENT_COMMITTING at weight 800, above pre-commit at 700 and below success at 900.
 */
package com.telmerex.transport.transaction.summary.states;

import com.telmerex.distribution.TransactionState;

public class DeployerCommitingState extends BaseState
{

    private static final int WEIGHT = 800;

    public DeployerCommitingState()
    {
        super(TransactionState.DEPLOYMENT_COMMITTING);
        this.setWeight(WEIGHT);
    }

}
