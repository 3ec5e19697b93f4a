package com.telmerex.distribution.deployer;

import java.io.File;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Work step that marks the final finalize step.
 */
@Deprecated
@XmlRootElement( name = "FinalizeStep" )
public class FinalizeStep extends UnzipStep
{

  private final static String STEP_NAME = "FinalizeStep";

  /**
   * Default constructor
   */
  public FinalizeStep()
  {
    // The step id must match the id used when reading the state file back, or getStepById will not
    // find this step.
    setStepId( STEP_NAME );
  }

  /**
   * Creates a work step using the specified file location.
   * @param unzipLocation
   */
  public FinalizeStep(final File unzipLocation)
  {
    setStepId( STEP_NAME );
    setUnzipLocation( unzipLocation.getAbsolutePath() );
  }
}
