package com.telmerex.transport;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.configuration.ConfigurationHelper;
import com.telmerex.configuration.ConfigurationItem;
import com.telmerex.distribution.BaseTransaction;
import com.telmerex.distribution.NotificationMessage;
import com.telmerex.distribution.TransactionState;
import com.telmerex.distribution.WorkStepItem;
import com.telmerex.distribution.deployer.DeployerTransaction;
import com.telmerex.distribution.deployer.DeployerTransactionDTO;
import com.telmerex.distribution.deployer.PreFinalizeStep;
import com.telmerex.distribution.transport.ConnectionInformation;
import com.telmerex.distribution.transport.transaction.DestinationItem;
import com.telmerex.monitor.heartbeat.generator.HeartbeatGenerator;
import com.telmerex.monitor.heartbeat.generator.MonitoredThreadFactory;
import com.telmerex.transport.connection.connectors.TransportPoolConnector;
import com.telmerex.transport.connection.pooling.TransportPoolManager;
import com.telmerex.transport.model.MetaInfo;
import com.telmerex.transport.model.PollingTask;
import com.telmerex.transport.model.transaction.context.TransportTransaction;
import com.telmerex.transport.workers.DestinationProgressWorker;
import com.telmerex.transport.workers.EndpointMetaWorker;
import com.telmerex.transport.workers.TransportSender;
import com.telmerex.util.JAXBUtil;
import com.telmerex.util.URIUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The DestinationController retrieves endpoint metadata from a remote destination and verifies if it is safe to
 * begin sending another transport to that destination based on the destination's window size.
 * <p/>
 * Each destination gets one controller, which regularly polls the destination for the state files of the
 * transactions it has scheduled notifications for.
 * <p/>
 * The DestinationController maintains the scheduled notifications it receives from the TransportService. Lastly it
 * checks if the current maximum window size has been reached, if so the transport is not scheduled.
 */
public class DestinationController implements Runnable {

    private final Logger log = LoggerFactory.getLogger(DestinationController.class);
    private static final int UNLIMITED_WINDOW = 0;
    private static final int DEFAULT_MAXIMUM_SEND_THREADS = 5;
    private static final int DEFAULT_INTERVAL_DESTINATION = 10000;
    private static final int DEFAULT_MAXATTEMPTS = 900;
    private static final int MILLISECONDS_IN_MINUTE = 60000;
    private static final long DEFAULT_TIMEOUT = 900000;
    /**
     * Executor to submit transport related work tasks, sender, notification checks etc
     */
    private ExecutorService executor = null;
    private ConnectionInformation connectionInformation;
    private volatile boolean running = false;
    private MetaInfo metaInfo;
    private AtomicInteger transportsInProgress = new AtomicInteger(0);
    private final Map<String, PollingTask> scheduledNotifications = new HashMap<String, PollingTask>();
    private long lastActivity = System.currentTimeMillis();
    /**
     * The interval between 2 consecutive endpoint metadata polls
     */
    private int pollingInterval;
    /**
     * Maximum number of polling attempts for a notification
     */
    private int maxPollingAttempts;
    /**
     * Maximum time the polling for a notification may take
     */
    private long pollingTimeout;

    /**
     * Amount of threads allowed to handle the sending of transports to the remote destination
     */
    private int maximumSendThreads;

    /**
     * Reads the polling, timeout and thread settings, then fetches endpoint metadata once so
     * reserveSlot has a window size before the poll loop first runs.
     */
    protected DestinationController(ConnectionInformation connectionInformation) throws TransportException {
        this.connectionInformation = connectionInformation;
        try {
            Configuration transportConfiguration = TransportService.getConfiguration();
            maxPollingAttempts = Integer.valueOf(ConfigurationHelper.getStringValue(transportConfiguration, ConfigurationItem.TRANSPORT_MAX_POLLING_ATTEMPTS, String.valueOf(DEFAULT_MAXATTEMPTS)));
            String pollingTimeoutValue = ConfigurationHelper.getStringValue(transportConfiguration, ConfigurationItem.TRANSPORT_POLLING_TIMEOUT, String.valueOf(DEFAULT_TIMEOUT / MILLISECONDS_IN_MINUTE));
            // The configured timeout is taken as minutes. A value of 15 gives 15 * 60000 = 900000
            // ms, which is also the default.
            pollingTimeout = Long.valueOf(pollingTimeoutValue) * MILLISECONDS_IN_MINUTE;
            pollingInterval = Integer.valueOf(ConfigurationHelper.getStringValue(transportConfiguration, ConfigurationItem.TRANSPORT_POLLING_INTERVAL, String.valueOf(DEFAULT_INTERVAL_DESTINATION)));
            maximumSendThreads = ConfigurationHelper.getIntValue(transportConfiguration, ConfigurationItem.TRANSPORT_MAX_SEND_THREADS, DEFAULT_MAXIMUM_SEND_THREADS);
            log.debug("Created Destination controller with maximum polling attempts: {} and timeout (ms.) of: {}", maxPollingAttempts, pollingTimeout);
            log.debug("Interval between polls is: {} ms.", pollingInterval);
            log.debug("Maximum sending threads for destination: {}", maximumSendThreads);
            // Runs the metadata worker on the calling thread because the executor is created only
            // after this block.
            metaInfo = new EndpointMetaWorker(connectionInformation).call();
        } catch (NumberFormatException e) {
            // A malformed setting skips the metadata fetch above, so it is fetched here.
            log.error("Invalid polling settings configured, assuming default values", e);
            // This default is used as milliseconds directly, not multiplied by
            // MILLISECONDS_IN_MINUTE like a configured value.
            pollingTimeout = DEFAULT_TIMEOUT;
            maxPollingAttempts = DEFAULT_MAXATTEMPTS;
            pollingInterval = DEFAULT_INTERVAL_DESTINATION;
            maximumSendThreads = DEFAULT_MAXIMUM_SEND_THREADS;
            try {
                metaInfo = new EndpointMetaWorker(connectionInformation).call();
            } catch (Exception ex) {
                throw new TransportException("Unable to retrieve destination metadata", ex);
            }
        } catch (Exception e) {
            throw new TransportException("Unable to retrieve destination metadata", e);
        }
        // A positive thread count bounds concurrent sends. Zero or a negative value falls back to
        // an unbounded cached pool.
        if (maximumSendThreads > 0) {
            executor = Executors.newFixedThreadPool(maximumSendThreads, new MonitoredThreadFactory("transportConnectorPool", TransportService.getMonitoredThreadGroup()));
        } else {
            executor = Executors.newCachedThreadPool(new MonitoredThreadFactory("transportConnectorPool", TransportService.getMonitoredThreadGroup()));
        }
    }

    /**
     * Starts the controller in its own threaded fashion
     */
    public void start() {
        running = true;
        // Runs the polling loop on its own thread, named after the destination so it can be told
        // apart in thread dumps.
        Thread destinationMetaThread = new Thread(this, "DestinationControlller(" + connectionInformation.getDestinationId() + ")");
        destinationMetaThread.start();
    }

    /**
     * Stops the Controller
     */
    public void stop() {
        // The loop checks this flag only between iterations, so the thread can keep running for up
        // to one polling interval after stop; then it shuts the executor down.
        running = false;
    }

    /**
     * Reserves a slot in the remote destination for a given transaction to start sending transport, as long as the
     * window size of the destination has not been reached yet.
     *
     * @param transactionId the transaction that needs a slot reserved
     * @return true if it is allowed to start sending
     */
    public boolean reserveSlot(String transactionId) {
        try {
            // The count is raised before checking so that concurrent callers see each other's
            // claims. Every path that does not return true must undo it.
            transportsInProgress.incrementAndGet();
            //Poll for documents inside the remote endpoint
            List<String> inProgressTransactions = executor.submit(new DestinationProgressWorker(connectionInformation)).get();
            //Get the maximum size for the sending window defined for this destination
            int maximumWindow = metaInfo.getWindowSize();
            //If the maximum is set to '0', no checks are necessary and transport can start actual sending
            if (maximumWindow != UNLIMITED_WINDOW) {
                //Include the transport transaction that is waiting inside the executor to be send,
                //but currently occupies a spot in the window
                int currentInProgress = inProgressTransactions.size() + transportsInProgress.get() - 1;
                // Example: window 5, 2 remote transactions in progress, and 3 local counting this
                // one. That gives 2 + 3 - 1 = 4 occupied and capacity 1, so the transaction may
                // proceed.
                int availableCapacity = maximumWindow - currentInProgress;
                if (availableCapacity > 0) {
                    log.info("Transaction fits inside current window, proceeding transaction: {}", transactionId);
                    return true;
                } else {
                    transportsInProgress.decrementAndGet();
                    log.info("Maximum window size was exceeded, stopping transaction");
                }
            } else {
                log.info("Destination {} has unlimited windowsize, currently in progress: {}", connectionInformation.getDestinationId(), inProgressTransactions.size());
                return true;
            }
        } catch (ExecutionException e) {
            transportsInProgress.decrementAndGet();
            log.error("Unable to verify destination transactions", e);
        } catch (InterruptedException e) {
            transportsInProgress.decrementAndGet();
            Thread.currentThread().interrupt();
            log.error("Unable to verify destination transactions", e);
        }
        log.info("Remote destination has no available slot for transport");
        return false;
    }

    /**
     * Schedules the transport to the remote destination on the executor of this controller.
     *
     * @param transportSender item to send to a remote destination
     * @param incrementCount  whether the count of transports in progress must be incremented
     * @return a Future to the Destination wrapped inside a Future
     */
    public Future<DestinationItem> scheduleTransport(final TransportSender transportSender, boolean incrementCount) {
        log.debug("Transports in progress: {}", transportsInProgress.get());
        if (incrementCount) {
            // Pass false when reserveSlot already counted this transport, otherwise it is counted
            // twice.
            transportsInProgress.incrementAndGet();
        }
        lastActivity = System.currentTimeMillis();
        return executor.submit(transportSender);
    }

    /**
     * Schedules the notification check for a transaction. The destination is polled for the state file
     * named after the transaction id with the extension .state.xml
     *
     * @param transaction transaction to check for a finished transport state
     */
    public void scheduleNotification(TransportTransaction transaction) {
        synchronized (scheduledNotifications) {
            PollingTask notificationTask = new PollingTask(transaction);
            // Marks the deployer transactions as started before polling for this transaction's
            // state file begins.
            transaction.getDeployerTransactions().start(true);
            scheduledNotifications.put(transaction.getTransactionId(), notificationTask);
            lastActivity = System.currentTimeMillis();
        }
    }

    /**
     * Finalize transport transactions by decrementing the amount of running transports for this destination
     *
     * @param transactionId transaction that finished deployment either in failed or succeeded
     */
    public void finishTransaction(String transactionId) {
        log.debug("Finalizing transport for transaction: {} on destination: {}", transactionId, connectionInformation.getDestinationId());
        // Must be called exactly once for each counted transport. Missing calls keep the
        // controller from ever becoming idle, and extra calls shrink the window check.
        int inProgress = transportsInProgress.decrementAndGet();
        log.debug("Transports in progress: {}", inProgress);
        lastActivity = System.currentTimeMillis();
    }

    @Override
    public void run() {
        while (running) {
            try {
                // Registers the heartbeat with the polling interval as the expected period between
                // beats.
                HeartbeatGenerator.registerThreadHeartbeat(pollingInterval);
                List<PollingTask> notificationTasks;
                synchronized (scheduledNotifications) {
                    // Works on a snapshot so that polling, which removes entries, does not change
                    // the map while it is being iterated.
                    notificationTasks = new ArrayList<PollingTask>(scheduledNotifications.values());
                }
                if (!notificationTasks.isEmpty()) {
                    log.debug("Checking destination for transport metadata");
                    // Metadata is refreshed only while notifications are pending, which also keeps
                    // the window size current.
                    metaInfo = executor.submit(new EndpointMetaWorker(connectionInformation)).get();
                    log.debug("Starting polling on destination: {}", connectionInformation.getDestinationId());
                    poll(notificationTasks);
                }
            } catch (InterruptedException e) {
                log.error("Interval got interrupted", e);
            } catch (ExecutionException e) {
                log.error("Computation failed.", e);
            } catch (TransportException e) {
                log.error("Destination transport failed", e);
            } catch (ConfigurationException e) {
                log.error("Destination polling attempt failed", e);
            } catch (Throwable e) {
                // Catches every Throwable so one failed iteration never ends the polling thread.
                log.error("Unknown error occurred, continueing to guarantee transport does not stop", e);
            }
            // A failed poll waits the interval like a good one.
            try {
                Thread.sleep(pollingInterval);
            } catch (InterruptedException e) {
                log.error("Interval got interrupted", e);
            }
        }
        executor.shutdown();
        HeartbeatGenerator.registerThreadTerminating();
    }

    /**
     * For each pending task: fetch its state file, merge the result, and fail the transaction once
     * the attempt limit or timeout is reached.
     */
    private void poll(List<PollingTask> notificationTasks) throws TransportException, ConfigurationException {
        TransportPoolManager transportPoolManager = TransportService.getInstance().getTransportPoolManager();
        TransportPoolConnector transportConnector = transportPoolManager.getTransporterConnector(connectionInformation.getDestinationConfiguration());
        if (transportConnector != null) {
            try {
                for (PollingTask pollingTask : notificationTasks) {
                    // The state file is named after the transaction id made file-safe, with the
                    // ".state.xml" suffix.
                    String feedbackFileName = URIUtils.createFileSafeName(pollingTask.getTransactionId()) + ".state.xml";
                    log.debug("Looking for notification file: {} at destination: {}", feedbackFileName, connectionInformation.getDestinationId());
                    int attempts = pollingTask.incrementAttempts();
                    long lastAttempt = pollingTask.setLastAttempt(System.currentTimeMillis());
                    try {
                        byte[] notification = transportConnector.retrieveFileIfPresent(feedbackFileName, "");
                        if (notification != null) {
                            DeployerTransaction deployerTransaction = JAXBUtil.unmarshalFromString(DeployerTransaction.class, new String(notification, StandardCharsets.UTF_8));
                            handleNotification(deployerTransaction, pollingTask, notification);
                            //Delete the state file after the transaction has been part of the completed handling
                            if (deployerTransaction.isCompleted()) {
                                log.info("RemoteEndpoint: {} completed deployment handling, deleting state file: {}", connectionInformation.getDestinationId(), feedbackFileName);
                                transportConnector.delete(feedbackFileName, "");
                            }
                        } else {
                            // No state file is present yet. The task is dropped only if its
                            // transaction has already completed.
                            removePollingTask(pollingTask);
                        }
                    } finally {
                        // Elapsed time runs from task creation to this attempt. The task gives up at
                        // the timeout or at the attempt limit, whichever comes first.
                        long timeActive = lastAttempt - pollingTask.getStarted();
                        if (timeActive >= pollingTimeout || attempts >= maxPollingAttempts) {
                            String message = "Polling for notification for destination: " + connectionInformation.getDestinationId() + " has exceeded polling attempts for transaction: " + pollingTask.getTransactionId();
                            log.info(message);
                            synchronized (scheduledNotifications) {
                                scheduledNotifications.remove(pollingTask.getTransactionId());
                            }
                            pollingTask.getTransaction().getDeployerTransactions().fail(false);
                            pollingTask.getTransaction().getDeployerTransactions().complete(false);
                            pollingTask.getTransaction().getDeployerTransactions().setNotificationMessage(new NotificationMessage(message, TransactionState.FAILED));
                            //Fail this destination, if possible mark the step where it got stuck
                            DeployerTransaction dt = pollingTask.getTransaction().getDeployerTransactions().getEndpoint(connectionInformation.getDestinationId());
                            if (dt != null) {
                                dt.setTimedOut(true);
                                dt.setEndTime(Calendar.getInstance().getTime());
                                // The start and end times are both set to now, so a timed-out endpoint
                                // shows a zero duration.
                                dt.setStartTime(Calendar.getInstance().getTime());
                                dt.setStarted(true);
                                // Adds a failed PreFinalizeStep when the endpoint reported no steps,
                                // so the failure is recorded somewhere. Otherwise the last started
                                // step, or the first when none started, is marked failed.
                                if (dt.getWorkSteps().size() == 0) {
                                    PreFinalizeStep preFinalizeStep = new PreFinalizeStep();
                                    preFinalizeStep.setFailed(true);
                                    preFinalizeStep.setStarted(true);
                                    preFinalizeStep.setNotificationMessage(new NotificationMessage(message, TransactionState.FAILED));
                                    preFinalizeStep.setStartTime(Calendar.getInstance().getTime());
                                    preFinalizeStep.setEndTime(Calendar.getInstance().getTime());
                                    dt.addWorkStep(preFinalizeStep);
                                } else {
                                    WorkStepItem lastActiveStep = getActiveStep(dt);
                                    if (lastActiveStep == null) {
                                        lastActiveStep = dt.getWorkSteps().get(0);
                                    }
                                    lastActiveStep.setFailed(true);
                                    lastActiveStep.complete(true);
                                    lastActiveStep.setNotificationMessage(new NotificationMessage(message, TransactionState.FAILED));
                                }
                            }
                            pollingTask.getTransaction().fail(false);
                            pollingTask.getTransaction().complete(true);
                            pollingTask.getTransaction().getDeployerTransactions().setUpdated();
                        } else {
                            log.debug("Polling attempt {} for transaction: " + pollingTask.getTransactionId() + " on destination: {}", attempts, connectionInformation.getDestinationId());
                        }
                        // Every attempt counts as activity, which delays idle cleanup of this
                        // controller.
                        lastActivity = lastAttempt;
                    }
                }
            } finally {
                // The connector is fetched once for all tasks, so it is released once.
                transportPoolManager.releaseTransporterConnector(transportConnector);
            }
        }
    }

    private void handleNotification(DeployerTransaction deployTransaction, PollingTask pollingTask, byte[] notification) {
        log.debug("Found notification for transaction: {}", pollingTask.getTransactionId());
        TransportTransaction transportTransaction = pollingTask.getTransaction();
        DeployerTransactionDTO deployerDTO = transportTransaction.getDeployerTransactions();
        if (deployerDTO.containsEndpoint(connectionInformation.getDestinationId())) {
            WorkStepItem lastActiveStep = getActiveStep(deployerDTO.getEndpoint(connectionInformation.getDestinationId()));
            WorkStepItem currentActiveStep = getActiveStep(deployTransaction);
            //Only take over the received endpoint information when it is on the same or a completed step
            if (lastActiveStep == null || currentActiveStep != null && (lastActiveStep.getStepId().equalsIgnoreCase(currentActiveStep.getStepId()) || currentActiveStep.isCompleted())) {
                log.debug("New deployer endpoint information received for transaction: {} and destination: {}", transportTransaction.getTransactionId(), connectionInformation.getDestinationId());
                deployerDTO.add(connectionInformation.getDestinationId(), deployTransaction);
            }
        }
        // Completing the transaction here lets removePollingTask below drop the task.
        if (deployerDTO.isCompleted() || deployerDTO.isFailed()) {
            log.info("All Deployer endpoints have completed, setting transaction to completed for: {}", transportTransaction.getTransactionId());
            transportTransaction.complete(false);
            deployerDTO.complete(true);
        }
        removePollingTask(pollingTask);
    }

    private void removePollingTask(PollingTask pollingTask) {
        synchronized (scheduledNotifications) {
            if (scheduledNotifications.containsKey(pollingTask.getTransactionId())) {
                // Only completed transactions are removed, so incomplete ones keep being polled.
                if (pollingTask.getTransaction().isCompleted()) {
                    scheduledNotifications.remove(pollingTask.getTransactionId());
                    log.debug("Removing notification task for destination {} for transaction: {}", connectionInformation.getDestinationId(), pollingTask.getTransactionId());
                }
            }
        }
    }

    /**
     * Returns the last started step in list order, or null when no step has started.
     */
    private WorkStepItem getActiveStep(BaseTransaction transaction) {
        WorkStepItem activeStep = null;
        for (WorkStepItem step : transaction.getWorkSteps()) {
            if (step.isStarted()) {
                activeStep = step;
            }
        }
        return activeStep;
    }

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }

    /**
     * Counts as idle only when the quiet time is exceeded, no transports are counted, and no
     * notifications are pending.
     */
    public boolean isIdleForMilliseconds(long milliseconds) {
        synchronized (scheduledNotifications) {
            long delta = System.currentTimeMillis() - lastActivity;
            log.debug("Idle(ms): {}, Transports: {}, Notifications: {}", delta, transportsInProgress.get(), scheduledNotifications.isEmpty());
            return delta > milliseconds && transportsInProgress.get() == 0 && scheduledNotifications.isEmpty();
        }
    }
}
