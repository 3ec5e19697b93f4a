package com.telmerex.transport;

import java.io.File;
import java.io.FileWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.kex.KeyExchangeFactory;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;

/**
 * FTP and SSH servers on 127.0.0.1 for the connector tests, each serving a folder whose
 * "incoming" sub folder is the destination. User "transport", password "secret".
 */
public final class TestServers {

    /**
     * Both servers accept only this user with PASSWORD; tests pass any other password to be
     * refused.
     */
    public static final String USER = "transport";
    public static final String PASSWORD = "secret";

    /**
     * Set by ftp; the counters read the server started last and throw a NullPointerException if
     * ftp has not run.
     */
    private static DefaultFtpServer ftpServer;

    private TestServers() {
    }

    /** The number of logins the FTP server holds now. */
    public static int ftpLogins() {
        return ftpServer.getServerContext().getFtpStatistics().getCurrentLoginNumber();
    }

    /** The number of connections the FTP server holds now, logged in or not. */
    public static int ftpConnections() {
        return ftpServer.getServerContext().getFtpStatistics().getCurrentConnectionNumber();
    }

    /** Starts an FTP server on the folder; returns its port. */
    public static int ftp(File root) throws Exception {
        new File(root, "incoming").mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, which is read back at the end.
        listener.setPort(0);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // Passive data connections use ports 40000 to 40100.
        data.setPassivePorts("40000-40100");
        data.setActiveLocalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        // A cap of 1000 logins keeps the server's limit out of the login-count test, which
        // measures the client.
        connections.setMaxLogins(1000);
        factory.setConnectionConfig(connections.createConnectionConfig());
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.getAbsolutePath());
        // Write permission lets clients upload, rename and delete in the home folder.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        ftpServer = (DefaultFtpServer) factory.createServer();
        ftpServer.start();
        return ftpServer.getListener("default").getPort();
    }

    /**
     * Starts an SSH server on the folder with SFTP and port forwarding, offering as well the old
     * algorithms that j2ssh knows; a client may log in with the password or with the key pair
     * given. Returns its port.
     */
    public static int ssh(File root, KeyPair userKey) throws Exception {
        new File(root, "incoming").mkdirs();
        List<KeyExchangeFactory> keyExchanges = new ArrayList<>(ServerBuilder.setUpDefaultKeyExchanges(true));
        // Appends the older dhg1 key exchange to the defaults for clients that lack the newer
        // ones.
        keyExchanges.add(ServerBuilder.DH2KEX.apply(BuiltinDHFactories.dhg1));
        SshServer server = ServerBuilder.builder()
                .keyExchangeFactories(keyExchanges)
                .cipherFactories(Arrays.asList(BuiltinCiphers.aes128ctr, BuiltinCiphers.blowfishcbc, BuiltinCiphers.tripledescbc))
                .macFactories(Arrays.asList(BuiltinMacs.hmacsha256, BuiltinMacs.hmacsha1))
                .signatureFactories(Arrays.asList(BuiltinSignatures.rsaSHA256, BuiltinSignatures.rsa))
                .build();
        server.setHost(SshdSocketAddress.LOCALHOST_IPV4);
        server.setPort(0);
        // The host key is stored beside the root folder, named after it with .hostkey.
        SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider(new File(root.getParentFile(), root.getName() + ".hostkey").toPath());
        hostKey.setAlgorithm("RSA");
        server.setKeyPairProvider(hostKey);
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        // A null userKey turns public-key login off; otherwise only that exact public key is
        // accepted.
        server.setPublickeyAuthenticator((user, key, session) -> userKey != null && key.equals(userKey.getPublic()));
        // Accepting every forwarding request is what lets the SFTP connector tunnel FTP through
        // this server.
        server.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // The virtual file system roots clients at the folder, so /incoming maps to its incoming
        // sub folder.
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        server.start();
        return server.getPort();
    }

    /** A new RSA key pair, its private key written as passphrase-protected PEM to the file. */
    public static KeyPair pemKey(File file, String passphrase) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(file))) {
            // The private key is written as PEM encrypted with DES-EDE3-CBC under the passphrase,
            // using the Bouncy Castle provider.
            writer.writeObject(pair.getPrivate(), new JcePEMEncryptorBuilder("DES-EDE3-CBC").setProvider(new BouncyCastleProvider()).build(passphrase.toCharArray()));
        }
        return pair;
    }
}
