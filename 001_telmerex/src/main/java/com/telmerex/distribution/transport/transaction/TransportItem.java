/*
 * A work step named Transport that lists destination items, each written as a RemoteEndpoint
 * element. The list constructor stores the caller's list itself rather than a copy, so later
 * changes to that list show here.
 */
package com.telmerex.distribution.transport.transaction;

import com.telmerex.distribution.WorkStepItem;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@Deprecated
@XmlRootElement(name = "Transport")
public class TransportItem extends WorkStepItem
{
	private List<TransportDestinationItem> sendItems;

	public TransportItem(List<TransportDestinationItem> sendItems)
	{
		super("Transport");
		this.sendItems = sendItems;
	}

	/**
	 * Default no-arg Constructor
	 */
	public TransportItem()
	{
		super("Transport");
		// Starts empty rather than null, so getSendItems can be iterated before JAXB fills it.
		sendItems = new ArrayList<TransportDestinationItem>();
	}

	@XmlElement(name = "RemoteEndpoint")
	public List<TransportDestinationItem> getSendItems()
	{
		return sendItems;
	}

	public void setSendItems(List<TransportDestinationItem> sendItems)
	{
		this.sendItems = sendItems;
	}
}
