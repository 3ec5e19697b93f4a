package com.telmerex.distribution.transport.transaction;

import com.telmerex.distribution.BaseTransaction;

/**
 * A destination in a transport step. Given a transaction, the constructor registers it as an
 * observer, so the transaction hears this item's notifications.
 */
@Deprecated
public class TransportDestinationItem extends DestinationItem
{
	public TransportDestinationItem(String destinationId)
	{
		super(destinationId);
	}

	public TransportDestinationItem(String destinationId, BaseTransaction transaction)
	{
		super(destinationId);
		this.addObserver(transaction);
	}

	public TransportDestinationItem()
	{
	}
}
