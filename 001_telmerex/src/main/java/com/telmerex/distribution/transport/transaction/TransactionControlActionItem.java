/*
 * A transaction item tagged with a control type, which JAXB writes as the control attribute.
 * TransactionDestinationItem builds one with COMMIT and one with ROLLBACK.
 */
package com.telmerex.distribution.transport.transaction;

import com.telmerex.distribution.TransactionItem;
import com.telmerex.transport.TransactionControlType;

import javax.xml.bind.annotation.XmlAttribute;

@Deprecated
public class TransactionControlActionItem extends TransactionItem
{
	private TransactionControlType type;

	public TransactionControlActionItem(TransactionControlType type)
	{
		this.type = type;
	}

	/**
	 * Leaves type null for JAXB to set.
	 */
	public TransactionControlActionItem()
	{
	}

	@XmlAttribute(name = "control")
	public TransactionControlType getType()
	{
		return type;
	}

	public void setType(TransactionControlType type)
	{
		this.type = type;
	}
}
