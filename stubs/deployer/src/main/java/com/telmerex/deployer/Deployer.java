/*
 * Stand-in for the deployer, a separate program that is not part of this project. It reads the
 * deployer configuration that the HTTPS receiver servlet needs; start and stop only mark it
 * running. The real deployer picks up the packages dropped in the receiver's Location and writes
 * *.progress, <id>.state.xml and meta.xml back into it. See the project README, "Stand-ins".
 */
package com.telmerex.deployer;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.configuration.XMLConfigurationReader;

import java.io.File;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

/**
 * Holds the deployer configuration, read from cd_deployer_conf.xml in the working folder or on
 * the class path.
 */
public final class Deployer {

    private static final Logger LOG = LoggerFactory.getLogger(Deployer.class);
    static final String CONFIG_FILE_NAME = "cd_deployer_conf.xml";
    private static final Deployer INSTANCE = new Deployer();

    private Configuration configuration;
    private volatile boolean running;

    private Deployer() {
    }

    public static Deployer getInstance() {
        return INSTANCE;
    }

    /**
     * The deployer configuration, root element Deployer; an empty one when none can be read.
     */
    public static synchronized Configuration getConfiguration() {
        if (INSTANCE.configuration == null) {
            try {
                INSTANCE.configuration = read();
            } catch (Exception e) {
                LOG.error("Unable to read the deployer configuration " + CONFIG_FILE_NAME, e);
                return new Configuration("Deployer");
            }
        }
        return INSTANCE.configuration;
    }

    private static Configuration read() throws Exception {
        File file = new File(CONFIG_FILE_NAME);
        try (InputStream in = file.exists() ? new java.io.FileInputStream(file)
                : Deployer.class.getClassLoader().getResourceAsStream(CONFIG_FILE_NAME)) {
            if (in == null) {
                throw new ConfigurationException(CONFIG_FILE_NAME + " not found");
            }
            return new XMLConfigurationReader().readConfiguration(new InputSource(in));
        }
    }

    public void start() throws ConfigurationException {
        getConfiguration();
        running = true;
        LOG.info("Deployer started");
    }

    public void stop() {
        if (running) {
            running = false;
            LOG.info("Deployer stopped");
        }
    }

    public boolean isRunning() {
        return running;
    }
}
