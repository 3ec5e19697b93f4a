package com.telmerex.distribution.deployer;

import com.telmerex.distribution.WorkStepItem;

import java.io.File;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * XML compatible work step for unzipping the deployment data.
 * The "unzipLocation" points to the location of the unzipped deployment data.
 */
@Deprecated
@XmlRootElement( name = "PrepareStep" )
public class UnzipStep extends WorkStepItem
{

  public final static String STEP_NAME = "PrepareStep";
  private String             unzipLocation;

  /**
   * Default constructor
   */
  public UnzipStep()
  {
    // Subclasses replace this id right after super runs, so only plain UnzipStep instances keep
    // "PrepareStep".
    super(STEP_NAME);
  }

  /**
   * Creates a work step using the specified file location.
   * @param unzipLocation
   */
  public UnzipStep(final File unzipLocation)
  {
    super(STEP_NAME);
    // Stored as an absolute path; a relative file resolves against the current working directory
    // at this moment.
    this.unzipLocation = unzipLocation.getAbsolutePath();
  }

  /**
   * Returns the location of the decompressed deployment data
   * @return
   */
  @XmlElement( name = "UnzipLocation" )
  public String getUnzipLocation()
  {
    return unzipLocation;
  }

  /**
   * Sets the decompressed file location
   * @param unzipLocation
   */
  public void setUnzipLocation( final String unzipLocation )
  {
    this.unzipLocation = unzipLocation;
  }

  /**
   * Used as helper method to simplify file access.
   * @return the location of the decompressed deployment data
   */
  @XmlTransient
  public File getUnzipFileLocation()
  {
    // Throws a NullPointerException while unzipLocation is unset.
    return new File( unzipLocation );
  }

  /**
   * Used as helper method to simplify file access.
   * @param unzipLocation
   */
  public void setUnzipFileLocation( final File unzipLocation )
  {
    this.unzipLocation = unzipLocation.getAbsolutePath();
  }

}
