/*
 * Maps a transaction's status to and from a TransportSummary XML element through JAXB, which reads
 * and writes its public getter and setter pairs. The state, start, end and referenceId values
 * become attributes, Processing is the single child element, and target stays out of the XML.
 * State is held once as a TransactionState and reaches the XML only as its status string, which
 * the string accessors convert in both directions.
 */
package com.telmerex.transport.transaction.summary;

import com.telmerex.distribution.TransactionState;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Public interface for transactions status elements.
 */
@XmlRootElement(name = "TransportSummary")
@XmlAccessorType(XmlAccessType.PUBLIC_MEMBER)
@XmlType(propOrder = "processing")
public class TransportSummary
{
    /**
     * Shared by the typed and string accessors, so setting either one replaces the value the other
     * returns.
     */
    private TransactionState state;
    private Date start;
    private Date end;
    private String referenceId;
    private Processing processing;
    private Target target;

    @XmlTransient
    public Target getTarget()
    {
        return target;
    }

    public void setTarget(Target target)
    {
        this.target = target;
    }

    @XmlElement(name = "Processing")
    public Processing getProcessing()
    {
        return processing;
    }

    public void setProcessing(Processing processing)
    {
        this.processing = processing;
    }

    /**
     * Marshalling calls this, so state must be set first; a null state throws NullPointerException
     * here.
     */
    @XmlAttribute(name = "state")
    public String getStateString()
    {
        return state.getTransactionStatus();
    }

    public void setStateString(String stateString)
    {
        state = TransactionState.getTransactionStatus(stateString);
    }

    @XmlTransient
    public TransactionState getState()
    {
        return state;
    }

    public void setState(TransactionState state)
    {
        this.state = state;
    }

    @XmlAttribute
    public Date getStart()
    {
        return start;
    }

    public void setStart(Date start)
    {
        this.start = start;
    }

    @XmlAttribute
    public Date getEnd()
    {
        return end;
    }

    public void setEnd(Date end)
    {
        this.end = end;
    }

    @XmlAttribute
    public String getReferenceId()
    {
        return referenceId;
    }

    public void setReferenceId(String referenceId)
    {
        this.referenceId = referenceId;
    }
}
