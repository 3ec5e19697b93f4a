package com.telmerex.transport.connection.connectors;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.transport.TransportException;
import com.telmerex.transport.connection.TransportConnector;
import com.telmerex.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Local filesystem implementation of the TransportConnector interface
 *
 */
public class FileTransportConnector implements TransportConnector
{
    private static final Logger LOG = LoggerFactory.getLogger(FileTransportConnector.class);

    /**
     * Destination path to a destination where the sender should store the data
     */
    private File destinationPath = null;

    /**
     * The (sub-)sender configuration method.
     *
     * @param configuration The configuration information that must be used to configure the connector.
     * @throws ConfigurationException Thrown in the case of any configuration error
     */
    public void configure( Configuration configuration ) throws ConfigurationException
    {
        // Location is the only option read; this configure takes no defaults, unlike the FTP
        // connector.
        destinationPath = new File( configuration.getChild( "Location" ).getContent() );
    }

    /**
     * The connect method.
     * For the local filesystem connector, this is void
     *
     * @throws com.telmerex.transport.TransportException
     *          If the connector is unable to connect
     */
    public void connect() throws TransportException
    {
        // The connect method for the local filesystem, does nothing
    }

    /**
     * The disconnect method.
     * For the local filesystem connector, does nothing
     */
    public void disconnect()
    {
        // The disconnect method for the local filesystem, does nothing
    }

    @Override
    public boolean isAlive()
    {
        return true;
    }

    public void delete(String filename, String destinationPath ) throws TransportException
    {
        // The default location replaces an empty path or one that does not exist on disk. A null
        // path throws NullPointerException before that check.
        if (destinationPath.equals("") || !new File(destinationPath).exists())
        {
            destinationPath = this.destinationPath.toString();
        }
        // Adds a separator so the file name is appended as a child: "/out" with "a.zip" gives
        // "/out/a.zip".
        if (!destinationPath.endsWith("/"))
        {
           destinationPath += "/";
        }
        File deletableFile = new File(destinationPath + filename);
        // A failed delete, for example of a missing file, is only logged at debug level and never
        // raised.
        boolean deleteSuccess = deletableFile.delete();
        if (!deleteSuccess)
        {
            LOG.debug("Failed to delete " + filename + " from local filesystem");
        } else
        {
            LOG.debug("Delete of " + filename +  " on local filesystem was succesfull");
        }

    }

    /**
     * The send method for sending a transport package to the local filesystem.
     *
     * @param transportPackage The transport package that must be send.
     * @throws TransportException Thrown in the case of any error.
     */
    public void send( File transportPackage ) throws TransportException
    {
        LOG.debug( "Local filesystem, trying to copy transportPackage: " + transportPackage.toString() );

        // Creates the location and any missing parents; the exists check below catches the case
        // where that failed.
        destinationPath.mkdirs();

        if ( ! destinationPath.exists() )
        {
            throw new TransportException(
                    "Invalid target location for local copy " + destinationPath.getAbsolutePath());
        } else {
            try
            {
                // Copies under a ".busy" name first and renames it afterwards, so readers of the
                // location never pick up a partially copied package under its final name.
                File destinationFile = new File(destinationPath + "/" + transportPackage.getName() + ".busy");
                FileUtils.copy( transportPackage, destinationFile, true );

                LOG.debug( "Copy to destination complete, renaming .busy file on destination");

                // A failed rename, for example when the target name is already taken on some
                // platforms, leaves the ".busy" file in place and raises an error.
                boolean renamePackage = destinationFile.renameTo(new File(destinationPath + "/" + transportPackage.getName()));
                if (!renamePackage)
                {
                    throw new TransportException("Unable to copy and rename " + destinationFile.toString() + " on destination");
				}
            } catch (IOException e)
            {
                throw new TransportException("Invalid destination path for ", e);
            }
        }
    }

    @Override
    public List<String> list ( String endsWith ) throws TransportException
    {
        // File.list returns null when the location is missing or cannot be read, and that case
        // gives an empty list.
        String[] foundFiles = destinationPath.list( new ListFilter( endsWith ) );
        if ( foundFiles != null )
        {
            return Arrays.asList( foundFiles );
        }
        else
        {
            return Collections.emptyList();
        }
    }


    private static class ListFilter implements FilenameFilter
    {
        private String endsWith = null;

        public ListFilter ( String endsWith )
        {
            this.endsWith = endsWith;
        }

        @Override
        public boolean accept ( File dir, String name )
        {
            // A null suffix makes endsWith throw NullPointerException; an empty suffix matches
            // every name.
            return name.endsWith( endsWith );
        }
    }

    /**
     * The retrieve method reads the contents of a file if it is present
     * @param fileName  Name of the file to read from
     * @param destinationPath a full path to the file
     * @return  array of Bytes containing the contents of the file or null in case there is nothing there yet (or no longer)
     * @throws TransportException   thrown if there was an IO error reading the file
     */
    public byte[] retrieveFileIfPresent(String fileName, String destinationPath) throws TransportException
    {
        // Falls back to the configured location in the same way as delete, including the
        // NullPointerException on a null path.
        if (destinationPath.equals("") || !new File(destinationPath).exists())
        {
            destinationPath = this.destinationPath.toString();
        }
        if ( !destinationPath.endsWith( "/" ))
        {
            destinationPath += "/";
        }

        File notificationFile = new File(destinationPath + fileName);
        LOG.debug( "Retrieving notification file if present: " + notificationFile.toString() );


        try
        {
            String resultFile = FileUtils.readFile(notificationFile);
            // The contents pass through a String and are encoded again with the platform default
            // charset, so the bytes returned can differ from the file's bytes for non-ASCII
            // content.
            return resultFile.getBytes();
        }
        catch (FileNotFoundException e)
        {
            return null;
        }
        catch (IOException e)
        {
            throw new TransportException("Unable to read from notification file ", e);
        }
    }

    /**
     * Return some information about the sender.
     * This method is mainly intended to be used for tracing (when externally logged) or debugging.
     *
     * @return A string containing sender specific information
     */
    @Override
    public String toString()
    {
        return "[FileSender destinationPath=" + this.destinationPath + "]";
    }
}
