/*
 * Fixes DEPLOYMENT_PREPARATION at weight 500, after waiting for deployment at 400 and before
 * deploying at 600.
 */
package com.telmerex.transport.transaction.summary.states;

import com.telmerex.distribution.TransactionState;

public class DeployerPrepareState extends BaseState
{

    private static final int WEIGHT = 500;

    public DeployerPrepareState()
    {
        super(TransactionState.DEPLOYMENT_PREPARATION);
        this.setWeight(WEIGHT);
    }

}
