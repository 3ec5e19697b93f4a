package com.telmerex.distribution.deployer;

import com.telmerex.distribution.BaseTransaction;
import com.telmerex.distribution.TransactionItem;
import com.telmerex.distribution.WorkStepItem;
import com.telmerex.util.JAXBUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.function.BiConsumer;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transaction used by the Deployer Module. Uses a file to persist its state.
 */
@XmlRootElement
@Deprecated
public class DeployerTransaction extends BaseTransaction
{

  private static final Logger LOG = LoggerFactory.getLogger( DeployerTransaction.class );

  public static final String DEPLOY_ACTION = "Deploy";
  public static final String UNDEPLOY_ACTION = "Undeploy";

  private String             processorId;

  private File               stateFile;

  private String             destinationId;
  private WorkStepItem       currentStep = null;

  private boolean            timedOut    = false;
  private String             deployerAction = DEPLOY_ACTION;

  private BiConsumer<File, byte[]>  fileWriter;
  
 
  /**
   * Default constructor; registers the transaction as an observer of itself.
   */
  public DeployerTransaction()
  {
    // Because the transaction observes itself, any setChanged and notifyObservers on it reaches
    // update and rewrites the state file.
    addObserver( this );
  }
  
  public void startStep(WorkStepItem workStepItem)
  {
    // The step passed here becomes the target of fail; with no step started, fail marks only the
    // transaction failed.
    currentStep = workStepItem;
    currentStep.start( true );
  }

  /**
   * Creates a new instance containing the specified state file.
   * @param stateFile path to the file used to maintain the transaction state.
   */
  public DeployerTransaction(final File stateFile)
  {
    this();
    this.stateFile = stateFile;
  }

  /**
   * Gets the destination id
   * @return
   */
  @XmlAttribute
  public String getDestinationId()
  {
    return destinationId;
  }

  /**
   * Sets the destination id
   * @param destinationId
   */
  public void setDestinationId( final String destinationId )
  {
    this.destinationId = destinationId;
  }

  @XmlTransient
  public UnzipStep getPrepareStep()
  {
    // Returns the first step that is an UnzipStep. FinalizeStep and PreFinalizeStep extend
    // UnzipStep, so either one can be returned here if it comes before the plain UnzipStep in the
    // list.
    for (WorkStepItem wsi : getWorkSteps())
    {
      if(wsi instanceof UnzipStep)
        return (UnzipStep) wsi;
    }
    return null;
  }
  
  @XmlTransient
  public ProcessingStep getProcessStep()
  {
    for (WorkStepItem wsi : getWorkSteps())
    {
      if(wsi instanceof ProcessingStep)
        return (ProcessingStep) wsi;
    }
    return null;
  }

  @XmlTransient
  public PreFinalizeStep getPreFinalizeStep()
  {
    for (WorkStepItem wsi : getWorkSteps())
    {
      if(wsi instanceof PreFinalizeStep)
        return (PreFinalizeStep) wsi;
    }
    return null;
  }
  
  @XmlTransient
  public FinalizeStep getFinalizeStep()
  {
    for (WorkStepItem wsi : getWorkSteps())
    {
      if(wsi instanceof FinalizeStep)
        return (FinalizeStep) wsi;
    }
    return null;
  }
  
  /**
   * Returns the work step with the specified id, or null if there is none.
   * @param stepId
   * @return workStep
   */
  public WorkStepItem getStepById( final String stepId )
  {
    for(WorkStepItem stepItem : getWorkSteps())
    {
      // Steps are matched by exact stepId; a step with a null id throws a NullPointerException
      // here.
      if(stepItem.getStepId().equals( stepId ))
        return stepItem;
    }
    return null;
    
  }

  /**
   * Returns true if the deployment times out
   * @return timedOut
   */
  @XmlTransient
  public boolean isTimedOut()
  {
    return timedOut;
  }

  /**
   * Sets true if the deployment times out
   * @param timedOut
   */
  public void setTimedOut( final boolean timedOut )
  {
    this.timedOut = timedOut;
  }

  /**
   * Returns the processorId
   * @return
   */
  @XmlAttribute
  public String getProcessorId()
  {
    return processorId;
  }

  /**
   * Sets the processorId
   * @param processorId
   */
  public void setProcessorId( final String processorId )
  {
    this.processorId = processorId;
  }

  /**
   * Returns the stateFile
   * @return
   */
  @XmlElement
  public File getStateFile()
  {
    return stateFile;
  }

  /**
   * Sets the stateFile
   * @param stateFile
   */
  public void setStateFile( final File stateFile )
  {
    this.stateFile = stateFile;
  }

  @Override
  @XmlTransient
  public boolean isFailed()
  {
    FinalizeStep fs = getFinalizeStep();
    PreFinalizeStep pfs = getPreFinalizeStep();
    ProcessingStep ps = getProcessStep();
    UnzipStep preps = getPrepareStep();
    
    
    // A timeout or a call to fail counts as failure even when some of the four steps are missing.
    if (isTimedOut() || super.isFailed())
      return true;
    // Until all four step types are present, a step failure is not reported here; with no steps at
    // all the result is false.
    if(fs == null || pfs == null || ps == null || preps == null)
      return false;
    return preps.isFailed() || ps.isFailed() || pfs.isFailed() || fs.isFailed();
  }

  @Override
  public void fail(boolean notifyObservers)
  {
    // Marks the current step, if one was started, failed and stamps its end time before marking
    // the whole transaction failed.
    if(currentStep != null)
    {
      currentStep.setFailed( true );
      currentStep.setEndTime( new Date() );
    }
    setFailed( true );
    if(notifyObservers)
    {
      super.setChanged();
      super.notifyObservers();
    }
  }
  
  @Override
  public void update( final Observable o, final Object arg )
  {
    // Only changes raised by a TransactionItem trigger a save; other observables are ignored.
    if (o instanceof TransactionItem)
    {
      // Serialization holds the transaction lock so that two concurrent notifications cannot
      // interleave writes to the state file.
      synchronized (this)
      {
        try
        {
          // A configured fileWriter takes over writing; it receives the XML as bytes in the
          // platform default charset.
          if(fileWriter!=null)
          {
            String content = JAXBUtil.marshalToString( this );
            fileWriter.accept(stateFile,  content.getBytes());
          }
          else
          {
            JAXBUtil.marshalToFile( this, stateFile );
          }
        }
        catch (JAXBException e)
        {
          // Failures are logged and not rethrown, so a failed save leaves the previous file
          // content while the in-memory state moves on.
          LOG.error( "Transaction state could not be serialized to file. Serialization error.", e );
        }
        catch( IOException e )
        {
          LOG.error( "", e );
        }
      }
    }
  }

  @Override
  @XmlElementRefs( { @XmlElementRef(type = FinalizeStep.class), @XmlElementRef(type = UnzipStep.class), @XmlElementRef(type = ProcessingStep.class), @XmlElementRef(type = PreFinalizeStep.class) })
  public List<WorkStepItem> getWorkSteps()
  {
    return this.workSteps;
  }

  @Override
  public void setWorkSteps( final List<WorkStepItem> workSteps )
  {
    this.workSteps = workSteps;
  }

  @XmlTransient
  public WorkStepItem getCurrentStep()
  {
    return currentStep;
  }

  @XmlTransient
  public String getDeployerAction()
  {
    return deployerAction;
  }

  public void setDeployerAction( String deployerAction )
  {
    this.deployerAction = deployerAction;
  }
  
  @XmlTransient
  public BiConsumer<File, byte[]> getFileWriter()
  {
    return fileWriter;
  }
  
  public void setFileWriter(BiConsumer<File, byte[]> writer)
  {
    this.fileWriter = writer;
  }

}
