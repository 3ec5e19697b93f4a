/*
 * A work step named TransactionControl that holds destination items and registers itself as an
 * observer of each. When a destination notifies it, it notifies its own observers, passing the
 * event up one level. rolledBack is a flag written as an XML attribute and changed only through
 * its setter.
 */
package com.telmerex.distribution.transport.transaction;

import com.telmerex.distribution.WorkStepItem;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@Deprecated
@XmlRootElement(name = "TransactionControlItem")
public class TransactionControlItem extends WorkStepItem implements Observer
{
	private List<TransactionDestinationItem> transactionDestinations;
	private boolean rolledBack = false;

	public TransactionControlItem(List<TransactionDestinationItem> transactionDestinations)
	{
		super("TransactionControl");
		this.transactionDestinations = transactionDestinations;
		// Destinations given later through setTransactionDestinations are observed there.
		for (TransactionDestinationItem destination : transactionDestinations)
		{
			destination.addObserver(this);
		}
		rolledBack = false;
	}

	/**
	 * The list stays null until setTransactionDestinations is called.
	 */
	public TransactionControlItem()
	{
		super("TransactionControl");
	}

	@XmlElement(name = "RemoteEndpoint")
	public List<TransactionDestinationItem> getTransactionDestinations()
	{
		return transactionDestinations;
	}

	public void setTransactionDestinations(List<TransactionDestinationItem> transactionDestinations)
	{
		this.transactionDestinations = transactionDestinations;
		// Destinations from an earlier list are not unregistered, so they still reach this item.
		for (TransactionDestinationItem destination : transactionDestinations)
		{
			destination.addObserver(this);
		}
	}

	@XmlAttribute(name = "rolledBack")
	public boolean isRolledBack()
	{
		return rolledBack;
	}

	public void setRolledBack(boolean rolledBack)
	{
		this.rolledBack = rolledBack;
	}

	@Override
	public void update(Observable o, Object arg)
	{
		if (o instanceof TransactionDestinationItem)
		{
			// notifyObservers does nothing unless the changed flag is set, and it clears the flag
			// afterwards. The incoming arg is not passed on.
			setChanged();
			notifyObservers();
		}
	}
}
