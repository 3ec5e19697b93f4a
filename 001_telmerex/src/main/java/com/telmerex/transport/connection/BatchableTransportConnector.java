package com.telmerex.transport.connection;

import com.telmerex.distribution.deployer.DeployerTransaction;
import com.telmerex.transport.TransportException;

import java.util.List;

/**
 * <p>
 * This extension of the transport connector class allows batching of DeployerTransactions to be supported
 * </p>
 *
 */

@Deprecated
public interface BatchableTransportConnector extends TransportConnector
{
	/**
	 * Retrieves a batch of transactions from the connector.
	 *
	 * @param transactions Transactions to try and retrieve
	 * @return List of DeployerTransactions pointing to the packages on the system
	 * @throws TransportException Problem with connector
	 */
	List<DeployerTransaction> batchRetrieve(String... transactions)
			throws TransportException;
}
