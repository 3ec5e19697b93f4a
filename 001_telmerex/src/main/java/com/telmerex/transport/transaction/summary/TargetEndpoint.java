/*
 * JAXB-bound bean for one remote endpoint of a work step. Each property maps through its annotated
 * getter, either to an XML attribute or to the Message child element. The state is held as a
 * TransactionState. Its getter is @XmlTransient, so the state reaches the XML only as status text
 * through the getStateString and setStateString pair, and the state attribute is written once.
 */
package com.telmerex.transport.transaction.summary;

import com.telmerex.distribution.TransactionState;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * One destination of a work step, written as
 * <code>&lt;RemoteEndpoint id name connector processor windowSize state start end&gt;</code>
 * with an optional <code>&lt;Message&gt;</code>, see {@link WorkStepSummary} and {@link Target}.
 */
@Deprecated
public class TargetEndpoint
{
	private String id;
	private String name;
	private String connector;
	private String processor;
	/**
	 * As a primitive it is never null, so the windowSize attribute always appears and reads 0 when
	 * unset.
	 */
	private int windowSize;
	/**
	 * This is the only field whose XML form is derived rather than written directly.
	 */
	private TransactionState state;
	private Date start;
	private Date end;
	private String message;

	@XmlAttribute(name = "id")
	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	@XmlAttribute(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@XmlAttribute(name = "connector")
	public String getConnector()
	{
		return connector;
	}

	public void setConnector(String connector)
	{
		this.connector = connector;
	}

	@XmlAttribute(name = "processor")
	public String getProcessor()
	{
		return processor;
	}

	public void setProcessor(String processor)
	{
		this.processor = processor;
	}

	@XmlAttribute(name = "windowSize")
	public int getWindowSize()
	{
		return windowSize;
	}

	public void setWindowSize(int windowSize)
	{
		this.windowSize = windowSize;
	}

	/**
	 * The state travels as its status string, see {@link #getStateString()}.
	 */
	@XmlTransient
	public TransactionState getState()
	{
		return state;
	}

	public void setState(TransactionState state)
	{
		this.state = state;
	}

	@XmlAttribute(name = "state")
	public String getStateString()
	{
		// A null state yields null, and JAXB then omits the state attribute.
		return state == null ? null : state.getTransactionStatus();
	}

	public void setStateString(String stateString)
	{
		// JAXB calls this setter when reading the state attribute. The text is converted through
		// TransactionState.getTransactionStatus and only the result is stored; the raw text is not
		// kept.
		this.state = TransactionState.getTransactionStatus(stateString);
	}

	/**
	 * The start and end dates use JAXB's default Date mapping as attribute values.
	 */
	@XmlAttribute(name = "start")
	public Date getStart()
	{
		return start;
	}

	public void setStart(Date start)
	{
		this.start = start;
	}

	@XmlAttribute(name = "end")
	public Date getEnd()
	{
		return end;
	}

	public void setEnd(Date end)
	{
		this.end = end;
	}

	/**
	 * The message goes into a child element rather than an attribute. When it is null, the element
	 * is left out.
	 */
	@XmlElement(name = "Message")
	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
