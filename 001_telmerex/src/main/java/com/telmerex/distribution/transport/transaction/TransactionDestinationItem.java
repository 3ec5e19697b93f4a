/*
 * A destination in a transaction-control step that carries a commit action and a rollback action,
 * written as CommitAction and RollbackAction elements. The id constructor creates both, with
 * COMMIT and ROLLBACK types. The no-argument constructor leaves them null for JAXB.
 * TransactionControlItem relays notifications only from items of this type.
 */
package com.telmerex.distribution.transport.transaction;

import com.telmerex.transport.TransactionControlType;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@Deprecated
@XmlRootElement(name = "TransactionControl")
public class TransactionDestinationItem extends DestinationItem
{
	private TransactionControlActionItem commitAction;
	private TransactionControlActionItem rollbackAction;

	public TransactionDestinationItem(String destinationId)
	{
		super(destinationId);
		commitAction = new TransactionControlActionItem(TransactionControlType.COMMIT);
		rollbackAction = new TransactionControlActionItem(TransactionControlType.ROLLBACK);
	}

	public TransactionDestinationItem()
	{
	}

	@XmlElement(name = "CommitAction")
	public TransactionControlActionItem getCommitAction()
	{
		return commitAction;
	}

	public void setCommitAction(TransactionControlActionItem commitAction)
	{
		this.commitAction = commitAction;
	}

	@XmlElement(name = "RollbackAction")
	public TransactionControlActionItem getRollbackAction()
	{
		return rollbackAction;
	}

	public void setRollbackAction(TransactionControlActionItem rollbackAction)
	{
		this.rollbackAction = rollbackAction;
	}
}
