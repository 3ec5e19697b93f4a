package com.telmerex.distribution.deployer;

import com.telmerex.distribution.WorkStepItem;

import java.io.File;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * XML compatible work step for the processing of the deployment data.
 * The "transactionLog" points to the processor's transaction log file.
 */
@Deprecated
@XmlRootElement( name = "ProcessingStep" )
public class ProcessingStep extends WorkStepItem
{

  public final static String STEP_NAME = "Processing";
  private String             transactionLog;

  private boolean              waitForCommit;

  /**
   * Default constructor
   */
  public ProcessingStep()
  {
    super(STEP_NAME);
    // The single-argument constructor leaves waitForCommit at Java's default of false, so both
    // constructors start the same way.
    waitForCommit = false;
  }

  /**
   * Creates a processing work step. Use "transactionLog" to specify the transaction log file.
   * @param transactionLog
   */
  public ProcessingStep(final File transactionLog)
  {
    super(STEP_NAME);
    this.transactionLog = transactionLog.getAbsolutePath();
  }

  /**
   * Returns true if the step is waiting for commit
   * @return waitForCommit
   */
  @XmlAttribute
  public boolean isWaitForCommit()
  {
    return waitForCommit;
  }

  /**
   * Sets the wait for commit attribute and notifies the observers.
   * @param waitForCommit boolean.
   */
  public void setWaitForCommit( final boolean waitForCommit )
  {

    this.waitForCommit = waitForCommit;
    // The notification lets an observing DeployerTransaction persist the new flag at once, whereas
    // setTransactionLog notifies no one.
    setChanged();
    notifyObservers();
  }

  /**
   * Returns the file location of the transaction log.
   * @return
   */
  @XmlElement( name = "TransactionLog" )
  public String getTransactionLog()
  {
    return transactionLog;
  }

  /**
   * Sets the transaction log.
   * @param transactionLog String
   */
  public void setTransactionLog( final String transactionLog )
  {
    this.transactionLog = transactionLog;
  }

  /**
   * Used as helper method to simplify file access.
   * @return the transaction log file.
   */
  @XmlTransient
  public File getTransactionLogFile()
  {
    // Throws a NullPointerException while transactionLog is unset, for example after the default
    // constructor.
    return new File( transactionLog );
  }

  /**
   * Used as a helper to simplify setting the transaction log file.
   * @param transactionLog the transaction log file
   */
  public void setTransactionLogFile( final File transactionLog )
  {
    // Stored as an absolute path so the serialized state does not depend on the working directory.
    this.transactionLog = transactionLog.getAbsolutePath();
  }

}
