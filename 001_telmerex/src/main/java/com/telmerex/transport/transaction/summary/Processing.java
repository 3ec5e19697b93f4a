package com.telmerex.transport.transaction.summary;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Contains a summary of all processing done for a summary, see {@link TransportSummary}.
 * 
 */
@Deprecated
public class Processing
{
	private SummaryContext summaryContext;
	/**
	 * No default list is created, so getWorkStepSummary returns null until a setter call; order of
	 * entries should follow the order processing happened.
	 */
	private List<WorkStepSummary> workStepSummary;
	
	/**
	 * Return all work step summaries for this processing.
	 * 
	 * <p>These should be set in the order in which processing occurred.</p>
	 *
	 * @return the {@link WorkStepSummary} list recorded for this processing.
	 * @see #setWorkStepSummary(java.util.List)
	 */
	@XmlElement( name = "Step")
	public List<WorkStepSummary> getWorkStepSummary()
	{
		return workStepSummary;
	}

	/**
	 * Sets the {@link WorkStepSummary} results of all processing that occurred, these should be in order in which processing occurred.
	 *
	 * @param workStepSummaries Work step summaries for this processing.
	 * @see #getWorkStepSummary()
	 */
	public void setWorkStepSummary(List<WorkStepSummary> workStepSummaries)
	{
		this.workStepSummary = workStepSummaries;
	}
	/**
	 * Return the context of this processing
	 * 
	 * @return the {@link SummaryContext} for this processing.
	 * @see #setSummaryContext(SummaryContext)
	 */
	@XmlElement( name = "Context")
	public SummaryContext getSummaryContext()
	{
		return summaryContext;
	}

	/**
	 * Sets the summary context for this processing
	 *
	 * @param context Summary context instance.
	 * @see #getSummaryContext()
	 */
	public void setSummaryContext(SummaryContext context)
	{
		this.summaryContext = context;
	}
}
