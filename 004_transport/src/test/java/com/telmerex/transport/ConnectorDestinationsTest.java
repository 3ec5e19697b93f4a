/*
 * Starts an FTP server and an SSH server once for the class, then sends transactions through FTP,
 * SSH-FTP and SFTP connector settings and checks where the packages land. The ftp, sshFtp and sftp
 * helpers build those settings as XML strings from the ports and key file that startServers stores
 * in static fields, so every test depends on that setup having run first. Some tests send through
 * the shared service and read its summary. Others call a connector directly after configured has
 * read the XML, to check that refused logins fail, sessions close and slots are given back.
 */
package com.telmerex.transport;

import static com.telmerex.transport.TransportTestSupport.SERVICE;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmerex.configuration.ConfigurationException;
import com.telmerex.configuration.XMLConfigurationReader;
import com.telmerex.distribution.transport.ConnectionInformation;
import com.telmerex.transport.connection.TransportConnector;
import com.telmerex.transport.connection.connectors.FTPTransportConnector;
import com.telmerex.transport.connection.connectors.SFTPTransportConnector;
import com.telmerex.transport.connection.connectors.SSHFTPTransportConnector;
import com.telmerex.util.URIUtils;

import java.io.File;
import java.nio.file.Files;
import java.io.StringReader;
import java.security.KeyPair;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/**
 * FTP, SSH-FTP (SFTP protocol) and SFTP (FTP through an SSH tunnel) destinations against real
 * servers on 127.0.0.1.
 */
class ConnectorDestinationsTest {

    /**
     * These fields are set once in startServers and read by every helper that builds destination
     * XML.
     */
    private static File ftpRoot;
    private static File sshRoot;
    private static int ftpPort;
    private static int sshPort;
    private static File keyFile;

    @BeforeAll
    static void startServers() throws Exception {
        ftpRoot = TransportTestSupport.folder("ftp-root");
        sshRoot = TransportTestSupport.folder("ssh-root");
        // The server picks a free port, and the helpers write it into each destination's XML.
        ftpPort = TestServers.ftp(ftpRoot);
        keyFile = new File(TransportTestSupport.folder("keys"), "id_rsa.pem");
        // The private key is written encrypted under this passphrase, which is later passed as the
        // Password for the key login.
        KeyPair userKey = TestServers.pemKey(keyFile, "key-secret");
        // The server accepts the public half of this pair as a login key.
        sshPort = TestServers.ssh(sshRoot, userKey);
    }

    @Test
    void ftpInPassiveAndActiveMode() throws Exception {
        TransportTestSupport.sendAndConfirm("tcm:0-501-66560", ftp(TestServers.PASSWORD, "Passive"), new File(ftpRoot, "incoming"));
        // The same send again in Active mode, where the FTP server opens the data connection back
        // to the client.
        TransportTestSupport.sendAndConfirm("tcm:0-502-66560", ftp(TestServers.PASSWORD, "Active"), new File(ftpRoot, "incoming"));
    }

    @Test
    void pollingFtpDestinationHoldsFewLogins() throws Exception {
        String[] ids = {"tcm:0-503-66560", "tcm:0-504-66560"};
        File incoming = new File(ftpRoot, "incoming");
        for (String id : ids) {
            SERVICE.handleTransaction(TransportTestSupport.instructions(id, "Commit", false,
                    TransportTestSupport.contentPackage(id), ftp(TestServers.PASSWORD, "Passive")));
            TransportTestSupport.awaitFile(incoming, URIUtils.createFileSafeName(id) + ".Content.zip");
        }
        // Samples the server's login count every 100 ms for 30 samples, about three seconds, while
        // both transactions wait for deployer feedback; the highest count seen must stay at 6 or
        // less.
        int mostLogins = 0;
        for (int sample = 0; sample < 30; sample++) {
            mostLogins = Math.max(mostLogins, TestServers.ftpLogins());
            Thread.sleep(100);
        }
        assertTrue(mostLogins <= 6, mostLogins + " logins at once");
        for (String id : ids) {
            // Finishes both transactions, so the polling that the loop above measured stops.
            TransportTestSupport.dropDeployerState(incoming, id, TransportTestSupport.deployerState(id, true, null,
                    "PrepareStep", "ProcessingStep", "PreFinalizeStep", "FinalizeStep"));
            TransportTestSupport.awaitSummary(id, "Success");
        }
    }

    @Test
    void sshFtpWithPasswordAndWithKey() throws Exception {
        TransportTestSupport.sendAndConfirm("tcm:0-511-66560", sshFtp(TestServers.PASSWORD, null), new File(sshRoot, "incoming"));
        // With a key file, the Password element holds the key's passphrase instead of the login
        // password.
        TransportTestSupport.sendAndConfirm("tcm:0-512-66560", sshFtp("key-secret", keyFile), new File(sshRoot, "incoming"));
    }

    @Test
    void sftpThroughSshTunnel() throws Exception {
        TransportTestSupport.sendAndConfirm("tcm:0-521-66560", sftp(TestServers.PASSWORD), new File(ftpRoot, "incoming"));
    }

    @Test
    void wrongPasswordFailsTheDestination() throws Exception {
        String[] connectors = {ftp("wrong", "Passive"), sshFtp("wrong", null), sftp("wrong")};
        for (int i = 0; i < connectors.length; i++) {
            // Gives the ids tcm:0-530-66560, tcm:0-531-66560 and tcm:0-532-66560, one per
            // connector.
            String id = "tcm:0-53" + i + "-66560";
            String summary = SERVICE.handleTransaction(TransportTestSupport.instructions(id, "Commit", false,
                    TransportTestSupport.contentPackage(id), connectors[i]));
            assertTrue(summary.contains("state=\"Failed\"") && summary.contains("Unable to establish transport to destination"), summary);
        }
        SSHFTPTransportConnector sshFtp = new SSHFTPTransportConnector();
        // Through the service the failure shows only in the summary, so this connects directly to
        // check that connect itself throws.
        sshFtp.configure(new XMLConfigurationReader().readConfiguration(new InputSource(new StringReader(sshFtp("wrong", null)))));
        assertThrows(TransportException.class, sshFtp::connect, "a refused login is a failed connect");
    }

    @Test
    void failedConnectLeavesNoSessionOpen() throws Exception {
        // The connection count before the test, so that sessions left open by other tests do not
        // count against it.
        int connections = TestServers.ftpConnections();
        // The second setting logs in correctly but points at a folder the server does not have, so
        // connect fails after a successful login.
        String[] refused = {ftp("wrong", "Passive"), ftp(TestServers.PASSWORD, "Passive").replace("/incoming", "/missing")};
        for (String ftp : refused) {
            assertThrows(TransportException.class, configured(new FTPTransportConnector(), ftp)::connect);
        }
        // The count may drop only after the server notices the close, so the test polls instead of
        // asserting at once.
        TransportTestSupport.await(() -> TestServers.ftpConnections() <= connections, "the refused FTP sessions to close");
        SSHFTPTransportConnector sshFtp = configured(new SSHFTPTransportConnector(), sshFtp("wrong", null));
        assertThrows(TransportException.class, sshFtp::connect);
        assertFalse(sshFtp.isAlive(), "the refused SSH session is closed");
    }

    @Test
    void deleteFromMissingFolderDeletesNothing() throws Exception {
        TransportConnector[] connectors = {configured(new FTPTransportConnector(), ftp(TestServers.PASSWORD, "Passive")),
                configured(new SSHFTPTransportConnector(), sshFtp(TestServers.PASSWORD, null)),
                configured(new SFTPTransportConnector(), sftp(TestServers.PASSWORD))};
        // Matched by index to the connectors; SFTP tunnels FTP through SSH, so its files land
        // under the FTP root.
        File[] roots = {ftpRoot, sshRoot, ftpRoot};
        for (int i = 0; i < connectors.length; i++) {
            File kept = new File(roots[i], "incoming/kept-" + i + ".state.xml");
            Files.write(kept.toPath(), new byte[] {1});
            TransportConnector connector = connectors[i];
            connector.connect();
            try {
                // Asking to delete from /missing must fail rather than delete the file of the same
                // name in the configured incoming folder.
                assertThrows(TransportException.class, () -> connector.delete(kept.getName(), "/missing"));
            } finally {
                connector.disconnect();
            }
            assertTrue(kept.exists(), kept + " is not in the folder named");
        }
    }

    @Test
    void sftpTunnelDefaultsToTheSshPort() throws Exception {
        // Removes the SSHPort element entirely, so the connector has to fall back to its default.
        String withoutSshPort = sftp(TestServers.PASSWORD).replace("<SSHPort>" + sshPort + "</SSHPort>", "");
        // Reads the result from the connector's toString, which shows SSHPort=22 when no port is
        // configured.
        assertTrue(configured(new SFTPTransportConnector(), withoutSshPort).toString().contains(" SSHPort=22 "));
    }

    @Test
    void failedWindowCheckGivesItsSlotBack() throws Exception {
        File folder = new File(ftpRoot, "incoming-410");
        folder.mkdirs();
        // Builds a controller for destination Target0 on the folder, then deletes the folder so
        // that the window check cannot succeed.
        DestinationController controller = DestinationControllerFactory.getDestinationController(new ConnectionInformation("Target0",
                new XMLConfigurationReader().readConfiguration(new InputSource(new StringReader(
                        ftp(TestServers.PASSWORD, "Passive").replace("/incoming", "/incoming-410"))))));
        folder.delete();

        // reserveSlot answers false when the check fails.
        assertFalse(controller.reserveSlot("tcm:0-410-66560"));
        // With -1 milliseconds, any idle time is long enough, so this is true only when no
        // reserved transport is still counted.
        assertTrue(controller.isIdleForMilliseconds(-1), "no transport left counted");
    }

    private static <T extends TransportConnector> T configured(T connector, String xml) throws ConfigurationException {
        // Reads the XML string into a configuration and returns the same connector, so a test can
        // configure and connect in one expression.
        connector.configure(new XMLConfigurationReader().readConfiguration(new InputSource(new StringReader(xml))));
        return connector;
    }

    private static String ftp(String password, String mode) {
        // The Location is /incoming, and the tests swap in another folder with a string replace.
        return "<FTP><Host>127.0.0.1</Host><Port>" + ftpPort + "</Port><UserName>" + TestServers.USER + "</UserName><Password>"
                + password + "</Password><Location>/incoming</Location><ConnectionMode>" + mode + "</ConnectionMode></FTP>";
    }

    private static String sshFtp(String password, File privateKey) {
        return "<SSHFTP><Host>127.0.0.1</Host><Port>" + sshPort + "</Port><UserName>" + TestServers.USER + "</UserName><Password>"
                + password + "</Password><Location>/incoming</Location>"
                + (privateKey == null ? "" : "<PrivateKey>" + privateKey.getPath() + "</PrivateKey>") + "</SSHFTP>";
    }

    private static String sftp(String sshPassword) {
        // The FTP login always uses the right password; only the SSH password of the tunnel
        // varies.
        return "<SFTP><FTPHost>127.0.0.1</FTPHost><FTPPort>" + ftpPort + "</FTPPort><FTPUserName>" + TestServers.USER
                + "</FTPUserName><FTPPassword>" + TestServers.PASSWORD + "</FTPPassword><Location>/incoming</Location>"
                + "<SSHHost>127.0.0.1</SSHHost><SSHPort>" + sshPort + "</SSHPort><SSHUserName>" + TestServers.USER
                + "</SSHUserName><SSHPassword>" + sshPassword + "</SSHPassword></SFTP>";
    }
}
