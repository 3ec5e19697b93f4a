package com.telmerex.transport.model;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.configuration.ConfigurationHelper;
import com.telmerex.configuration.XMLConfigurationReader;

import java.io.StringReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

/**
 * Contains the meta information from an un-zipped transport package.
 * Currently contains the windowsize of the target of a delivery service transport package
 *
 */
public class MetaInfo {
    private Logger log = LoggerFactory.getLogger(MetaInfo.class);
    private final static int DEFAULT_WINDOW_SIZE = 0;
    private int windowSize;

    /**
     * Parses the meta file to see what the windowsize is of the target.
     * @param metaInformationXml the content of the Meta.xml file
     * @throws ConfigurationException
     */
    public MetaInfo(String metaInformationXml) throws ConfigurationException {
        try {
            InputSource inputSource = new InputSource(new StringReader(metaInformationXml));
            XMLConfigurationReader metaInfoReader = new XMLConfigurationReader();
            Configuration metaConfiguration = metaInfoReader.readConfiguration(inputSource);
            // A missing windowsize element yields the default rather than an exception; only
            // malformed XML or a read failure reaches the catch below.
            this.windowSize = ConfigurationHelper.getIntValue(metaConfiguration, "/deployer-meta/windowsize", DEFAULT_WINDOW_SIZE);
        } catch (ConfigurationException e) {
            // Any configuration failure falls back to the default of 0, which the log message
            // treats as an unlimited window size, so construction never fails on bad metadata.
            log.info("Could not read destination metadata, assuming unlimited window size");
            this.windowSize = DEFAULT_WINDOW_SIZE;
        }
    }

    /**
     * Creates the meta information with a given windowsize.
     * @param windowSize a desired value for the windowsize
     */
    public MetaInfo(int windowSize) {
        // The value is stored as given; no range check is made, so 0 or a negative number is kept
        // as is.
        this.windowSize = windowSize;
    }

    public int getWindowSize() {
        return windowSize;
    }

}
