/*
 * Talks to a remote HTTP(S) endpoint for the transport layer, with each operation sent as its own
 * request to the single configured URL. configure must run first: it fills in the URL,
 * credentials, proxy and the shared keystore settings that createClient reads. Every public
 * operation builds a fresh client through createClient and shuts it down in a finally block
 * through disconnect(HttpClient), so no connection outlives a call and connect/disconnect have
 * nothing to do. delete, retrieveFileIfPresent and list send GET requests whose query parameters
 * select the action, and send POSTs the file as a multipart upload.
 */
package com.telmerex.transport.connection.connectors;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.configuration.ConfigurationHelper;
import com.telmerex.transport.TransportException;
import com.telmerex.transport.TransportService;
import com.telmerex.transport.connection.TransportConnector;
import com.telmerex.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HTTPSTransportConnector implements TransportConnector {

    private final Logger log = LoggerFactory.getLogger(HTTPSTransportConnector.class);

    /**
     * Milliseconds (60000 = 60 s), applied only as the connection-establishment timeout; no socket
     * read timeout is set here.
     */
    private static final int CONNECTION_TIMEOUT = 60000;

    /**
     * Names of child elements read from this connector's own configuration in configure.
     */
    public static final String URL_CONFIG = "URL";
    public static final String USERNAME_CONFIG = "UserName";
    public static final String PASSWORD_CONFIG = "Password";
    public static final String PROXY_HOST_CONFIG = "ProxyHost";
    public static final String PROXY_PORT_CONFIG = "ProxyPort";
    /**
     * Query parameter names that the remote endpoint receives on GET requests.
     */
    public static final String PARAM_FILENAME = "fileName";
    private static final String PARAM_ACTION = "action";
    private static final String PARAM_EXTENSION = "extension";
    /**
     * Attribute names on the KeyStore element of the global transport configuration, not of this
     * connector's configuration.
     */
    private static final String KEYSTORE_PATH_CONFIG = "Path";
    private static final String KEYSTORE_SECRET_CONFIG = "Secret";

    private String userName = null;
    private String password = null;
    private String url = null;

    private String proxyHost = null;
    /**
     * Keeps 80 unless a proxy host is configured; ProxyPort is read only in that case.
     */
    private int proxyPort = 80;

    /**
     * Stay null when the global configuration has no HTTPS KeyStore element.
     */
    private String keyStorePath;
    private String keyStoreSecret;

    @Override
	public void configure(Configuration configuration) throws ConfigurationException {
        // Because of these defaults, userName and password are never null after configure, so
        // createClient sets basic credentials even when none were configured.
        this.userName = configuration.hasChild(USERNAME_CONFIG) ? configuration.getChild(USERNAME_CONFIG).getContent() : "anonymous";
        this.password = configuration.hasChild(PASSWORD_CONFIG) ? configuration.getChild(PASSWORD_CONFIG).getContent() : "transport@transfer.example";
        // The default "/" is a relative URI with no host, so the requests built from it carry no
        // target host.
        this.url = configuration.hasChild(URL_CONFIG) ? configuration.getChild(URL_CONFIG).getContent() : "/";
        this.proxyHost = configuration.hasChild(PROXY_HOST_CONFIG) ? configuration.getChild(PROXY_HOST_CONFIG).getContent() : null;
        if (this.proxyHost != null) {
            // A non-numeric ProxyPort makes Integer.parseInt throw NumberFormatException out of
            // configure.
            this.proxyPort = configuration.hasChild(PROXY_PORT_CONFIG) ? Integer.parseInt(configuration.getChild(PROXY_PORT_CONFIG).getContent()) : 80;
        }
        Configuration transportConfig = TransportService.getConfiguration();
        // The keystore comes from the HTTPS sender entry of the global transport configuration, so
        // every instance of this connector uses the same keystore.
        Configuration httpsConfiguration = ConfigurationHelper.getConfiguration(transportConfig, "/TransportService/Senders/Sender[@Type='HTTPS']/" + "KeyStore");
        if (httpsConfiguration != null) {
            // Missing attributes become empty strings, which createClient treats as no keystore.
            this.keyStorePath = httpsConfiguration.getAttribute(KEYSTORE_PATH_CONFIG, "");
            this.keyStoreSecret = httpsConfiguration.getAttribute(KEYSTORE_SECRET_CONFIG, "");
        }
    }

    @Override
    public void connect() {
        // nothing to do
    }

    /**
     * Returns a new client on each call; the caller owns it and must release it with
     * disconnect(HttpClient).
     */
    private HttpClient createClient() throws TransportException {
        try {

            HttpParams params = new BasicHttpParams();
            params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);

            // Parsed first so that a malformed URL fails before any keystore work; host and port
            // are reused for the SSL scheme and the credentials scope.
            URI targetURI = new URI(url);
            DefaultHttpClient httpClient = new DefaultHttpClient(params);
            if (StringUtils.isNotEmpty(keyStorePath) && StringUtils.isNotEmpty(keyStoreSecret) && url.startsWith("https")) {
                log.debug("Setting HttpsConnector keystore path: {}", keyStorePath);
                // The store is handed to SSLSocketFactory as its trust store, so server
                // certificates are checked against the certificates it holds.
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                FileInputStream instream = new FileInputStream(new File(keyStorePath));
                try {
                    trustStore.load(instream, keyStoreSecret.toCharArray());
                } finally {
                    // Closed in finally so the file handle is released even when load throws.
                    instream.close();
                }
                int port = targetURI.getPort() > 0 ? targetURI.getPort() : 443;
                SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
                Scheme sch = new Scheme("https", socketFactory, port);
                httpClient.getConnectionManager().getSchemeRegistry().register(sch);
            }

            if (StringUtils.isNotEmpty(userName) && StringUtils.isNotEmpty(password)) {
                log.debug("Authentication information supplied, setting basic credentials");
                // With no explicit port in the URL the scope port is -1, which AuthScope treats as
                // any port.
                httpClient.getCredentialsProvider().setCredentials(
                        new AuthScope(targetURI.getHost(), targetURI.getPort()),
                        new UsernamePasswordCredentials(userName, password));
            }

            if (StringUtils.isNotEmpty(proxyHost)) {
                log.debug("Setting HttpsConnector proxy host: {} and port: {}", proxyHost, proxyPort);
                HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                // Set as the default proxy route on the client, so all requests of this client go
                // through the proxy.
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            return httpClient;
        } catch (URISyntaxException e) {
            log.error("Invalid HTTPS URI was specified", e);
            throw new TransportException("Invalid HTTP URI was specified", e);
        } catch (IOException e) {
            log.error("Unable to load HTTPS Certificate keystore", e);
            throw new TransportException("Unable to load HTTPS Certificate keystore", e);
        } catch (KeyStoreException e) {
            log.error("Unable to load SSL HTTPS Socket based on keystore", e);
            throw new TransportException("Unable to load SSL HTTPS Socket based on keystore", e);
        } catch (NoSuchAlgorithmException e) {
            log.error("Could not load Keystore, invalid algortihm please use JKS", e);
            throw new TransportException("Could not load Keystore, invalid algortihm please use JKS", e);
    } catch (CertificateException e) {
            log.error("Unable to load certificates from keystore", e);
            throw new TransportException("Unable to load certificates from keystore", e);
        } catch (KeyManagementException e) {
            log.error("Unable to load certificate for given URL", e);
            throw new TransportException("Unable to load certificate for given URL", e);
        } catch (UnrecoverableKeyException e) {
            log.error("Unable to load certificate for given URL", e);
            throw new TransportException("Unable to load certificate for given URL", e);
        }
    }

    private void disconnect(HttpClient httpClient) {
        // The client is unusable after this; the callers create one per request, so nothing is
        // reused.
        httpClient.getConnectionManager().shutdown();
    }
    
    @Override
    public void delete(String packageName, String destinationPath)
			throws TransportException {
    	try {
    		String removeUrlOperation = this.url + "?" + PARAM_FILENAME + "=" + packageName + "&" + PARAM_ACTION + "=remove";
    		log.debug("Doing remove operation on remote HTTP(s) destination: {}", removeUrlOperation);
    		
    		// setup
    		URI getUri = new URI(removeUrlOperation);
    		HttpGet httpGet = new HttpGet(getUri);
    		HttpClient httpClient = createClient();
    		try {
	            HttpResponse response = httpClient.execute(httpGet);
	            int responseCode = response.getStatusLine().getStatusCode();
	            // The status is only logged; a non-200 reply does not make delete throw.
	            boolean success = responseCode == 200;
	            log.info("Deleted file at remote HTTP(s) destination: {} was success: {}", packageName, success);
    		} finally {
    			disconnect(httpClient);
    		}
	        
        } catch (URISyntaxException e) {
            // Only URI errors reach the caller; network failures below are logged and delete
            // returns normally.
            throw new TransportException("Invalid HTTP URI was specified", e);
        } catch (ClientProtocolException e) {
        	log.error("Unable to execute File retrieval on destination: " + url, e);
        } catch (IOException e) {
        	log.error("Unable to execute File retrieval on destination: " + url, e);
        } 
    }

    @Override
    public void disconnect() {
        // nothing to do
    }

    @Override
    public byte[] retrieveFileIfPresent(String notificationPath, String destinationPath) throws TransportException {
        try {
        	String responderURLString = this.url + "?" + PARAM_FILENAME + "=" + notificationPath;
        	
        	// setup
    		URI getUri = new URI(responderURLString);
    		HttpGet httpGet = new HttpGet(getUri);
    		HttpClient httpClient = createClient();
    		try {
	            HttpResponse response = httpClient.execute(httpGet);
	            int responseCode = response.getStatusLine().getStatusCode();
	            boolean success = responseCode == 200;
	            
	            // 200 returns the body; 204 means nothing to fetch and returns null without
	            // logging; any other status is logged and also returns null.
	            if (success) {
	            	// retrieve the content
	            	return EntityUtils.toByteArray(response.getEntity());
	            } else if (responseCode != 204){
	            	log.error("An unexpected error occurred while retrieving: {} reason: {}", url, response.getStatusLine().getReasonPhrase());
	            }
    		} finally {
    			disconnect(httpClient);
    		}
                
        } catch (URISyntaxException e) {
            throw new TransportException("Invalid HTTP URI was specified", e);
        } catch (ClientProtocolException e) {
        	log.error("Unable to execute File retrieval on destination: " + url, e);
        } catch (IOException e) {
        	log.error("Unable to execute File retrieval on destination: " + url, e);
        } 
        
        // Reached for every non-200 status and for network failures, so null does not tell a
        // missing file apart from an error.
        return null;
    }
    
    @Override
	public List<String> list(String endsWith) throws TransportException {
    	try {
    		// Example: endsWith ".zip" gives "...?action=list&extension=.zip"; a null endsWith is
    		// concatenated as the text "null".
    		String responderURLString = this.url + "?" + PARAM_ACTION + "=list&" + PARAM_EXTENSION + "=" + endsWith;
    		
    		// setup
    		URI getUri = new URI(responderURLString);
    		HttpGet httpGet = new HttpGet(getUri);
    		HttpClient httpClient = createClient();
    		try {
	            HttpResponse response = httpClient.execute(httpGet);
	            int responseCode = response.getStatusLine().getStatusCode();
	            boolean success = responseCode == 200;
	            
	            if (success) {
	            	// retrieve the content
	            	String foundFilesAsString = EntityUtils.toString(response.getEntity());
		            List<String> foundFiles = new ArrayList<String>();
		            // The body is a colon-separated list; "a.zip:b.zip::  " yields ["a.zip",
		            // "b.zip"]. Blank entries are dropped, but kept entries are not trimmed.
		            for (String foundFile : foundFilesAsString.split(":")) {
		            	if (StringUtils.isNotEmpty(foundFile.trim())) {
		            		foundFiles.add(foundFile);
		            	}
		            }

		            return foundFiles;
	            } else {
	            	// Unlike retrieveFileIfPresent, a 204 here is logged as an error too and falls
	            	// through to the empty list.
	            	log.error("An unexpected error occurred while polling: {} reason: {}", url, response.getStatusLine().getReasonPhrase());
	            }
    		} finally {
    			disconnect(httpClient);
    		}
        } catch (URISyntaxException e) {
            throw new TransportException("Invalid HTTP URI was specified", e);
        } catch (ClientProtocolException e) {
        	log.error("Unable to execute File retrieval on destination: " + url, e);
        } catch (IOException e) {
        	log.error("Unable to execute File retrieval on destination: " + url, e);
        } 
        // Returned on any non-200 status or network failure; the list is immutable, unlike the
        // ArrayList returned on success.
        return Collections.emptyList();
	}

    @Override
    public boolean isAlive() {
        // nothing to do
        return true;
    }

    @Override
    public void send(File transportFile) throws TransportException {
        try {
            // setup
            URI postURI = new URI(url);
            HttpPost post = new HttpPost(postURI);
            // A single part named "tpPackage" is sent, always labelled application/zip whatever
            // the file holds.
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            FileBody resource = new FileBody(transportFile, "application/zip");
            entity.addPart("tpPackage", resource);
            post.setEntity(entity);
            HttpClient httpClient = createClient();
            try {
                // try to send the package
                HttpResponse response = httpClient.execute(post);
                int responseCode = response.getStatusLine().getStatusCode();
                // Any 2xx counts as success here, while the GET operations require exactly 200;
                // e.g. 201 passes, 302 fails.
                boolean success = responseCode >= 200 && responseCode < 300;

                if (!success) {
                    log.error("Unable to send TransportPackage to url: {}", url);
                    // The finally block below still shuts the client down before this exception
                    // leaves the method.
                    throw new TransportException("Could not transport " + transportFile.getName() + " using HTTPS");
                }

                log.debug("Successfully transport content to destination: {}", url);
            } finally {
                disconnect(httpClient);
            }
        } catch (URISyntaxException e) {
            // Here the cause is only logged; the thrown TransportException does not carry it.
            log.error("Invalid URI was specified for HTTPS: {}", url);
            throw new TransportException("Could not transport " + transportFile.getName() + " using HTTPS");
        } catch (ClientProtocolException e) {
            log.error("Unable to execute HTTP POST", e);
            throw new TransportException("Could not transport " + transportFile.getName() + " using HTTPS");
        } catch (IOException e) {
            log.error("Unable to execute HTTP POST", e);
            throw new TransportException("Could not transport " + transportFile.getName() + " using HTTPS");
        }
	}

}
