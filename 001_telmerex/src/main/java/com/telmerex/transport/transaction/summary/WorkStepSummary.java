package com.telmerex.transport.transaction.summary;

import com.telmerex.transport.transaction.summary.states.BaseState;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Summary of one work step over all endpoints, written as
 * <code>&lt;Step state start end linkHref linkType&gt;</code> with one
 * <code>&lt;RemoteEndpoint&gt;</code> per endpoint, see {@link Processing}.
 */
@Deprecated
public class WorkStepSummary
{
	private BaseState state;
	/**
	 * Status text read back from XML, where no BaseState can be rebuilt.
	 */
	private String stateString;
	private Date start;
	private Date end;
	private String linkHref;
	private String linkType;
	private List<TargetEndpoint> endpoints;

	/**
	 * Kept in memory only; the XML carries the status text through {@link #getStateString()}.
	 *
	 * @return the weighted state of this step, null after unmarshalling.
	 */
	@XmlTransient
	public BaseState getState()
	{
		return state;
	}

	public void setState(BaseState state)
	{
		this.state = state;
	}

	@XmlAttribute(name = "state")
	public String getStateString()
	{
		if (state != null && state.getTransactionState() != null)
		{
			return state.getTransactionState().getTransactionStatus();
		}
		return stateString;
	}

	public void setStateString(String stateString)
	{
		this.stateString = stateString;
	}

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

	@XmlAttribute(name = "linkHref")
	public String getLinkHref()
	{
		return linkHref;
	}

	public void setLinkHref(String linkHref)
	{
		this.linkHref = linkHref;
	}

	@XmlAttribute(name = "linkType")
	public String getLinkType()
	{
		return linkType;
	}

	public void setLinkType(String linkType)
	{
		this.linkType = linkType;
	}

	@XmlElement(name = "RemoteEndpoint")
	public List<TargetEndpoint> getEndpoints()
	{
		return endpoints;
	}

	public void setEndpoints(List<TargetEndpoint> endpoints)
	{
		this.endpoints = endpoints;
	}
}
