package com.telmerex.transport.transaction.summary;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Target represents the list of RemoteEndpoints to which the package was sent.
 * 
 *
 */
@Deprecated
public class Target
{

	private List<TargetEndpoint> endpoints;

	/**
	 * Constructor for the Target object
	 */
	public Target()
	{
		// Starts empty so addEndpoint works without a prior setEndpoints call.
		endpoints = new ArrayList<>();
	}

	/**
	 * Returns the list of TargetEndpoint with destination details.
	 *
	 * @return list of TargetEndpoint with destination details.
	 * @see #setEndpoints(java.util.List)
	 */
	@XmlElement( name = "RemoteEndpoint")
	public List<TargetEndpoint> getEndpoints()
	{
		return endpoints;
	}

	/**
	 * Set the list of endpoints to publish to.
	 *
	 * @param endpoints List of remote endpoints.
	 * @see #getEndpoints()
	 */
	public void setEndpoints(List<TargetEndpoint> endpoints)
	{
		// The list is kept by reference; a null list makes addEndpoint throw NullPointerException.
		this.endpoints = endpoints;
	}

	/**
	 * Add this remote endpoint to the list.
	 *
	 * @param endPoint Add endpoint to the list of endpoints.
	 */
	public void addEndpoint( TargetEndpoint endPoint)
	{
		endpoints.add( endPoint );
	}
}
