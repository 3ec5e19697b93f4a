package com.telmerex.deployer.model.transaction;

import com.telmerex.broker.StorageException;
import com.telmerex.deployer.ProcessingException;

import java.io.File;
import java.io.Serializable;
import java.util.function.BiConsumer;
import java.util.function.Function;

public abstract class TransactionLogItemWorker implements Serializable
{

	/**
	 * Serial Id Generated
	 */
	private static final long serialVersionUID = 3771971674707887864L;

	public enum DeployMode
	{
		DEPLOY,
		UNDEPLOY
	}


	private DeployMode mode;
	private String transactionId;

	/**
	 * The reader and writer are transient, so after deserialization they are null and must be set
	 * again through the setters before any file IO.
	 */
	private transient Function<File, byte[]> contentReader;
	private transient BiConsumer<File, byte[]> contentWriter;

	/**
	 * @param mode  DEPLOY or UNDEPLOY
	 * @param transactionId id of the transaction
	 */
	protected TransactionLogItemWorker(DeployMode mode, String transactionId)
	{
		this.mode = mode;
		this.transactionId = transactionId;
	}

	/**
	 * Constructor used to support workers that need to do file io with content files
	 *
	 * @param mode mode  DEPLOY or UNDEPLOY
	 * @param transactionId  id of the transaction
	 * @param contentReader  is used to read the content back based on a provided file location
	 * @param contentWriter  is used to write the content to a file location
	 */
	protected TransactionLogItemWorker(DeployMode mode, String transactionId,
									   Function<File, byte[]> contentReader,
									   BiConsumer<File, byte[]> contentWriter)
	{
		this.mode = mode;
		this.transactionId = transactionId;
		this.contentReader = contentReader;
		this.contentWriter = contentWriter;
	}


	/**
	 * Executes the instance of the work and depending on the mode will trigger either the deploy or undeploy processing
	 */
	public void doWork() throws ProcessingException, StorageException
	{
		// Anything other than DEPLOY, including a null mode, runs the undeploy path.
		if (this.mode == DeployMode.DEPLOY)
		{
			doDeploy();
		}
		else
		{
			doUnDeploy();
		}
	}

	/**
	 * Will execute the deploy action
	 * 
	 * @throws ProcessingException
	 * @throws StorageException 
	 */

	protected abstract void doDeploy() throws ProcessingException, StorageException;


	/**
	 * Will execute the undeploy action
	 * 
	 * @throws ProcessingException
	 * @throws StorageException 
	 */
	protected abstract void doUnDeploy() throws ProcessingException, StorageException;

	/**
	 * @return returns the id of this transactions
	 */
	public String getTransactionId()
	{
		return transactionId;
	}

	protected DeployMode getMode()
	{
		return mode;
	}

	public Function<File, byte[]> getContentReader()
	{
		return contentReader;
	}

	public void setContentReader(Function<File, byte[]> contentReader)
	{
		this.contentReader = contentReader;
	}

	public BiConsumer<File, byte[]> getContentWriter()
	{
		return contentWriter;
	}

	public void setContentWriter(BiConsumer<File, byte[]> contentWriter)
	{
		this.contentWriter = contentWriter;
	}

	/**
	 * Hook for preparing this worker before it is serialized; does nothing by default.
	 * 
	 * @param serializationFile
	 * @throws ProcessingException
	 */

    public void prepareForSerialization(File serializationFile) throws ProcessingException
	{
		
	}

}
