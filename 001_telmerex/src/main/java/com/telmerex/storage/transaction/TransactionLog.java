/*
 * Subclasses the deployer model's TransactionLog with the same constructor, setting the source
 * again after super.
 */
package com.telmerex.storage.transaction;

@Deprecated
public class TransactionLog extends com.telmerex.deployer.model.transaction.TransactionLog
{
	public TransactionLog(String transactionId, TransactionSource transactionSource)
	{
		super(transactionId, transactionSource);
		setTransactionSource(transactionSource);
	}
}
