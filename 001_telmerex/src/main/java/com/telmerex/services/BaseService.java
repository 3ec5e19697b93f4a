package com.telmerex.services;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;

import java.io.File;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;

/**
 * Base class of a service: loads the service configuration on construction.
 */
public abstract class BaseService {

    /**
     * The configuration returned by {@link #loadConfiguration()}.
     */
    protected Configuration configuration;

    /**
     * Loads the configuration. It does not configure the service; subclasses do that once their
     * own fields are initialised.
     *
     * @param flag kept for subclasses; it has no effect
     * @throws ConfigurationException when the configuration cannot be loaded
     */
    protected BaseService(final boolean flag) throws ConfigurationException {
        configuration = loadConfiguration();
    }

    /**
     * Drop the current instance of the service.
     */
    protected abstract void flushInstance();

    public abstract String getProductName();

    public abstract String getLicenseProductName();

    /**
     * Load the service configuration.
     * @return the root element of the configuration
     * @throws ConfigurationException when the configuration cannot be read
     */
    protected abstract Configuration loadConfiguration() throws ConfigurationException;

    /**
     * Stop the service.
     */
    public abstract void stop();

    public abstract URL getManifestURL();

    protected abstract Logger getLogger();

    /**
     * @return the configuration file name, a file path or a classpath resource
     */
    protected abstract String getConfigFileName();

    /**
     * @return the classpath resource of the configuration schema
     */
    protected abstract String getConfigSchemaName();

    /**
     * Get the configuration of this service
     * @return the configuration
     */
    public Configuration getServiceConfiguration() {
        return configuration;
    }

    /**
     * Apply an XSL classpath resource to the configuration file. The file is read from the path
     * {@link #getConfigFileName()} when it exists (relative to the working folder), else as a
     * classpath resource.
     *
     * @param xslResource the classpath resource of the XSL
     * @return the transformed configuration as XML text
     * @throws ConfigurationException when a file is missing or the transformation fails
     */
    protected String transformConfiguration(final String xslResource) throws ConfigurationException {
        String configFileName = getConfigFileName();
        Source config;
        File configFile = new File(configFileName);
        if (configFile.isFile()) {
            config = new StreamSource(configFile);
        } else {
            config = new StreamSource(getResource(configFileName).toExternalForm());
        }
        getLogger().debug("Transforming configuration {} with {}", config.getSystemId(), xslResource);
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Transformer transformer = factory.newTransformer(new StreamSource(getResource(xslResource).toExternalForm()));
            StringWriter writer = new StringWriter();
            transformer.transform(config, new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            throw new ConfigurationException("Could not transform configuration " + configFileName + " with " + xslResource, e);
        }
    }

    private URL getResource(final String name) throws ConfigurationException {
        URL url = getClass().getClassLoader().getResource(name);
        if (url == null) {
            throw new ConfigurationException("Could not find resource " + name);
        }
        return url;
    }
}
