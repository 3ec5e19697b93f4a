package com.telmerex.transport.transaction.summary;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * SummaryContext holds the parameters used to determine transaction attributes
 * 
 *
 */
@Deprecated
public class SummaryContext
{
	/**
	 * The topic is fixed and has no setter, so every serialized context reports the same value.
	 */
	private static final String TOPIC = "Content Delivery";
	/**
	 * Null means no deferral was recorded; the misspelt name is also the XML element name, so
	 * renaming the field alone keeps the output but renaming the annotation changes it.
	 */
	private Date deploymentDefferedUntil;
	/**
	 * Defaults to false, so deployments are not rolled back on failure unless set.
	 */
	private boolean rollbackOnFailure;
	
	/**
	 * Return the topic being reported on.
	 * 
	 * @return String the topic being reported on.
	 */
	@XmlAttribute(name = "topic")
	public String getTopic()
	{
		return TOPIC;
	}

	/**
	 * The date until which deployment of the package is deferred.
	 * 
	 * @return Date the date from which the package will be processed.
	 * @see #setDeploymentDefferedUntil(java.util.Date)
	 */
	@XmlElement(name = "DeploymentDefferedUntil" )
	public Date getDeploymentDefferedUntil()
	{
		return deploymentDefferedUntil;
	}

	/**
	 * Set the date that the package will be processed from.
	 * 
	 * @param date The date from which the package should be processed from.
	 * @see #getDeploymentDefferedUntil()
	 */
	public void setDeploymentDefferedUntil(Date date)
	{
		this.deploymentDefferedUntil = date;
	}

	/**
	 * Whether or not failure of this deployment should result in a rollback.
	 * @return boolean true if the deployment should be rolled back.
	 * @see #setRollbackOnFailure(boolean)
	 */
	@XmlElement(name = "IsRollbackOnFailure")
	public boolean isRollbackOnFailure()
	{
		return rollbackOnFailure;
	}

	/**
	 * Set whether rollback is to occur on failure.
	 *
	 * @param rollbackOnFailure True if the deployment should be rolled back on failure.
	 * @see #isRollbackOnFailure()
	 */
	public void setRollbackOnFailure(boolean rollbackOnFailure)
	{
		this.rollbackOnFailure = rollbackOnFailure;
	}
}
