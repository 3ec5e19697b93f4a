/*
 * Moves files to and from one remote directory over SFTP using the j2ssh library. configure must
 * run first. It reads host, port, user, password, target directory and an optional private key
 * path into a ConnectionInformation, and checks that the key file can be read. connect then opens
 * the SSH session, authenticates with the key if one was configured and with the password
 * otherwise, opens the SFTP channel and changes into the configured directory. send, delete,
 * retrieveFileIfPresent and list all work over that channel, and disconnect closes the channel and
 * then the session.
 */
package com.telmerex.transport.connection.connectors;

import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.authentication.PublicKeyAuthenticationClient;
import com.sshtools.j2ssh.authentication.SshAuthenticationClient;
import com.sshtools.j2ssh.configuration.ConfigurationLoader;
import com.sshtools.j2ssh.sftp.SftpFile;
import com.sshtools.j2ssh.transport.HostKeyVerification;
import com.sshtools.j2ssh.transport.TransportProtocolException;
import com.sshtools.j2ssh.transport.publickey.SshPrivateKey;
import com.sshtools.j2ssh.transport.publickey.SshPrivateKeyFile;
import com.sshtools.j2ssh.transport.publickey.SshPublicKey;
import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.transport.TransportException;
import com.telmerex.transport.connection.ConnectionInformation;
import com.telmerex.transport.connection.TransportConnector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transport connector that sends and retrieves files over SFTP.
 */

public class SSHFTPTransportConnector implements TransportConnector
{
    private static final Logger LOG = LoggerFactory.getLogger(SSHFTPTransportConnector.class);
    
    private static final String HOST_CONFIG = "Host";
    private static final String PORT_CONFIG = "Port";
    private static final String USERNAME_CONFIG = "UserName";
    private static final String PASSWORD_CONFIG = "Password";
    private static final String LOCATION_CONFIG = "Location";
    private static final String PRIVATEKEY_CONFIG = "PrivateKey";
    
    /**
     * Null when no PrivateKey entry is configured; connect uses this to choose password
     * authentication over public key authentication.
     */
    private File privateKeyFile;
    private HostKeyVerifier hostKeyVerifier = new HostKeyVerifier();
    /**
     * Built by configure and read by connect, send, toString and the path fallbacks, so those must
     * not be called before configure.
     */
    private ConnectionInformation sftpConnectionInformation;
    /**
     * Set by connect. isAlive looks only at this session, while the file operations use
     * connectorClient, the SFTP channel opened over it.
     */
    private SshClient sshClient;
    private SftpClient connectorClient;
    
    
    public static class HostKeyVerifier implements HostKeyVerification
    {
        public boolean verifyHost(String hostname, SshPublicKey sshPublicKey) throws TransportProtocolException
        {
            return true;
        }
    }
    
    @Override
    public void configure(Configuration configuration) throws ConfigurationException
    {
        try
        {
            // Prepares the j2ssh library before any client is built; its own
            // ConfigurationException is rewrapped in this project's ConfigurationException so
            // callers see one exception type.
            ConfigurationLoader.initialize(false);
        }
        catch (com.sshtools.j2ssh.configuration.ConfigurationException e)
        {
            throw new ConfigurationException("Unable to configure SSH library", e);
        }
        // Each missing entry falls back to a default: localhost, port 22, and an empty string for
        // user name, password and location.
        String hostName = configuration.hasChild(HOST_CONFIG) ? configuration.getChild(HOST_CONFIG).getContent() : "localhost";
        // A Port value that is not a whole number makes Integer.parseInt throw
        // NumberFormatException, which is not caught here.
        int portNumber = configuration.hasChild(PORT_CONFIG) ? Integer.parseInt(configuration.getChild(PORT_CONFIG).getContent()) : 22;
        String userName = configuration.hasChild(USERNAME_CONFIG) ? configuration.getChild(USERNAME_CONFIG).getContent() : "";
        // The password also serves as the key passphrase when a protected private key is used, as
        // connect shows.
        String password = configuration.hasChild(PASSWORD_CONFIG) ? configuration.getChild(PASSWORD_CONFIG).getContent() : "";
        String destinationPath = configuration.hasChild(LOCATION_CONFIG) ? configuration.getChild(LOCATION_CONFIG).getContent() : "";
        sftpConnectionInformation = new ConnectionInformation(hostName, portNumber, userName, password, destinationPath);

        String privateKeyFilename = configuration.hasChild(PRIVATEKEY_CONFIG) ? configuration.getChild(PRIVATEKEY_CONFIG).getContent() : "";
        // An empty or absent PrivateKey entry means password login; otherwise the file is checked
        // now, so a bad path fails at configure time rather than at connect.
        if (privateKeyFilename.length() > 0)
        {
            privateKeyFile = new File(privateKeyFilename);
            if (privateKeyFile.exists() && privateKeyFile.isFile() && privateKeyFile.canRead())
            {
                // Everything seems to be Ok, file exists.
            }
            else
            {
                throw new ConfigurationException("Private key file cannot be found or read: " + privateKeyFilename);
            }
        }
        else
        {
            // Reset explicitly, so configuring again without a key drops a key that an earlier
            // configure call had set.
            privateKeyFile = null;
        }
        
    }

    @Override
    public void connect() throws TransportException
    {
        //First establish connection
        try
        {
            LOG.debug("Connecting to SSHFTP-server");
            // A fresh SshClient is created on each call, and it replaces the reference that
            // isAlive and disconnect use.
            sshClient = new SshClient();
            LOG.debug("Connecting to ssh server " + sftpConnectionInformation.getHostName() + ':' + sftpConnectionInformation.getPortNumber());
            sshClient.connect(sftpConnectionInformation.getHostName(),sftpConnectionInformation.getPortNumber(),hostKeyVerifier);
            LOG.debug("We have connected to the remote SSHFTP Server, attempting authentication");
            SshAuthenticationClient authenticationClient;
            if (privateKeyFile != null)
            {
                LOG.debug("Attempting public key authentication");
                PublicKeyAuthenticationClient pubkeyClient = new PublicKeyAuthenticationClient(); 
                pubkeyClient.setUsername(sftpConnectionInformation.getUserName());
                SshPrivateKeyFile sshPrivateKeyFile = SshPrivateKeyFile.parse(privateKeyFile);
                // The configured password is used as the passphrase only when the key file says it
                // is protected; an unprotected key is opened with null.
                SshPrivateKey privateKey = sshPrivateKeyFile.toPrivateKey(sshPrivateKeyFile.isPassphraseProtected() ? sftpConnectionInformation.getPassword() : null);
	            pubkeyClient.setKey(privateKey);
	            authenticationClient = pubkeyClient;
            }
            else
            {
                LOG.debug("Attempting password authentication");
	            PasswordAuthenticationClient passwordAuthClient = new PasswordAuthenticationClient();
	            passwordAuthClient.setUsername(sftpConnectionInformation.getUserName());
	            passwordAuthClient.setPassword(sftpConnectionInformation.getPassword());
	            authenticationClient = passwordAuthClient;
            }
            // Any authentication result other than COMPLETE counts as failure.
            int connectionResult = sshClient.authenticate(authenticationClient);
            if (connectionResult == AuthenticationProtocolState.COMPLETE)
            {
                LOG.debug("Attempting sftp channel");
                connectorClient = sshClient.openSftpClient();
	            LOG.debug("Changing to target directory " + sftpConnectionInformation.getDestinationPath());
                connectorClient.cd(sftpConnectionInformation.getDestinationPath());
            }
            else
            {
                LOG.error("Unable to connect to SSHFTP destination");
                // Closes the session before throwing, so a failed login does not leave the SSH
                // connection open; disconnect checks connectorClient for null, since no channel
                // was opened on this path.
                disconnect();
                throw new TransportException("Authentication with SSH FTP server failed");
            }
        }
	    catch (IOException e)
	    {
	        LOG.error("IOException occurred while attempting connection to SSHFTP Remote destination", e);
	        // Any IO failure during connect, key parsing, authentication or the cd closes what was
	        // opened and is reported as a TransportException.
	        disconnect();
	        throw new TransportException("Unable to connect to SSH FTP server, probably configuration error", e);
	    }
    }

    @Override
    public void delete(String fileName, String destinationPath) throws TransportException
    {
        // Fails fast when the session is closed or connect never ran.
        if (!isAlive())
        {
            throw new TransportException("Unable to delete file, connector no longer alive");
        }
        // A null or empty path means the configured location.
        destinationPath = getValidDestination(destinationPath);
        //Switch to the given destination; if it cannot be entered, nothing is deleted
        try
        {
            try
            {
                connectorClient.cd(destinationPath);
            }
            catch (IOException e)
            {
                // Thrown inside the outer try, but as a TransportException rather than an
                // IOException, so it passes the outer catch and keeps its own message.
                throw new TransportException("Unable to change to given destination directory: " + destinationPath, e);
            }
            // fileName is resolved relative to the directory just entered, and the channel stays
            // in that directory afterwards.
            connectorClient.rm(fileName);
        } 
        catch (IOException e)
        {
            throw new TransportException("IO error deleting TransportPackage from currentDestinationPath: " + destinationPath, e);
        }
    }

    @Override
    public void disconnect()
    {
        LOG.debug("Disconnecting SSHFTPConnector");
        // Does nothing when connect never created a session.
        if (sshClient != null)
        {
            try
            {
                if (connectorClient != null)
                {
                    // The SFTP channel is closed before the session it runs over.
                    connectorClient.quit();
                }
	            sshClient.disconnect();
            }
            catch (IOException e)
            {
            	// IO errors are logged and not passed on, which lets connect call disconnect while
            	// it is already handling a failure.
            	LOG.error("An SFTP error occurred during disconnecting", e);
            }
        }
    }

    @Override
    public List<String> list(String endsWith) throws TransportException
    {
        List<String> listedFiles = new ArrayList<String>();
        List<SftpFile> sftps;
        try
        {
            // Lists the channel's current directory. That is the configured location after connect
            // or send, but whichever directory the last delete or retrieveFileIfPresent entered.
            sftps = connectorClient.ls();
            for (SftpFile f : sftps) 
            {
                // A null or empty suffix keeps every entry; with ".xml", the names a.xml and b.txt
                // give just a.xml.
                if (endsWith == null || "".equals(endsWith) || f.getFilename().endsWith(endsWith))
                {
                    listedFiles.add(f.getFilename());
                }
            }
            
        } 
        catch (IOException e)
        {
            throw new TransportException(e.getMessage());
        }
        return listedFiles;
	}

    @Override
	public byte[] retrieveFileIfPresent(String fileName, String destinationPath) throws TransportException
    {
        if (!isAlive())
        {
            throw new TransportException("Unable to retrieve file, connector no longer alive");
        }
        destinationPath = getValidDestination(destinationPath);
        //Switch to the given destination, falling back to the configured destination path
        try
        {
            LOG.debug("SSHFTPConnector, retrieving file: " + fileName + " from destinationPath: " + destinationPath);
            // The whole remote file is buffered in memory and returned as one array.
            ByteArrayOutputStream notificationByteStream = new ByteArrayOutputStream();
            byte[] fileContents = null;
            try
            {
                try
                {
                    connectorClient.cd(destinationPath);
                }
                catch (IOException e)
                {
                    // If the requested directory cannot be entered, the configured location is
                    // used instead; if that cd also fails, the IOException reaches the outer
                    // catch.
                    connectorClient.cd(sftpConnectionInformation.getDestinationPath());
                }
                try
                {
                    connectorClient.get(fileName,notificationByteStream);
                    fileContents = notificationByteStream.toByteArray();
                }
                catch (IOException e)
                {
                    // Any failure of get, not only a missing file, makes the method return null
                    // instead of throwing.
                    fileContents = null; //File is not there;
                }
            }
            finally
            {
                // close is declared to throw IOException, which the outer catch handles; the bytes
                // were already copied out by toByteArray.
                notificationByteStream.close();
            }
            return fileContents;
        }
        catch (IOException e)
        {
            throw new TransportException("IO error retrieving FileContents from currentDestinationPath: " + destinationPath, e);
        }
    }
    
    /**
     * Switch back to the default destination path if the input path is not valid.
     * @param destinationPath The path to validate.
     * @return valid destinationPath
     */
    private String getValidDestination(String destinationPath)
    {
        // Example: null or "" gives the configured Location, and "/in" is returned unchanged; the
        // path is not checked to exist here.
        if (destinationPath == null || destinationPath.length() == 0)
        {
            return sftpConnectionInformation.getDestinationPath();
        }
        else
        {
            return destinationPath;
        }
    }
    
    @Override
    public boolean isAlive()
    {
        // False before connect. Afterwards it reflects only the SSH session, not whether the SFTP
        // channel is still open.
        return sshClient != null ? sshClient.isConnected() : false;
    }

    
    @Override
    public void send(File transportFile) throws TransportException
    {
        if (!isAlive())
        {
            throw new TransportException("Unable to send, connector no longer alive");
        }
        
        try
        {
            // Always uploads to the configured location, whatever directory a previous delete or
            // retrieve moved to.
            connectorClient.cd(sftpConnectionInformation.getDestinationPath());
            //Put files with .busy extension first, then rename them
            LOG.debug("Uploading file " + transportFile.getName() + ".busy");
            // The upload goes to name.busy first and is renamed afterwards, so report.xml shows up
            // as report.xml.busy during the transfer, and a listing filtered on ".xml" only sees
            // the finished file.
            connectorClient.put(transportFile.getAbsolutePath(),transportFile.getName() + ".busy");
        	LOG.debug("Renaming file " + transportFile.getName());
        	// If the rename fails, the .busy file stays on the server and a TransportException is
        	// thrown.
        	connectorClient.rename(transportFile.getName() + ".busy" , transportFile.getName());
        }
        catch (IOException e)
        {
            LOG.error("Error sending TransportPackage.", e);
            throw new TransportException("SSH/SFTP error sending TransportPackage to currentDestinationPath: " + sftpConnectionInformation.getDestinationPath(), e);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[SSHSender Host=");
        sb.append(sftpConnectionInformation.getHostName());
        sb.append(" Port=");
        sb.append(sftpConnectionInformation.getPortNumber());
        sb.append(" UserName=");
        sb.append(sftpConnectionInformation.getUserName());
        // The password is masked; its value never appears in the text.
        sb.append(" Password=*****");
        if (privateKeyFile != null)
        {
            sb.append(" PrivateKeyFile");
            sb.append(privateKeyFile.getAbsolutePath());
        }
        sb.append("Location=");
        sb.append(sftpConnectionInformation.getDestinationPath());
        sb.append(']');
        return sb.toString();
    }

}
