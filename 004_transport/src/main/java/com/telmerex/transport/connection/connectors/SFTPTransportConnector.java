package com.telmerex.transport.connection.connectors;

import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.sftp.SFtp;
import com.jscape.inet.sftp.SFtpParameters;
import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.transport.TransportException;
import com.telmerex.transport.connection.ConnectionInformation;
import com.telmerex.transport.connection.TransportConnector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * The SFTP transporter is used to send data via secure FTP.
 * The SFTP transporter is configured with a set of {@link ConnectionInformation connection info}.
 * This information is used to establish and set-up a connection to the FTP server.
 */
public class SFTPTransportConnector implements TransportConnector {

    private static final Logger LOG = LoggerFactory.getLogger(SFTPTransportConnector.class);

    public static final String CONFIG_FTP_HOST = "FTPHost";
    public static final String CONFIG_FTP_PORT = "FTPPort";
    public static final String CONFIG_FTP_USERNAME = "FTPUserName";
    public static final String CONFIG_FTP_PASSWORD = "FTPPassword";
    public static final String CONFIG_FTP_LOCATION = "Location";
    public static final String CONFIG_SSH_HOST = "SSHHost";
    public static final String CONFIG_SSH_USERNAME = "SSHUserName";
    public static final String CONFIG_SSH_PASSWORD = "SSHPassword";
    public static final String CONFIG_SSH_PORT = "SSHPort";

    public static final boolean PASSIVE = true;
    public static final boolean ACTIVE = false;

    public static final String CONNECTION_MODE_ACTIVE = "Active";

    public static final int CONNECTION_TIMEOUT = 60000;
    public static final String CONNECTION_MODE_CONFIG = "ConnectionMode";

    /**
     * Two endpoints: the SSH connection carries the tunnel, and the FTP host, port and credentials
     * are given to SFtp inside it.
     */
    private ConnectionInformation ftpConnectionInformation;
    private ConnectionInformation sshConnectionInformation;
    /**
     * The FTP client to use for connecting to the destination.
     */
    private SFtp connectorClient = null;
    /**
     * true = passive (PASSIVE), false = active. Any configured value other than "Active", in any
     * case, gives passive.
     */
    private boolean connectionMode = PASSIVE;

    /**
     * Configures the system with the given configuration
     *
     * @param configuration The configuration to set in the system for connecting.
     */
    @Override
    public void configure(Configuration configuration) throws ConfigurationException {
        String ftpHost = configuration.hasChild(CONFIG_FTP_HOST) ? configuration.getChild(CONFIG_FTP_HOST).getContent() : "localhost";
        int ftpPort = configuration.hasChild(CONFIG_FTP_PORT) ? Integer.parseInt(configuration.getChild(CONFIG_FTP_PORT).getContent()) : 21;
        String ftpUserName = configuration.hasChild(CONFIG_FTP_USERNAME) ? configuration.getChild(CONFIG_FTP_USERNAME).getContent() : "anonymous";
        String ftpPassword = configuration.hasChild(CONFIG_FTP_PASSWORD) ? configuration.getChild(CONFIG_FTP_PASSWORD).getContent() : "transport@transfer.example";
        String ftpDestinationPath = configuration.hasChild(CONFIG_FTP_LOCATION) ? configuration.getChild(CONFIG_FTP_LOCATION).getContent() : "/";
        ftpConnectionInformation = new ConnectionInformation(ftpHost, ftpPort, ftpUserName, ftpPassword, ftpDestinationPath);

        String sshHost = configuration.hasChild(CONFIG_SSH_HOST) ? configuration.getChild(CONFIG_SSH_HOST).getContent() : "localhost";
        // The SSH port defaults to 22, the standard SSH port.
        int sshPort = configuration.hasChild(CONFIG_SSH_PORT) ? Integer.parseInt(configuration.getChild(CONFIG_SSH_PORT).getContent()) : 22;
        String sshUserName = configuration.hasChild(CONFIG_SSH_USERNAME) ? configuration.getChild(CONFIG_SSH_USERNAME).getContent() : "anonymous";
        String sshPassword = configuration.hasChild(CONFIG_SSH_PASSWORD) ? configuration.getChild(CONFIG_SSH_PASSWORD).getContent() : "transport@transfer.example";
        sshConnectionInformation = new ConnectionInformation(sshHost, sshPort, sshUserName, sshPassword, "/");

        String connectionModeString = configuration.hasChild(CONNECTION_MODE_CONFIG) ? configuration.getChild(CONNECTION_MODE_CONFIG).getContent() : "Passive";
        if (connectionModeString.equalsIgnoreCase(CONNECTION_MODE_ACTIVE)) {
            this.connectionMode = ACTIVE;
        } else {
            this.connectionMode = PASSIVE;
        }
    }

    /**
     * Connects the transport system with a remote destination using the connection information.
     *
     * @throws TransportException When a connection to the remote destination could not be establised.
     */
    @Override
    public void connect() throws TransportException {
        // A new client is built on each connect. The previous client, if any, is replaced without
        // being disconnected.
        SFtpParameters sshParams = new SFtpParameters(sshConnectionInformation.getHostName(), sshConnectionInformation.getPortNumber(), sshConnectionInformation.getUserName(), sshConnectionInformation.getPassword());
        connectorClient = new SFtp(sshParams, ftpConnectionInformation.getHostName(), ftpConnectionInformation.getUserName(), ftpConnectionInformation.getPassword(), ftpConnectionInformation.getPortNumber());
        connectorClient.setPassive(connectionMode);
        boolean success = false;
        int maxAttempts = 5;
        int numAttempts = 0;

        // numAttempts <= maxAttempts allows six tries in total (the first plus five retries)
        // before giving up. There is no delay between tries.
        while (!success) {
            try {
                numAttempts++;
                connectorClient.connect();
                LOG.info("Connection to SFTP server has been established");
                // Binary mode, timeout and directory are set only after a successful connect. A
                // failure in setDir also counts as a failed attempt and reconnects.
                connectorClient.setBinary();
                connectorClient.setTimeout(CONNECTION_TIMEOUT);
                LOG.info("Changing active SFTP directory to " + ftpConnectionInformation.getDestinationPath());
                connectorClient.setDir(ftpConnectionInformation.getDestinationPath());
                success = true;
            } catch (FtpException e) {
                if (numAttempts <= maxAttempts) {
                    LOG.error("Error connecting to SFTP server, trying again...");
                    continue;
                } else {
                    // Only logs a possible JDK cause before the final exception. It doesn't change
                    // the outcome.
                    checkJDK();
                    throw new TransportException("Could not connect to SFTP server after " + maxAttempts + " attempts", e);
                }
            }
        }

    }

    /**
     * Disconnects the transport system form a remote destination.
     */
    @Override
    public void disconnect() {
        if (connectorClient != null) {
            try {
                LOG.debug("Disconnecting from SFTP");
                connectorClient.disconnect();
                // Cleared only on a clean disconnect. If disconnect throws, the client stays set
                // and isAlive may still probe it.
                connectorClient = null;
            } catch (FtpException e) {
                LOG.error("An IO error occurred during SFTP disconnecting", e);
            }
        } else {
            LOG.warn("Error while disconnecting, FTP Connector was not connected");
        }
    }

    /**
     * Sends the given data to a remote destination.
     *
     * @param transportPackage The data to send to a remote destination.
     * @throws TransportException When a transport session could not be established or data could not be send
     */
    @Override
    public void send(File transportPackage) throws TransportException {

        if (transportPackage == null) {
            throw new TransportException("Did not receive valid data to transport.");
        }
        // isAlive sends a NOOP, so each operation costs an extra round trip and fails fast if the
        // session dropped.
        if (!isAlive()) {
            throw new TransportException("Unable to send, connector no longer alive");
        }
        try {
            // The upload goes to the configured location under a ".busy" name and is then renamed.
            // A poller filtering on the real extension never sees a partial file. If the upload
            // fails, the ".busy" file may remain.
            connectorClient.setDir(ftpConnectionInformation.getDestinationPath());
            LOG.debug("Uploading file " + transportPackage.getName() + ".busy");
            connectorClient.upload(transportPackage, transportPackage.getName() + ".busy");
            LOG.debug("Renaming file " + transportPackage.getName());
            connectorClient.renameFile(transportPackage.getName() + ".busy", transportPackage.getName());
        } catch (FtpException e) {
            throw new TransportException("An SFTP error occurred during transport", e);
        }
    }

    /**
     * Delete a file form a remote destination.
     *
     * @param fileName        the path or identification of the file
     * @param destinationPath the path of the destination
     * @throws TransportException when a the transport session could not be established or file could not be deleted fro the remote destination
     */
    @Override
    public void delete(final String fileName, String destinationPath) throws TransportException {
        if (!isAlive()) {
            throw new TransportException("Unable to delete, connector no longer alive");
        }
        // Null or empty means the configured location. A path that cannot be entered fails the
        // delete in the catch below, so no file of the same name is deleted elsewhere.
        destinationPath = getValidDestination(destinationPath);
        try {
            try {
                connectorClient.setDir(destinationPath);
            } catch (FtpException e) {
                throw new TransportException("Unable to change directory to given destination path: " + destinationPath, e);
            }
            connectorClient.deleteFile(fileName);
            LOG.info("SFTP deleted " + fileName + " from destination");
        } catch (FtpException e) {
            throw new TransportException("An SFTP error occurred while trying to delete file " + fileName, e);
        }
    }

    /***
     * Retrieves a file from the given destination and filelocation.
     *
     * @param fileName        the location of the file
     * @param destinationPath the path of the destination
     * @return File The contents of the requested file or null no file could be found or retrieved
     * @throws TransportException when a the transport session could not be established
     */
    @Override
    public byte[] retrieveFileIfPresent(String fileName, String destinationPath) throws TransportException {
        if (!isAlive()) {
            throw new TransportException("Unable to retrieve file, connector no longer alive");
        }
        destinationPath = getValidDestination(destinationPath);
        try {
            try {
                connectorClient.setDir(destinationPath);
            } catch (FtpException e) {
                connectorClient.setDir(ftpConnectionInformation.getDestinationPath());
                LOG.debug("Unable to change directory to given destination path, using default");
            }
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // The whole file is buffered in memory. Any FTP error, including a missing file or a
            // failed fallback setDir, gives null instead of an exception.
            connectorClient.download(bout, fileName);
            return bout.toByteArray();
        } catch (FtpException e) {
            return null;
        }
    }

    @Override
    public List<String> list(String endsWith) throws TransportException {
        // No liveness check, so a null client (never connected or after disconnect) throws
        // NullPointerException. The listing is of the current directory, which earlier calls may
        // have changed.
        List<String> listedFiles = new ArrayList<String>();
        try {
            Enumeration<String> names = connectorClient.getNameListing();
            while (names.hasMoreElements()) {
                String element = names.nextElement();
                // Null or empty endsWith matches every name. Matching is case-sensitive.
                if (endsWith == null || "".equals(endsWith) || element.endsWith(endsWith)) {
                    listedFiles.add(element);
                }
            }
        } catch (FtpException e) {
            // Only the message is kept; the FtpException cause is dropped.
            throw new TransportException(e.getMessage());
        }
        return listedFiles;
    }

    /**
     * Return a valid destination path
     *
     * @param destinationPath the given destination path, can be null
     * @return the given destination path, or if the given one is null or empty, the default destination
     */
    private String getValidDestination(String destinationPath) {
        if (destinationPath == null || destinationPath.length() == 0) {
            destinationPath = ftpConnectionInformation.getDestinationPath();
        }
        return destinationPath;
    }

    /**
     * Indicates whether the system has an active connection to a remote destination.
     *
     * @return <code>true</code> when connected, <code>false</code> when not.
     */
    @Override
    public boolean isAlive() {
        // A null client means never connected or cleanly disconnected. A failed NOOP marks the
        // session dead, but the client isn't cleared.
        if (connectorClient != null) {
            try {
                connectorClient.noop();
            } catch (FtpException e) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Takes effect at the next connect(), where it is passed to setPassive. A later configure()
     * overrides it.
     */
    public void setConnectionMode(boolean connectionMode) {
        this.connectionMode = connectionMode;
    }

    private static void checkJDK() {
        LOG.debug("Checking JDK version for SFTP...");
        String version = System.getProperty("java.version");
        // Flags Java versions below 1.4.1 by prefix. Versions like "1.4.1" or "17" fall to the
        // else branch.
        if (version.startsWith("1.4.0") || version.startsWith("1.3") || version.startsWith("1.2") || version.startsWith("1.1") || version.startsWith("1.0")) {
            LOG.error("SFTP error, can be JDK issue: JDK version should be 1.4.1 or higher, or JCE should be installed");
        } else {
            LOG.debug("Found correct JDK version for SFTP");
        }
    }

    /**
     * Returns a string representation of this {@link SFTPTransportConnector}.
     *
     * @return A string representation of this SFTPSenderConfiguration
     */
    @Override
    public String toString() {
        // Passwords for both endpoints are left out so the string can be logged. It assumes
        // configure ran; otherwise the connection fields are null and this throws.
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("SFTPSender");
        builder.append(" FTPHost=");
        builder.append(ftpConnectionInformation.getHostName());
        builder.append(" FTPPort=");
        builder.append(ftpConnectionInformation.getPortNumber());
        builder.append(" FTPUserName=");
        builder.append(ftpConnectionInformation.getUserName());
        builder.append(" ConnectionMode=");
        builder.append(connectionMode);
        builder.append(" FTPLocation=");
        builder.append(ftpConnectionInformation.getDestinationPath());
        builder.append(" SSHHost=");
        builder.append(sshConnectionInformation.getHostName());
        builder.append(" SSHPort=");
        builder.append(sshConnectionInformation.getPortNumber());
        builder.append(" SSH Username=");
        builder.append(sshConnectionInformation.getUserName());
        builder.append("]");
        return builder.toString();
    }
}
