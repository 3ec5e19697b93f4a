package com.telmerex.transport.transaction.summary;

import com.telmerex.distribution.deployer.DeployerTransaction;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Used to contain a list of DeployerTransaction that makes up a DeployerSummary.
 *
 */
@Deprecated
@XmlRootElement(name = "DeployerTransactions")
public class DeployerSummaryBatch
{

	private List<DeployerTransaction> transactions;

	/**
	 * Default constructor for this class
	 */
	public DeployerSummaryBatch()
	{
		// Starts empty so addTransaction works without a prior setTransactions call.
		transactions = new ArrayList<>();
	}

	/**
	 * Return the list of transactions contained in this DeployerSummary
	 *
	 * @return List<DeployerTransactions> list of all the transactions in this summary.
	 * @see #setTransactions(java.util.List)
	 */
	@XmlElement(name = "DeployerTransaction")
	public List<DeployerTransaction> getTransactions()
	{
		return transactions;
	}

	/**
	 * Set the list of all transactions for this summary.
	 *
	 * @param transactions List of transactions
	 * @see #getTransactions()
	 */
	public void setTransactions(List<DeployerTransaction> transactions)
	{
		// The given list is kept by reference; passing null makes later addTransaction calls throw
		// NullPointerException.
		this.transactions = transactions;
	}

	/**
	 * Add the given transaction to this DeployerSummary
	 *
	 * @param dt Transaction to add to the summary
	 */
	public void addTransaction(DeployerTransaction dt)
	{
		transactions.add(dt);
	}

}
