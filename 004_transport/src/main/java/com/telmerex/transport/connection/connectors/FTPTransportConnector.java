package com.telmerex.transport.connection.connectors;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.transport.TransportException;
import com.telmerex.transport.connection.ConnectionInformation;
import com.telmerex.transport.connection.TransportConnector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FTP implementation of the TransportConnector interface
 * Configuration options:
 * 		Host
 * 		Port
 * 		UserName
 * 		Password
 * 		Location
 * 		ConnectionMode
 *
 */
public class FTPTransportConnector implements TransportConnector
{
    private static final Logger LOG = LoggerFactory.getLogger(FTPTransportConnector.class);

    public static final String HOST_CONFIG = "Host";
    public static final String PORT_CONFIG = "Port";
    public static final String USERNAME_CONFIG = "UserName";
    public static final String PASSWORD_CONFIG = "Password";
    public static final String LOCATION_CONFIG = "Location";
    public static final String CONNECTION_MODE_CONFIG = "ConnectionMode";

    /**
     * Passive is the default connection mode; only a ConnectionMode value equal to "Active" (case
     * ignored) switches it to active.
     */
    public static final boolean PASSIVE = true;
    public static final boolean ACTIVE = false;
    public static final String CONNECTION_MODE_ACTIVE = "Active";

    /**
     * Timeout handed to the FTP client in milliseconds: 60 * 1000 = 60000, one minute.
     */
    public static final int FTP_CONNECTION_TIMEOUT = 60 * 1000;

    private ConnectionInformation connectionInformation = null;

    /**
     * Created anew by every connect call, which first quits the previous client; cleared only by a
     * successful disconnect.
     */
    private FTPClient connectorClient = null;

    private boolean connectionMode = PASSIVE;

    /**
     * The TransportConnector configuration method.
     * 
     * @param configuration
     *            The configuration information that must be used to configure the connector.
     * @throws ConfigurationException
     *             Thrown in the case of any configuration error
     */
    @Override
    public void configure ( Configuration configuration ) throws ConfigurationException
    {
        // Defaults apply to any option the configuration leaves out, so an empty configuration
        // connects anonymously to port 21 on localhost and uses "/" as the location.
        String hostName = "localhost";
        int portNumber = 21;
        String userName = "anonymous";
        String password = "transport@mail.example";
        String destinationPath = "/";
        String connectionModeString = "Passive";

        if ( configuration.hasChild( HOST_CONFIG ) )
        {
            hostName = configuration.getChild( HOST_CONFIG ).getContent();
        }
        if ( configuration.hasChild( PORT_CONFIG ) )
        {
            // A non-numeric Port value makes parseInt throw NumberFormatException, which escapes
            // as an unchecked exception rather than a ConfigurationException.
            portNumber = Integer.parseInt( configuration.getChild( PORT_CONFIG ).getContent() );
        }
        if ( configuration.hasChild( USERNAME_CONFIG ) )
        {
            userName = configuration.getChild( USERNAME_CONFIG ).getContent();
        }
        if ( configuration.hasChild( PASSWORD_CONFIG ) )
        {
            password = configuration.getChild( PASSWORD_CONFIG ).getContent();
        }
        if ( configuration.hasChild( LOCATION_CONFIG ) )
        {
            destinationPath = configuration.getChild( LOCATION_CONFIG ).getContent();
        }
        if ( configuration.hasChild( CONNECTION_MODE_CONFIG ))
        {
            connectionModeString = configuration.getChild( CONNECTION_MODE_CONFIG ).getContent();
        }

        // Any value other than "Active", including misspellings, keeps the passive default.
        if ( connectionModeString.equalsIgnoreCase( CONNECTION_MODE_ACTIVE ) )
        {
            connectionMode = ACTIVE;
        }

        this.connectionInformation = new ConnectionInformation( hostName, portNumber, userName, password, destinationPath );

    }

    /**
     * The connect method.
     * 
     * @throws TransportException
     *             If the connector is unable to connect
     */
    @Override
    public void connect () throws TransportException
    {
        if ( this.connectorClient != null )
        {
            this.disconnect();
        }
        try
        {
            this.connectorClient = new FTPClient();

            this.connectorClient.setRemoteHost(connectionInformation.getHostName());
            this.connectorClient.setRemotePort(connectionInformation.getPortNumber());
            this.connectorClient.setTimeout(FTP_CONNECTION_TIMEOUT);

            LOG.debug("Connecting to FTP Host: " + connectionInformation.getHostName() + " on port: " + connectionInformation.getPortNumber());
            this.connectorClient.connect();
            this.connectorClient.login(connectionInformation.getUserName(), connectionInformation.getPassword());

            // toString masks the password, so this line never logs the credential.
            LOG.info("Connected to FTP server: " + this);

            LOG.debug("Setting FTP options");
            // Binary mode makes uploads and downloads byte for byte, with no line-ending
            // conversion.
            this.connectorClient.setType(FTPTransferType.BINARY);
            if (connectionMode)
            {
                this.connectorClient.setConnectMode(FTPConnectMode.PASV);
            }
            else
            {
                this.connectorClient.setConnectMode(FTPConnectMode.ACTIVE);
            }

            LOG.debug("Changing to target directory " + connectionInformation.getDestinationPath());
            // Leaves the client in the configured location, which list relies on as its working
            // directory.
            this.connectorClient.chdir(connectionInformation.getDestinationPath());
        }
        catch (FTPException e)
        {
            this.disconnect();
            throw new TransportException("An FTP error occurred during connecting", e);
        }
        catch (IOException e)
        {
            this.disconnect();
            throw new TransportException("An IO error occurred during FTP connecting", e);
        }
    }

    /**
     * The logout method.
     */
    @Override
    public void disconnect ()
    {

        if ( this.connectorClient != null )
        {
            try
            {
                LOG.debug("Disconnecting from FTP");
                // The client reference is cleared only when quit succeeds; if quit fails it stays
                // set and the error is only logged.
                this.connectorClient.quit();
                this.connectorClient = null;
            }
            catch (FTPException e)
            {
                LOG.error("An FTP error occurred during disconnecting", e);
            }
            catch (IOException e)
            {
                LOG.error("An IO error occurred during FTP disconnecting", e);
            }
        }
        else
        {
            LOG.warn("Error while disconnecting, FTP Connector was not connected");
        }
    }

    /**
     * Always reports false whatever the state of the client.
     */
    @Override
    public boolean isAlive () {
        return false;
    }

    /**
     * The send method for sending a transport package.
     * 
     * @param transportPackage
     *            The transport package that must be send.
     * @throws TransportException
     *             Thrown in the case of any error.
     */
    public void send ( File transportPackage ) throws TransportException
    {
        if ( transportPackage == null )
        {
            throw new TransportException("Did not receive valid data to transport.");
        }

        // Every send opens a new connection before uploading.
        this.connect();

        try
        {
            // Changes directory again even though connect has already done so, keeping the upload
            // in the configured location.
            this.connectorClient.chdir(connectionInformation.getDestinationPath());

            LOG.debug("Uploading file " + transportPackage.getName() + ".busy" );
            // Uploads under a ".busy" name and renames only after the transfer completes, so a
            // reader that lists the location never sees a partially written package under its
            // final name. For "pkg.zip" the upload is written as "pkg.zip.busy".
            this.connectorClient.put(transportPackage.getCanonicalPath(),
                                     transportPackage.getName() + ".busy");

            LOG.debug("Renaming file " + transportPackage.getName() );
            this.connectorClient.rename(transportPackage.getName() + ".busy",
                                        transportPackage.getName() );
        }
        catch (FTPException e)
        {
            throw new TransportException("FTP error sending TransportPackage to currentDestinationPath: "
                    + connectionInformation.getDestinationPath(),
                    e);
        }
        catch (IOException e)
        {
            throw new TransportException("IO error sending TransportPackage to currentDestinationPath: "
                    + connectionInformation.getDestinationPath(),
                    e);
        }

    }

    @Override
    public List<String> list ( String endsWith ) throws TransportException
    {
        List<String> listedFiles = new ArrayList<String>();
        try
        {
            List<String> nonFilteredFiles = Arrays.asList( this.connectorClient.dir() );

            // A null or empty suffix returns every entry without filtering.
            if ( endsWith == null || "".equals( endsWith ))
            {
                listedFiles.addAll( nonFilteredFiles );
            }
            else
            {
                for ( String f: nonFilteredFiles )
                {
                    if ( f.endsWith( endsWith ) )
                    {
                        listedFiles.add( f );
                    }
                }
            }
        }
        catch ( IOException e )
        {
            LOG.error( "IOException: ", e );
            // Only the message is passed on here; the original exception is logged but not kept as
            // the cause.
            throw new TransportException( e.getMessage() );
        }
        catch ( FTPException fe )
        {
            LOG.error( "FTPException: ", fe );
            throw new TransportException( fe.getMessage() );
        }

        return listedFiles;
    }

    /**
     * The delete method.
     * 
     * @param packageName
     *            The transport package that must be deleted from the FTP server
     * @param destinationPath full destination path to the package
     * @throws TransportException
     *             Thrown in the case of any error.
     */
    public void delete ( String packageName, String destinationPath ) throws TransportException
    {
        this.connect();
        // A null or empty path falls back to the configured location.
        destinationPath = getValidDestination(destinationPath);

        try
        {
            LOG.debug( "FTPConnector is going to delete " + packageName
                       + " from " + destinationPath );
            // If the requested directory cannot be entered, the delete fails rather than delete a
            // file of the same name elsewhere.
            try
            {
                this.connectorClient.chdir(destinationPath);
            } catch (FTPException e)
            {
                throw new TransportException("FTPConnector was unable to change to given destination directory: " + destinationPath, e);
            }
            // An error here, such as a missing file, becomes a TransportException, whereas
            // retrieveFileIfPresent returns null for the same case.
            this.connectorClient.delete( packageName );
        }
        catch (FTPException e)
        {
            throw new TransportException("FTP error deleting TransportPackage from currentDestinationPath: "
                    + connectionInformation.getDestinationPath(),
                    e);
        }
        catch (IOException e)
        {
            throw new TransportException("IO error deleting TransportPackage from currentDestinationPath: "
                    + connectionInformation.getDestinationPath(),
                    e);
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
        this.connect();
        destinationPath = getValidDestination(destinationPath);

        try
        {
            LOG.debug( "Setting Active FTP directory to: " + destinationPath );
            try
            {
                this.connectorClient.chdir(destinationPath);
            } catch (FTPException e)
            {
                this.connectorClient.chdir(connectionInformation.getDestinationPath());
                LOG.warn("FTPConnector was unable to change to given destination directory, setting default");
            }
            LOG.debug( "Retrieving file: " + fileName);
            return this.connectorClient.get( fileName );
        }
        catch (FTPException e)
        {
            return null;
        }
        catch (IOException e)
        {
            throw new TransportException("IO error retrieving FileContents from currentDestinationPath: "
                    + connectionInformation.getDestinationPath(),
                    e);
        }
    }

    /**
     * Verify that destinationPath is valid (not empty or null), if not, return default path from connectionInformation
     * @param destinationPath   Given destination path for given filename
     * @return  destinationPath or default path from connectionInformation
     */
    private String getValidDestination(String destinationPath)
    {
        // Only null and empty strings are replaced; a path made only of whitespace is passed
        // through unchanged.
        if (destinationPath == null || destinationPath.length() == 0)
        {
            destinationPath = connectionInformation.getDestinationPath();
        }
        return destinationPath;
    }


    /**
     * Get some information about the sender.
     * This method is mainly intended to be used for tracing (when externally logged) or debugging.
     * 
     * @return A string containing sender specific information
     */
    @Override
    public String toString ()
    {
        StringBuilder builder = new StringBuilder();
        builder.append( "[FTPSender " );
        builder.append( "Host=" ).append( this.connectionInformation.getHostName() ).append( ' ' );
        builder.append( "Port=" ).append( this.connectionInformation.getPortNumber() ).append( ' ' );
        builder.append( "UserName=" ).append( this.connectionInformation.getUserName() ).append( ' ' );
        builder.append( "Password=***** " );
        builder.append( "Location=" ).append( this.connectionInformation.getDestinationPath() );
        builder.append( ']' );
        return builder.toString();
    }
}
