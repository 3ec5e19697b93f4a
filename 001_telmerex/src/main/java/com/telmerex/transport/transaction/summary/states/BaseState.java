/*
 * Orders transaction states by a fixed weight. Each subclass passes its TransactionState to the
 * constructor and then calls setWeight, so sorting instances puts lower weights first.
 */
package com.telmerex.transport.transaction.summary.states;

import com.telmerex.distribution.TransactionState;

/**
 * Base transaction state for transaction state weighing.
 */
@SuppressWarnings("rawtypes")
public abstract class BaseState implements Comparable
{

    private int weight;
    private TransactionState transactionState;

    protected void setWeight(int weight)
    {
        this.weight = weight;
    }

    protected BaseState(TransactionState transactionState)
    {
        this.transactionState = transactionState;
    }

    /**
     * Compares weights only; any object that is not a BaseState, or any equal weight, gives 0.
     */
    public int compareTo(Object o)
    {
        if (o instanceof BaseState)
        {
            BaseState baseState = (BaseState) o;
            if (this.weight > baseState.weight)
            {
                return 1;
            }
            else if (this.weight < baseState.weight)
            {
                return -1;
            }
        }
        return 0;
    }

    public TransactionState getTransactionState()
    {
        return this.transactionState;
    }

}
