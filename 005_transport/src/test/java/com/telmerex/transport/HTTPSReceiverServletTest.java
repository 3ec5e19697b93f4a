package com.telmerex.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationHelper;
import com.telmerex.deployer.Deployer;
import com.telmerex.storage.StorageManagerFactory;
import com.telmerex.transport.connection.connectors.HTTPSTransportConnector;
import com.telmerex.versioning.VersionFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The receiver servlet in Jetty over TLS with a certificate made for the test, driven by the HTTPS
 * connector where the transport makes the request and by plain requests elsewhere.
 */
class HTTPSReceiverServletTest {

    private static final String SECRET = "changeit";
    private static File incoming;
    private static File trustStore;
    private static Server server;
    private static String url;

    @BeforeAll
    static void startReceiver() throws Exception {
        File tls = TransportTestSupport.folder("tls");
        incoming = TransportTestSupport.folder("incoming");
        File serverKey = new File(tls, "server.p12");
        File certificate = new File(tls, "server.cer");
        trustStore = new File(tls, "trust.p12");
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", serverKey.getPath(), "-storepass", SECRET);
        keytool("-exportcert", "-alias", "server", "-keystore", serverKey.getPath(), "-storepass", SECRET,
                "-file", certificate.getPath());
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", certificate.getPath(),
                "-storetype", "PKCS12", "-keystore", trustStore.getPath(), "-storepass", SECRET);

        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStorePath(serverKey.getPath());
        ssl.setKeyStorePassword(SECRET);
        server = new Server();
        ServerConnector https = new ServerConnector(server, ssl);
        https.setHost("127.0.0.1");
        server.addConnector(https);
        ServletContextHandler context = new ServletContextHandler();
        context.addFilter(VersionFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new HTTPSReceiverServlet()), "/httpupload");
        server.setHandler(context);
        server.start();
        url = "https://localhost:" + https.getLocalPort() + "/httpupload";
    }

    @AfterAll
    static void stopReceiver() throws Exception {
        server.stop();
    }

    @Test
    void uploadStoresThePackageInLocation() throws Exception {
        File pkg = write(TransportTestSupport.folder("upload"), "tcm_0-401-66560.Content.zip", "zip content");

        connector().send(pkg);

        assertArrayEquals(Files.readAllBytes(pkg.toPath()), Files.readAllBytes(new File(incoming, pkg.getName()).toPath()));
    }

    @Test
    void uploadOverMaxSizeAnswers413() throws Exception {
        HttpsURLConnection post = open("");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        try (OutputStream out = post.getOutputStream()) {
            out.write("--B\r\nContent-Disposition: form-data; name=\"tpPackage\"; filename=\"big.zip\"\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.write(new byte[5000]);
            out.write("\r\n--B--\r\n".getBytes(StandardCharsets.US_ASCII));
        }

        assertEquals(413, post.getResponseCode());
        assertFalse(new File(incoming, "big.zip").exists());
    }

    @Test
    void listGivesTheFilesWithTheExtension() throws Exception {
        write(incoming, "tcm_0-402-66560.progress", "");
        write(incoming, "tcm_0-402-66560.state.xml", "");

        assertEquals(Arrays.asList("tcm_0-402-66560.progress"), connector().list(".progress"));
    }

    @Test
    void listBeforeLocationExistsAnswersAnEmptyList() throws Exception {
        Configuration receiver = ConfigurationHelper.getConfiguration(Deployer.getConfiguration(), "/Deployer/HTTPSReceiver");
        String location = receiver.getAttribute("Location");
        File missing = new File(TransportTestSupport.folder("fresh"), "incoming");
        receiver.setAttribute("Location", missing.getPath());
        HTTPSReceiverServlet servlet = new HTTPSReceiverServlet();
        try {
            servlet.init(null);
        } finally {
            receiver.setAttribute("Location", location);
        }
        Map<String, String> parameters = Map.of("action", "list", "extension", ".zip");
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> "getParameter".equals(method.getName()) ? parameters.get(args[0]) : null);
        StringWriter body = new StringWriter();
        PrintWriter writer = new PrintWriter(body);
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletResponse.class},
                (proxy, method, args) -> "getWriter".equals(method.getName()) ? writer : null);

        servlet.doGet(request, response);

        assertEquals("", body.toString(), "the answer for an empty Location");
    }

    @Test
    void fetchGivesStateFileByTransactionIdOrFileNameAndNothingOutsideLocation() throws Exception {
        String state = TransportTestSupport.deployerState("tcm:0-403-66560", false, null, "PrepareStep");
        write(incoming, "tcm_0-403-66560.state.xml", state);
        HTTPSTransportConnector connector = connector();

        assertEquals(state, new String(connector.retrieveFileIfPresent("tcm:0-403-66560", ""), StandardCharsets.UTF_8));
        assertEquals(state, new String(connector.retrieveFileIfPresent("tcm_0-403-66560.state.xml", ""), StandardCharsets.UTF_8));
        assertNull(connector.retrieveFileIfPresent("meta.xml", ""));
        assertNull(connector.retrieveFileIfPresent("../tls/server.cer", ""));
    }

    @Test
    void removeDeletesTheFile() throws Exception {
        File state = write(incoming, "tcm_0-404-66560.state.xml", "<state/>");

        connector().delete(state.getName(), "");

        assertFalse(state.exists());
    }

    @Test
    void batchGivesTheReadableStateFilesAsOneXml() throws Exception {
        write(incoming, "tcm_0-405-66560.state.xml", TransportTestSupport.deployerState("tcm:0-405-66560", true, null, "PrepareStep"));
        write(incoming, "tcm_0-406-66560.state.xml", "not xml");

        String batch = read(open("?action=batch&batchFiles=tcm_0-405-66560.state.xml;tcm_0-406-66560.state.xml;missing.xml;../tls/server.cer"));

        assertTrue(batch.contains("<DeployerTransactions>"), batch);
        assertEquals(1, batch.split("<DeployerTransaction ").length - 1, batch);
        assertTrue(batch.contains("transactionId=\"tcm:0-405-66560\""), batch);
    }

    @Test
    void bareGetAnswersTheBanner() throws Exception {
        HttpsURLConnection get = open("");

        assertEquals("Telmerex HTTP Upload and Responder Servlet", read(get).trim());
        assertEquals("text/plain", get.getContentType().split(";")[0]);
        assertNotNull(get.getHeaderField("X-SDL-CIS-Version"), "the version filter's header");
    }

    @Test
    void legacyTransactionIdGivesTheNotificationAndRemovesBothFiles() throws Exception {
        File notification = write(incoming, "tcm_0-407-66560.xml", "<notification/>");
        File state = write(incoming, "tcm_0-407-66560.state.xml", "<state/>");

        assertEquals("<notification/>", read(open("?transactionid=tcm:0-407-66560")));

        TransportTestSupport.await(() -> !notification.exists() && !state.exists(), "legacy files removed");
    }

    @Test
    void initWithInProcessDeployStartsTheDeployer() throws Exception {
        Configuration receiver = ConfigurationHelper.getConfiguration(Deployer.getConfiguration(), "/Deployer/HTTPSReceiver");
        receiver.setAttribute("InProcessDeploy", "true");
        HTTPSReceiverServlet servlet = new HTTPSReceiverServlet();
        try {
            servlet.init(null);
            assertTrue(Deployer.getInstance().isRunning());
            assertTrue(StorageManagerFactory.isInitialised());
        } finally {
            receiver.setAttribute("InProcessDeploy", "false");
            servlet.destroy();
        }
        assertFalse(Deployer.getInstance().isRunning());
    }

    @Test
    void transactionToHttpsDestinationLandsInLocationAndItsStateIsFetchedAndRemoved() throws Exception {
        String id = "tcm:0-408-66560";
        TransportTestSupport.SERVICE.handleTransaction(TransportTestSupport.instructions(id, "Commit", false,
                TransportTestSupport.contentPackage(id), "<HTTPS><URL>" + url + "</URL></HTTPS>"));

        File zip = TransportTestSupport.awaitFile(incoming, "tcm_0-408-66560.Content.zip");
        assertTrue(TransportTestSupport.zipEntries(zip).contains("transaction.xml"));
        TransportTestSupport.dropDeployerState(incoming, id, TransportTestSupport.deployerState(id, true, null,
                "PrepareStep", "ProcessingStep", "PreFinalizeStep", "FinalizeStep"));

        TransportTestSupport.awaitSummary(id, "Success");
        File state = new File(incoming, "tcm_0-408-66560.state.xml");
        TransportTestSupport.await(() -> !state.exists(), "remote state file removed after the summary");
    }

    private static HTTPSTransportConnector connector() throws Exception {
        Configuration location = new Configuration("URL");
        location.setContent(url);
        Configuration https = new Configuration("HTTPS");
        https.addConfiguration(location);
        HTTPSTransportConnector connector = new HTTPSTransportConnector();
        connector.configure(https);
        return connector;
    }

    private static HttpsURLConnection open(String query) throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustStore)) {
            trusted.load(in, SECRET.toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url + query).openConnection();
        connection.setSSLSocketFactory(tls.getSocketFactory());
        return connection;
    }

    private static String read(HttpsURLConnection connection) throws IOException {
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static File write(File folder, String name, String content) throws IOException {
        File file = new File(folder, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
    }
}
