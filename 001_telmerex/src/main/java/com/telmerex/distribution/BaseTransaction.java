/*
 * Base for transactions holding an id, bound as an XML attribute, and a work-step list; the
 * constructor starts the list empty, addWorkStep appends to it, and subclasses supply
 * getWorkSteps, kept out of XML binding, and the Observer update callback.
 */
package com.telmerex.distribution;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Base class for transaction objects.
 */
public abstract class BaseTransaction extends TransactionItem implements Observer
{


	private String transactionId;

	protected List<WorkStepItem> workSteps;

	public BaseTransaction() {
		this.workSteps = new ArrayList<WorkStepItem>();
	}

	@XmlAttribute(name = "transactionId")
	public String getTransactionId()
	{
		return transactionId;
	}

	public void setTransactionId(String transactionId)
	{
		this.transactionId = transactionId;
	}

	@XmlTransient
	public abstract List<WorkStepItem> getWorkSteps
			();

	public void setWorkSteps(List<WorkStepItem> workSteps)
	{
		this.workSteps = workSteps;
	}

	/**
	 * Appends to whichever list setWorkSteps last installed; a null list there makes this throw
	 * NullPointerException.
	 */
	public void addWorkStep(WorkStepItem ws) {
		this.workSteps.add(ws);
	}
	public abstract void update(Observable o, Object arg);
}
