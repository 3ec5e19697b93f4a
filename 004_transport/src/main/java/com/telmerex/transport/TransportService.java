package com.telmerex.transport;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.configuration.XMLConfigurationReader;
import com.telmerex.distribution.transport.TransportNotification;
import com.telmerex.monitor.MonitorService;
import com.telmerex.monitor.heartbeat.generator.HeartbeatGenerator;
import com.telmerex.monitor.heartbeat.generator.MonitoredThreadGroup;
import com.telmerex.services.BaseService;
import com.telmerex.transport.connection.pooling.TransportPoolManager;
import com.telmerex.transport.model.instructions.TransportInstructions;
import com.telmerex.transport.model.transaction.context.Step;
import com.telmerex.transport.model.transaction.context.TransactionProcessor;
import com.telmerex.transport.model.transaction.summary.TransportSummaryUtils;
import com.telmerex.transport.transaction.summary.TransportSummary;
import com.telmerex.util.FileUtils;
import com.telmerex.util.InstructionEncoder;
import com.telmerex.util.JAXBUtil;
import com.telmerex.util.WorkFolder;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

/**
 * Transport service that handles the transport of a transaction
 */
public class TransportService extends BaseService {

    private static final Logger LOG = LoggerFactory.getLogger(TransportService.class);
    private static final String CONFIG_WORK_FOLDER = "WorkFolder";
    private static final String CONFIG_SENDERS = "Senders";
    private static final String CONFIG_WORKERS = "Workers";
    private static final int NOTIFICATION_BATCH_SIZE = 10;
    private static final String CONFIG_FILE_NAME = "cd_transport_conf.xml";
    private static final String CONFIG_SCHEMA_NAME = "schemas/cd_transport_conf.xsd";
    private static final String CONFIG_XSLT_FILENAME = "cd_tranport_config.xsl";
    private static final String MANIFEST_LOCATION = "META-INF/build.properties";

    static final String PRODUCT_NAME = "Telmerex CD Transport Service";
    private MonitoredThreadGroup monitoredThreadGroup;
    private RollingStateRetriever stateRetriever;
    /**
     * The static initializer builds the singleton when the class loads. If configuration fails
     * then, loading the class fails with the configuration error.
     */
    private static TransportService instance = getInstance();
    private WorkFolder workFolder = null;
    private TransportPoolManager poolManager = null;

    /**
     * Private constructor for singleton class
     */
    private TransportService() throws ConfigurationException {
        // super(false) is called before configure, which reads the inherited configuration field,
        // so the base class must already have loaded it by this point.
        super(false);
        configure(configuration);
        // Create the monitored thread group used for automatic heartbeat generation
        monitoredThreadGroup = HeartbeatGenerator.createMonitoredThreadGroup(configuration.getChild("Monitoring"),
                MonitorService.TRANSPORT.toString(), "");
    }

    /** {@inheritDoc} */
    @Override
    protected void flushInstance() {
        LOG.warn("FlushInstance called, instance will need to be restarted!");
        // Only the static reference is cleared. Pools, controllers and heartbeat threads are not
        // stopped here.
        flushClassInstance();
    }

    /** Method can only be used in static context */
    private static synchronized void flushClassInstance() {
        instance = null;
    }
    @Override
    public String getProductName() {
        return PRODUCT_NAME;
    }

    @Override
    public String getLicenseProductName() {
        return PRODUCT_NAME;
    }

    /**
     * Static getter for instance of the transport service
     * @return transport service instance
     */
    public static synchronized TransportService getInstance() {
        if (instance == null) {
            try {
                instance = new TransportService();
                // Workers are configured only when a new instance is created, not on every call.
                Step.configureWorkers(instance.configuration.getChild(CONFIG_WORKERS));
            } catch (ConfigurationException e) {
                LOG.error("Could not get TransportService instance", e);
                throw new IllegalStateException("Could not get TransportService instance", e);
            }
        }
        return instance;
    }

    /**
     * Get the configuration for the transport service
     * @return a Configuration object
     */
    public static Configuration getConfiguration() {
        return getInstance().getServiceConfiguration();
    }

    /**
     * Get the monitored thread group
     * @return a MonitoredThreadGroup
     */
    public static MonitoredThreadGroup getMonitoredThreadGroup() {
        return getInstance().monitoredThreadGroup;
    }

    @Override
    protected Configuration loadConfiguration() throws ConfigurationException {
        LOG.debug("Running Transport XSLT to guarantee configuration format");
        String transformedConfiguration = transformConfiguration(CONFIG_XSLT_FILENAME);
        XMLConfigurationReader configurationReader = new XMLConfigurationReader();
        configuration = configurationReader.readConfiguration(new InputSource(new StringReader(transformedConfiguration)), getConfigSchemaName());
        return configuration;
    }

    /**
     * Configure the service on startup or reload
     * @param config the service configuration
     * @throws ConfigurationException when the configuration is invalid
     */
    public void configure(final Configuration config) throws ConfigurationException {
        workFolder = new WorkFolder(config.getChild(CONFIG_WORK_FOLDER));
        // The mkdirs result is ignored, so a folder that cannot be created surfaces later as
        // failed file operations.
        workFolder.getFolder().mkdirs();
        stateRetriever = new RollingStateRetriever(workFolder.getFolder(), NOTIFICATION_BATCH_SIZE);
        // On reconfiguration the old pool is stopped before it is replaced, so its senders are not
        // left running next to the new ones.
        if (poolManager != null) {
            LOG.debug("TransportService is reconfiguring stopping existing TransportPoolManager and PollerManager");
            poolManager.stopPoolManager();
        }
        poolManager = new TransportPoolManager(config.getChild(CONFIG_SENDERS));
        poolManager.startPoolManager();
    }

    /**
     * Handles a transaction given as an xml string.
     * @param xml the contents of a transaction as xml string
     * @return a string with an xml representation of the transport summary
     */
    public String handleTransaction(final String xml) {
        String errorMessage = "";
        // "-1" is reported as the transaction id when the instructions cannot be parsed or the
        // input is null.
        String transactionId = "-1";
        long startTransaction = System.currentTimeMillis();
        try {
            LOG.debug("Starting handing of a transaction");
            if (xml != null) {
                TransportInstructions instructions = null;
                boolean transporting = false;
                try {
                    // Get the transaction and start the transport
                    instructions = new TransportInstructions(xml);
                    final TransactionProcessor transactionProcessor = new TransactionProcessor(instructions);
                    transactionId = transactionProcessor.getTransactionId();
                    LOG.info("Starting transport handling of transaction: {}", transactionId);
                    // Slot reservation runs before any transport. A false result sends the
                    // transaction down the throttled branch, which stores it for a later run
                    // instead of failing it.
                    transporting = TransactionManager.checkWindowSize(transactionProcessor);
                    if (transporting) {
                        TransportNotification notification = TransactionManager.transport(transactionProcessor);
                        return notification.getSummary();
                    } else {
                        LOG.info("Maximum window size was exceeded on destinations, throttling transport");
                        TransportSummary summary = transactionProcessor.updateSummary();
                        // store the transaction if window size has been exceeded, this means that we will have to read it again later
                        transactionProcessor.getTransaction().setModificationDate(new Date());
                        InstructionEncoder.encodeInstructions(transactionProcessor.getTransaction(), transactionProcessor.getTransactionId(), getWorkFolder().getFolder());

                        return JAXBUtil.marshalToString(summary);
                    }
                } catch (ConfigurationException e) {
                    errorMessage = "Unable to read transport instructions.";
                    LOG.error(errorMessage, e);
                    errorMessage += e.getLocalizedMessage();
                } catch (TransportException e) {
                    errorMessage = "Unable to establish transport to destination.";
                    LOG.error(errorMessage, e);
                    errorMessage += e.getLocalizedMessage();
                } catch (Throwable e) {
                    errorMessage = "Unexpected error occurred.";
                    LOG.error(errorMessage, e);
                    errorMessage += e.getLocalizedMessage();
                } finally {
                    // The source package is removed only after a transport was actually attempted.
                    // Throttled transactions keep their package because it will be read again
                    // later.
                    if (transporting && workFolder.isCleanup() && instructions != null) {
                        File packageLocation = new File(instructions.getPackageLocation());
                        if (packageLocation.exists()) {
                            try {
                                FileUtils.removeFolder(packageLocation, false);
                            } catch (IOException e) {
                                LOG.error("can not remove package", e);
                            }
                        }
                    }
                }
            } else {
                errorMessage = "Input string for transaction was not provided.";
                LOG.error(errorMessage);
            }
            // Reached on every path that did not return a summary above, with errorMessage saying
            // why.
            return TransportSummaryUtils.createFatalErrorTransactionSummary(errorMessage, transactionId);
        } finally {
            long endTime = System.currentTimeMillis();
            // The finally block logs the elapsed time for the successful returns as well as the
            // failure path.
            LOG.trace("HandleTransaction Took: {}", endTime - startTransaction);
        }
    }

    /**
     * Get the list of deployment notification messages as XML string
     * @return the list of notifications as XML string
     */
    public String getDeploymentNotification() {
        return stateRetriever.getBatchNotifications();
    }

    /**
     * Get the working folder for the transport service
     * @return a WorkFolder object that contains the configuration for the folder
     */
    public WorkFolder getWorkFolder() {
        return workFolder;
    }

    /**
     * Get the transport pool manager
     * @return a TransportPoolManager
     */
    public TransportPoolManager getTransportPoolManager() {
        return poolManager;
    }

    /**
     * start the service
     */
    public void start() {
        LOG.info("Starting Transport Service");
        monitoredThreadGroup.startAutomaticServiceHeartbeat();
    }

    @Override
    public void stop() {
        LOG.info("Stopping Transport Service");
        monitoredThreadGroup.stopAutomaticServiceHeartbeat();
        DestinationControllerFactory.stopDestinationControllers();
    }

    @Override
    public URL getManifestURL() {
        return TransportService.class.getClassLoader().getResource(MANIFEST_LOCATION);
    }

    /**
     * Get the logger for the service
     * @return a Logger instance
     */
    @Override
    protected Logger getLogger() {
        return LOG;
    }

    /** {@inheritDoc} */
    @Override
    protected String getConfigFileName() {
        return CONFIG_FILE_NAME;
    }

    /** {@inheritDoc} */
    @Override
    protected String getConfigSchemaName() {
        return CONFIG_SCHEMA_NAME;
    }

    /**
     * Main method that initializes the service standalone
     * @param args the args
     */
    public static void main(final String[] args) {
        TransportService service = TransportService.getInstance();
        service.start();
    }


}
