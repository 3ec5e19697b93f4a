/*
 * Abstract base for one tracked step of a transaction: start, fail and complete record the step's
 * progress, and when their persist argument is true they notify the Observable's observers. The
 * started and completed flags are not stored; they follow from whether startTime or endTime is
 * set, while failed is a separate flag. setState notifies observers on every call, with no persist
 * choice.
 */
package com.telmerex.distribution;

import java.util.Date;
import java.util.Observable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public abstract class TransactionItem extends Observable
{	
	/**
	 * AtomicBoolean makes a failure set on one thread visible to readers on another.
	 */
	private AtomicBoolean failed = new AtomicBoolean(false);
	private Date startTime;
	private Date endTime;
    private TransactionState state;
	private NotificationMessage notificationMessage;
		
	@XmlAttribute(name = "started")
	public boolean isStarted()
	{
	    return startTime != null;
	}
	
	/**
	 * Has no effect; the started value comes only from startTime.
	 */
	public void setStarted(boolean isStarted)
    {
    }
	
	public void start(boolean persist)
	{
	    setStartTime(new Date());
		if(persist)
		{
			// setChanged must come first, since Observable skips notifyObservers when the object
			// is not marked changed.
			super.setChanged();
			super.notifyObservers();
		}
	}
			
	@XmlAttribute(name = "failed")
	public boolean isFailed()
	{
		return failed.get();
	}
	
	public void setFailed(boolean failed)
	{
		this.failed.set(failed);
	}
	
	public void fail(boolean persist)
	{
		setFailed(true);
		if(persist)
		{
			super.setChanged();
			super.notifyObservers();
		}
	}
	
    @XmlAttribute(name = "completed")
    public boolean isCompleted()
    {
        return endTime != null;
    }
    
    public void setCompleted(boolean isCompleted)
    {
    }
	
    public void complete(boolean persist)
    {
        // Setting endTime is what makes isCompleted return true.
        endTime = new Date();
        if(persist)
        {
            super.setChanged();
            super.notifyObservers();
        }
    }
		
	@XmlElement(name = "Notification")
	public NotificationMessage getNotificationMessage()
	{
		return notificationMessage;
	}

	public void setNotificationMessage(NotificationMessage notificationMessage)
	{
		this.notificationMessage = notificationMessage;
	}

	/**
	 * @return the startTime
	 */
	@XmlAttribute(name = "startTime")
	public Date getStartTime()
	{
		return startTime;
	}

	/**
	 * @param startTime
	 *            the startTime to set
	 */
	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	@XmlAttribute(name = "endTime")
	public Date getEndTime()
	{
		return endTime;
	}

	/**
	 * @param endTime
	 *            the endTime to set
	 */
	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}
	
	/**
	 * XmlTransient keeps state out of the XML form.
	 */
	@XmlTransient
    public TransactionState getState()
    {
        return state;
    }

    public void setState(TransactionState state)
    {
        this.state = state;
        setChanged();
        notifyObservers();
    }
}
