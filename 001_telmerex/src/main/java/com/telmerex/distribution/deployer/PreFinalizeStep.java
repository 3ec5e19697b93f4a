package com.telmerex.distribution.deployer;

import java.io.File;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML compatible work step that runs before the finalize step; keeps the location of the unzipped deployment data.
 */
@Deprecated
@XmlRootElement( name = "PreFinalizeStep" )
public class PreFinalizeStep extends UnzipStep
{

  public final static String STEP_NAME = "PreFinalizeStep";

  /**
   * Default constructor
   */
  public PreFinalizeStep()
  {
    // This id is what DeployerTransactionDTO.hasStepCompleted and hasFailed look up across
    // endpoints.
    setStepId( STEP_NAME );
  }

  /**
   * Creates a work step using the specified file location.
   * @param unzipLocation
   */
  public PreFinalizeStep(final File unzipLocation)
  {
    // A null unzipLocation throws a NullPointerException here.
    setStepId( STEP_NAME );
    setUnzipLocation( unzipLocation.getAbsolutePath() );
  }

}
