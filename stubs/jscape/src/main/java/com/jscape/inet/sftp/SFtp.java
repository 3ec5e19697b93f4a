/*
 * Stand-in for the commercial jscape SFtp client (not served by any registry): FTP carried
 * through an SSH tunnel. An Apache MINA SSHD client session forwards a local port to the FTP
 * host and port, and edtFTPj runs the FTP session over that port. Only the members that
 * SFTPTransportConnector calls are here. See the project README, "Stand-ins".
 */
package com.jscape.inet.sftp;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.jscape.inet.ftp.FtpException;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.util.net.SshdSocketAddress;

/**
 * An FTP session whose control connection passes an SSH local port forward.
 */
public class SFtp {

    private static final long SSH_TIMEOUT = TimeUnit.SECONDS.toMillis(30);

    private final SFtpParameters sshParameters;
    private final String ftpHost;
    private final String ftpUser;
    private final String ftpPassword;
    private final int ftpPort;
    private boolean passive = true;
    private int timeout;
    private SshClient sshClient;
    private ClientSession session;
    private FTPClient ftp;

    public SFtp(SFtpParameters sshParameters, String ftpHost, String ftpUser, String ftpPassword, int ftpPort) {
        this.sshParameters = sshParameters;
        this.ftpHost = ftpHost;
        this.ftpUser = ftpUser;
        this.ftpPassword = ftpPassword;
        this.ftpPort = ftpPort;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
        if (ftp != null) {
            try {
                ftp.setTimeout(timeout);
            } catch (Exception e) {
                // the timeout applies from the next connection on
            }
        }
    }

    /**
     * Opens the SSH session, forwards a local port to the FTP server and logs in over it.
     */
    public void connect() throws FtpException {
        disconnectQuietly();
        try {
            sshClient = SshClient.setUpDefaultClient();
            sshClient.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
            sshClient.start();
            session = sshClient.connect(sshParameters.sshUser, sshParameters.sshHost, sshParameters.sshPort)
                    .verify(SSH_TIMEOUT).getSession();
            session.addPasswordIdentity(sshParameters.sshPassword);
            session.auth().verify(SSH_TIMEOUT);
            SshdSocketAddress local = session.startLocalPortForwarding(new SshdSocketAddress("127.0.0.1", 0),
                    new SshdSocketAddress(ftpHost, ftpPort));
            ftp = new FTPClient();
            ftp.setRemoteHost(local.getHostName());
            ftp.setRemotePort(local.getPort());
            if (timeout > 0) {
                ftp.setTimeout(timeout);
            }
            ftp.connect();
            ftp.login(ftpUser, ftpPassword);
            ftp.setConnectMode(passive ? FTPConnectMode.PASV : FTPConnectMode.ACTIVE);
        } catch (Exception e) {
            disconnectQuietly();
            throw new FtpException("Could not connect to " + ftpHost + ":" + ftpPort + " through "
                    + sshParameters.sshHost + ":" + sshParameters.sshPort + ": " + e.getMessage(), e);
        }
    }

    public void disconnect() throws FtpException {
        try {
            if (ftp != null) {
                ftp.quit();
            }
        } catch (Exception e) {
            throw new FtpException("FTP quit failed: " + e.getMessage(), e);
        } finally {
            disconnectQuietly();
        }
    }

    public void setBinary() throws FtpException {
        run(() -> ftp.setType(FTPTransferType.BINARY));
    }

    public void setDir(String dir) throws FtpException {
        run(() -> ftp.chdir(dir));
    }

    public void noop() throws FtpException {
        run(() -> ftp.noOperation());
    }

    public void upload(File file, String remoteName) throws FtpException {
        run(() -> ftp.put(file.getAbsolutePath(), remoteName));
    }

    public void renameFile(String from, String to) throws FtpException {
        run(() -> ftp.rename(from, to));
    }

    public void deleteFile(String name) throws FtpException {
        run(() -> ftp.delete(name));
    }

    public void download(OutputStream out, String remoteName) throws FtpException {
        run(() -> ftp.get(out, remoteName));
    }

    public Enumeration<String> getNameListing() throws FtpException {
        String[][] names = new String[1][];
        run(() -> names[0] = ftp.dir());
        return java.util.Collections.enumeration(Arrays.asList(names[0]));
    }

    private interface FtpCall {
        void call() throws Exception;
    }

    private void run(FtpCall call) throws FtpException {
        if (ftp == null) {
            throw new FtpException("Not connected");
        }
        try {
            call.call();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private void disconnectQuietly() {
        ftp = null;
        try {
            if (session != null) {
                session.close();
            }
            if (sshClient != null) {
                sshClient.stop();
            }
        } catch (Exception e) {
            // nothing left to release
        } finally {
            session = null;
            sshClient = null;
        }
    }
}
