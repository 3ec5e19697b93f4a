package com.telmerex.transport.transaction.summary;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * TransportSummaryBatch holds a list of multiple summaries
 * 
 *
 */
@Deprecated
@XmlRootElement(name = "TransportSummaries")
public class TransportSummaryBatch
{

	private List<TransportSummary> summaries;


	/**
	 * Default constructor for this class
	 */
	public TransportSummaryBatch()
	{
		// Starts empty so addSummary works without a prior setSummaries call.
		summaries = new ArrayList<>();
	}


	/**
	 * Get the list of summaries in the batch.
	 *
	 * @return The Summaries that are held in the batch.
	 * @see #setSummaries(java.util.List)
	 */
	@XmlElement(name = "TransportSummary")
	public List<TransportSummary> getSummaries()
	{
		return summaries;
	}

	/**
	 * Set the summaries list for the batch.
	 * 
	 * @param summaries List of all transport summaries.
	 * 
	 * @see #getSummaries()
	 */
	public void setSummaries(List<TransportSummary> summaries)
	{
		// The list is kept by reference; a null list makes addSummary throw NullPointerException.
		this.summaries = summaries;
	}

	/**
	 * Add the given summary to the batch.
	 * 
	 * @param summary The summary to add to the batch.
	 */
	public void addSummary(TransportSummary summary)
	{
		summaries.add(summary);
	}
}
