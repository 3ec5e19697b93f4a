/*
 * Carries a message, a transaction state and an optional transaction id for JAXB to write as a
 * root element with state, summary and transactionId elements. isSuccess tests the state's text.
 */
package com.telmerex.distribution.transport;

import com.telmerex.distribution.TransactionState;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@Deprecated
@XmlRootElement
public class TransportNotification
{
	private String message;
	private TransactionState state;
	private String transactionId;

	public TransportNotification()
	{
	}

	public TransportNotification(String message, TransactionState state)
	{
		this.message = message;
		this.state = state;
	}

	public TransportNotification(String message, TransactionState state, String transactionId)
	{
		this.message = message;
		this.state = state;
		this.transactionId = transactionId;
	}

	@XmlElement(name = "state")
	public String getStatusValue()
	{
		// With no state set, as after the no-argument constructor, this throws
		// NullPointerException.
		return state.toString();
	}

	@XmlElement(name = "summary")
	public String getSummary()
	{
		return message;
	}

	@XmlElement(name = "transactionId")
	public String getTransactionId()
	{
		return transactionId;
	}

	public boolean isSuccess()
	{
		// Matches a substring, so any state whose text contains SUCCESS counts as success.
		return state.toString().contains("SUCCESS");
	}
}
