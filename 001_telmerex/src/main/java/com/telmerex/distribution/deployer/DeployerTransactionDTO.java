package com.telmerex.distribution.deployer;

import com.telmerex.distribution.WorkStepItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data transfer object that is used to collect all transactions for each endpoint being deployed. The DTO is only
 * completed when all of its endpoint transactions are completed.
 */
@Deprecated
public class DeployerTransactionDTO extends WorkStepItem
{

  private List<DeployerTransaction>  remoteEndpoints = new ArrayList<DeployerTransaction>();
  private static final Logger LOG                    = LoggerFactory.getLogger( DeployerTransactionDTO.class );
  /**
   * Guards add; a private field, so JAXB (property access) leaves it out of the XML.
   */
  private final Object LOCK = new Object();

  /**
   * Default constructor
   */
  public DeployerTransactionDTO()
  { super("Deployment"); }

  /**
   * Returns the list of remoteEndpoint
   * @return
   */
  @XmlElement(name = "RemoteEndpoint")
  public List<DeployerTransaction> getRemoteEndpoints()
  {
    // The lock is released before the caller uses the list, so iterating the returned list is not
    // guarded by it.
    synchronized (remoteEndpoints)
    {
      return remoteEndpoints;
    }
  }

  /**
   * Sets the remoteEndpoints
   * @param remoteEndpoints
   */
  public void setRemoteEndpoints( final List<DeployerTransaction> remoteEndpoints )
  {
    // This locks the incoming list, not the one being replaced, so it does not exclude threads
    // holding the old list's lock.
    synchronized (remoteEndpoints)
    {
      this.remoteEndpoints = remoteEndpoints;
    }
  }

  /**
   * Returns true if there is an endpoint matching the specified destinationId
   * @param destinationId
   * @return
   */
  public boolean containsEndpoint( final String destinationId )
  {
    return getEndpoint( destinationId ) != null;
  }

  /**
   * Returns the endpoint associated with the specified destinationId
   * @param destinationId
   * @return
   */
  public DeployerTransaction getEndpoint( final String destinationId )
  {
    synchronized (remoteEndpoints)
    {
      for (DeployerTransaction remoteEndpoint : remoteEndpoints){
        // An endpoint with a null destinationId throws a NullPointerException here.
        if ( remoteEndpoint.getDestinationId().equals( destinationId )  )
        {
          return remoteEndpoint;
        }
      }
    }

    return null;
  }

  /**
   * Returns true if all steps associated with the specified stepId are completed 
   * @param stepId
   * @return
   */
  public boolean hasStepCompleted( final String stepId )
  {
    synchronized (remoteEndpoints)
    {
      // With no endpoints the result is true. Otherwise a step missing from any endpoint makes it
      // false.
      boolean stepCompleted = true;
      for (DeployerTransaction remoteEndpoint : remoteEndpoints)
      {
        WorkStepItem step = remoteEndpoint.getStepById( stepId);
        stepCompleted = (step != null && step.isCompleted()) && stepCompleted;
      }
      return stepCompleted;
    }
  }

  /**
   * Returns true if one step failed.
   * @param stepId
   * @return
   */
  public boolean hasFailed( final String stepId )
  {
    synchronized (remoteEndpoints)
    {
      // With no endpoints the result is false; one failed step on any endpoint is enough to make
      // it true.
      boolean stepFailed = false;
      for (DeployerTransaction remoteEndpoint : remoteEndpoints)
      {
        WorkStepItem step = remoteEndpoint.getStepById( stepId);
        stepFailed = (step != null && step.isFailed()) || stepFailed;
      }
      return stepFailed;
    }
  }

  @Override
  @XmlTransient
  public boolean isCompleted()
  {
    synchronized (remoteEndpoints)
    {
      // The check is vacuously true with no endpoints, so an empty DTO counts as completed.
      boolean completed = true;
      for (DeployerTransaction remoteEndpoint : remoteEndpoints)
      {
        completed = remoteEndpoint.isCompleted() && completed;
      }

      return completed;
    }
  }
  
  @Override
  @XmlTransient
  public boolean isFailed()
  {
    synchronized (remoteEndpoints)
    {
      boolean failed = false;
      for (DeployerTransaction remoteEndpoint : remoteEndpoints)
      {
        failed = remoteEndpoint.isFailed() || failed;
      }

      return failed;
    }
  }
  
  @XmlTransient
  public boolean isTransactionFailed()
  {
    // Reports this item's own failed flag, while isFailed reports the aggregate over the
    // endpoints.
    return super.isFailed();
  }

  /**
   * Marks the transaction as being updated.
   */
  public void setUpdated()
  {
    super.setChanged();
    super.notifyObservers();
  }

  /**
   * Adds an endpoint to the list of transaction currently being watched. Will replace any existing endpoints associated with the specified destinationId.
   * @param destinationId
   * @param dt the deployer transaction
   */
  public void add( final String destinationId, final DeployerTransaction dt )
  {
    LOG.debug( "Adding destination={} to transaction with id={}", destinationId, dt.getTransactionId() );
    // Takes LOCK before the list lock; other code that takes both locks should use the same order
    // to avoid deadlock.
    synchronized (LOCK)
    {
      synchronized (remoteEndpoints)
      {
        // Removing through the iterator avoids a ConcurrentModificationException and drops every
        // earlier entry for this destination.
        for(Iterator<DeployerTransaction> iterator = remoteEndpoints.iterator(); iterator.hasNext();){
          DeployerTransaction remoteEndpoint = iterator.next();
          if ( remoteEndpoint.getDestinationId().equals( destinationId ) ) 
          {
            iterator.remove();
          }
        }
        // The destinationId passed in overwrites whatever the transaction already had.
        dt.setDestinationId( destinationId );
        remoteEndpoints.add( dt );
      }
      // Observers are notified while LOCK is still held.
      setChanged();
      notifyObservers();
    }

  }

}
