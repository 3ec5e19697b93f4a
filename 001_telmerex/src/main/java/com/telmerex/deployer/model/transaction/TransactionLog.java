package com.telmerex.deployer.model.transaction;

import com.telmerex.deployer.ProcessingException;
import com.telmerex.distribution.deployer.DeployerTransaction;
import com.telmerex.storage.transaction.TransactionSource;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Bean used to keep track of the Item of work that are currently being processed
 */
public class TransactionLog extends Observable implements Serializable
{

	/**
	 * Generated serial id
	 */
	private static final long serialVersionUID = 5256125309309393984L;
	private String transactionId;

	/**
	 * Id of transaction on storage
	 */
	private String storageTransactionId;


	/**
	 * Folder that would contain all of the information about the transaction
	 */
	private File transactionsFolder;

	/**
	 * Workers that make up this transaction
	 */
	private List<TransactionLogItemWorker> transactionWorkers;

	/**
	 * Where was the transaction originally prepared
	 * 
	 */
	private TransactionSource transactionSource;
	
	/**
	 * Holds a reference to the deployer transaction that is part of the existing deployer code.
	 * Not serialised: DeployerTransaction is not Serializable and keeps its own state file, so a
	 * loaded log has none.
	 */
	private transient DeployerTransaction deployerTransaction;
	
	/**
	 * Constructor
	 */
	public TransactionLog()
	{
		// The no-argument form leaves transactionId and transactionsFolder null; callers set them
		// before use.
		this.transactionWorkers = new ArrayList<TransactionLogItemWorker>();
		// The source defaults to DEPLOYER in every constructor that does not take one explicitly.
		this.transactionSource = TransactionSource.DEPLOYER;
	}	

	/**
	 * Constructor
	 * 
	 * @param transactionId
	 * @param transactionsFolder
	 */

	public TransactionLog(String transactionId, File transactionsFolder)  {

		this.transactionId = transactionId;
		this.transactionsFolder = transactionsFolder;
		this.transactionWorkers = new ArrayList<TransactionLogItemWorker>();		
		this.transactionSource = TransactionSource.DEPLOYER;
		
	}

	/**
	 * Constructor
	 * 
	 * @param transactionId
	 * @param transactionSource
	 */

	public TransactionLog(String transactionId, TransactionSource transactionSource)
	{
		// This form leaves transactionsFolder null.
		this.transactionId = transactionId;
		this.transactionWorkers = new ArrayList<TransactionLogItemWorker>();
		this.transactionSource = transactionSource;
	}

	public String getTransactionId()
	{
		return transactionId;
	}

	public void setTransactionId(String transactionId)
	{
		this.transactionId = transactionId;
	}

	public String getStorageTransactionId()
	{
		return storageTransactionId;
	}

	/**
	 * Only this setter marks the log changed; observers still get nothing until notifyObservers is
	 * called, and other setters never mark it.
	 */
	public void setStorageTransactionId(String storageTransactionId)
	{
		this.setChanged();
		this.storageTransactionId = storageTransactionId;
	}

	/**
	 * Returns the live list, so callers' changes alter this log directly.
	 */
	public List<TransactionLogItemWorker> getTransactionWorkers()
	{
		return transactionWorkers;
	}

	/**
	 * Replaces the list reference; a null argument makes later addTransactionWorker and
	 * prepareForSerialization throw NullPointerException.
	 */
	public void setTransactionWorkers(List<TransactionLogItemWorker> transactionWorkers)
	{
		this.transactionWorkers = transactionWorkers;
	}

	public void addTransactionWorker(TransactionLogItemWorker transactionWorker)
	{
		this.transactionWorkers.add(transactionWorker);
	}

	public File getTransactionsFolder()
	{
		return transactionsFolder;
	}

	public void setTransactionFolder(File theTransactionsFolder)
	{
		this.transactionsFolder = theTransactionsFolder;
	}

	public TransactionSource getTransactionSource()
	{
		return transactionSource;
	}

	public void setTransactionSource(TransactionSource transactionSource)
	{
		this.transactionSource = transactionSource;
	}

	/**
	 * Gets the deployer transaction
	 * 
	 * @return Deployer transaction
	 */
	public DeployerTransaction getDeployerTransaction()
	{
		return deployerTransaction;
	}

	/**
	 * Sets the deployer transaction
	 * 
	 * @param deployerTransaction Deployer transaction to set
	 */
	public void setDeployerTransaction(DeployerTransaction deployerTransaction)
	{
		this.deployerTransaction = deployerTransaction;
	}
	
	/**
	 * Prepares every transaction worker for serialization
	 * 
	 * @param persistenceFolder
	 * @throws ProcessingException
	 */
	
	public void prepareForSerialization(File persistenceFolder) throws ProcessingException
	{
		for (TransactionLogItemWorker transactionWorker : this.getTransactionWorkers()) 
		{
			transactionWorker.prepareForSerialization(persistenceFolder);
		}
	}
	
}
