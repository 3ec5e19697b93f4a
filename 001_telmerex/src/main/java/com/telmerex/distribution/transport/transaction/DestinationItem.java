package com.telmerex.distribution.transport.transaction;

import com.telmerex.distribution.TransactionItem;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A transaction item that belongs to one destination, identified by its destination id.
 */
@Deprecated
public abstract class DestinationItem extends TransactionItem
{
	private String destinationId;

	/**
	 * JAXB constructor; the destination id stays null until set.
	 */
	public DestinationItem()
	{
	}

	public DestinationItem(String destinationId)
	{
		this.destinationId = destinationId;
	}

	@XmlAttribute(name = "destinationId")
	public String getDestinationId()
	{
		return destinationId;
	}

	public void setDestinationId(String destinationId)
	{
		this.destinationId = destinationId;
	}
}
