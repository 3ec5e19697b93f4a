/*
 * Builds a new transport transaction from the instructions, or resumes one stored as a state file
 * in the work folder, and drives it through the step chain that starts with StepPrepare. The steps
 * receive this processor and read the transaction, its destinations, work items and control type
 * through its accessors. updateSummary recomputes the summary and writes the transaction back to
 * the work folder.
 */
package com.telmerex.transport.model.transaction.context;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.distribution.transport.ConnectionInformation;
import com.telmerex.distribution.transport.TransportNotification;
import com.telmerex.distribution.transport.transaction.TransactionControlItem;
import com.telmerex.distribution.transport.transaction.TransactionDestinationItem;
import com.telmerex.distribution.transport.transaction.TransportDestinationItem;
import com.telmerex.distribution.transport.transaction.TransportItem;
import com.telmerex.distribution.transport.transaction.ZipItem;
import com.telmerex.transport.DestinationControllerFactory;
import com.telmerex.transport.TransactionControlType;
import com.telmerex.transport.TransportException;
import com.telmerex.transport.TransportPackageZipUtility;
import com.telmerex.transport.TransportService;
import com.telmerex.transport.model.instructions.TransportInstructions;
import com.telmerex.transport.model.transaction.summary.TransportSummaryUtils;
import com.telmerex.transport.transaction.summary.TransportSummary;
import com.telmerex.transport.transportpackage.TransportPackage;
import com.telmerex.util.InstructionEncoder;
import com.telmerex.util.JAXBUtil;
import com.telmerex.util.TCMURI;
import com.telmerex.util.URIUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionProcessor {

    private final Logger log = LoggerFactory.getLogger(TransactionProcessor.class);
    private StepPrepare prepareStep;
    private TransportTransaction transaction;
    private TransactionControlType type;


    public TransactionProcessor(TransportInstructions instructions) throws ConfigurationException, TransportException {
        // The transaction must exist before StepPrepare is built, because steps built from this
        // processor read getTransaction. StepTransport, for one, registers on its deployer DTO in
        // its constructor.
        this.transaction = createOrLoadTransaction(instructions);
        this.transaction.start(true);
        this.prepareStep = new StepPrepare(this);
        // The control type comes from the current instructions even when the transaction was
        // loaded from disk, while isWaitForCommit comes from the stored state.
        this.type = instructions.getControl();
    }

    public TransportNotification transport() throws JAXBException {
        if (transaction != null) {
            // Returns only after the step chain that execute starts has returned, then hands back
            // the notification StepPrepare holds. The result is null when no transaction is set.
            prepareStep.execute();
            return this.prepareStep.getNotification();
        } else {
            return null;
        }
    }

    /**
     * Get the connection information for a destination
     * @throws TransportException
     */
    public ConnectionInformation getConnectionInformation(String destinationId) throws TransportException {
        List<ConnectionInformation> destinations = transaction.getDestinations();
        if (destinations != null) {
            for (ConnectionInformation connectionInformation : destinations) {
                // Ids match case-insensitively and the first match wins, so "Live" finds a
                // destination stored as "live". No destinations or no match both end in the
                // exception.
                if (connectionInformation.getDestinationId().equalsIgnoreCase(destinationId)) {
                    return connectionInformation;
                }
            }
        }

        throw new TransportException("Could not find connection information for Id: " + destinationId);
    }

    /**
     * Update and flush a summary for this transaction
     */
    public TransportSummary updateSummary() {
        TransportSummary transportSummary = TransportSummaryUtils.retrieveSummary(this.transaction);
        // setSummary also re-registers the transaction as observer of its items, and the encode
        // call writes the updated transaction into the work folder.
        this.transaction.setSummary(transportSummary);

        InstructionEncoder.encodeInstructions(transaction, transaction.getTransactionId(),
                                              TransportService.getInstance().getWorkFolder().getFolder());

        return transportSummary;
    }

    /**
     * Create or load an existing transport transaction
     * @param instructions of the transaction
     * @return Transport transaction as object
     * @throws ConfigurationException error in the instructions
     * @throws TransportException error thrown during transport process
     */
    private TransportTransaction createOrLoadTransaction(TransportInstructions instructions) throws ConfigurationException, TransportException {
        TransportTransaction transportTransaction;
        transportTransaction = loadTransaction(instructions.getTransactionId());

        // A stored transaction is reused only while it is not completed. A completed or unreadable
        // one is replaced by a fresh transaction under the same id.
        if (transportTransaction == null || transportTransaction.isCompleted()) {
            log.info("No existing transport transaction information for: {} creating new transaction state", instructions.getTransactionId());

            //Create the transaction object.
            transportTransaction = new TransportTransaction();
            transportTransaction.setTransactionId(instructions.getTransactionId().toString());
            transportTransaction.setRollbackOnFailure(instructions.getRollbackOnFailure());
            // Waiting for commit is derived from the control type. WAIT gives true; any other type
            // gives false.
            transportTransaction.setWaitForCommit(instructions.getControl() == TransactionControlType.WAIT);

            //Create the transport package.
            TransportPackage transportPackage = TransportPackageZipUtility.getTransportPackage(instructions);
            // The zip step stores the package location and the built zip's path as strings, which
            // the getTransportPackage accessors later return.
            ZipItem zipItem = new ZipItem(transportPackage.getLocation().getAbsolutePath());
            zipItem.setTransportPackageZip(TransportPackageZipUtility.getTransportZip(transportPackage).toString());
            transportTransaction.addWorkStep(zipItem);

            List<TransportDestinationItem> sendItems = new ArrayList<TransportDestinationItem>();
            List<TransactionDestinationItem> transactionItems = new ArrayList<TransactionDestinationItem>();

            //Create transactional steps.
            for (Configuration destination : instructions.getDestinations()) {
                // The destination name comes from the Name attribute, and the first child
                // configuration supplies the connection details. A destination with no children
                // fails on get(0).
                ConnectionInformation connectionInformation = new ConnectionInformation(destination.getAttribute("Name"), destination.getChildren().get(0));
                transportTransaction.addDestination(connectionInformation);
                // parallel transport windowsize determine
                connectionInformation.setWindowSize(DestinationControllerFactory.getDestinationController(connectionInformation).getMetaInfo().getWindowSize());
                sendItems.add(new TransportDestinationItem(connectionInformation.getDestinationId(), transportTransaction));
                transactionItems.add(new TransactionDestinationItem(connectionInformation.getDestinationId()));
            }

            TransportItem transportItem = new TransportItem(sendItems);
            transportTransaction.addWorkStep(transportItem);

            // The control step exists only when rollback or wait-for-commit is set. For example,
            // two destinations with neither flag give a zip step and a transport step with two
            // send items, and no control step.
            if (instructions.getRollbackOnFailure() || transportTransaction.isWaitForCommit()) {
                TransactionControlItem transactionControl = new TransactionControlItem(transactionItems);
                transportTransaction.addWorkStep(transactionControl);
            }
        }

        return transportTransaction;
    }

    /**
     * Load an existing transaction from disk
     * @param transactionId the id of the transaction
     * @return TransportTransaction as object
     */
    private TransportTransaction loadTransaction(TCMURI transactionId) {
        String fileSafeName = URIUtils.createFileSafeName(transactionId);
        // The state file is named from the file-safe form of the transaction id plus ".state.xml"
        // in the work folder.
        File transactionFile = new File(TransportService.getInstance().getWorkFolder().getFolder(), fileSafeName + ".state.xml");
        if (transactionFile.exists()) {
            try {
                return JAXBUtil.unmarshalFromFile(TransportTransaction.class, transactionFile);
            } catch (IOException e) {
                // A read or parse error is logged and treated like a missing file, so the caller
                // creates a new transaction.
                this.log.error("Unable to read existing transport transaction information for: {}", transactionId);
                return null;
            } catch (JAXBException e) {
                this.log.error("Unable to read existing transport transaction information for: {}", transactionId);
                return null;
            }
        }else {
            return null;
        }
    }

    public String getTransactionId() {
        // "-1" stands in when no transaction is set; callers use it in log messages.
        return transaction != null ? transaction.getTransactionId() : "-1";
    }

    public List<ConnectionInformation> getDestinations() {
        return transaction.getDestinations();
    }

    public TransactionControlItem getTransactionControl() {
       return transaction.getTransactionControl();
    }

    public TransactionControlType getTransactionControlType() {
        return this.type;
    }

    public String getTransportPackageCommit() {
        // These package accessors need a zip step; getZipItem returns null without one.
        return transaction.getZipItem().getTransportPackageCommit();
    }

    public String getTransportPackageRollback() {
        return transaction.getZipItem().getTransportPackageRollback();
    }

    public boolean isTransportItemFailed() {
        return transaction.getTransportItem().isFailed();
    }

    public TransportItem getTransportItem() {
        return transaction.getTransportItem();
    }

    public String getTransportPackageZip() {
        return transaction.getZipItem().getTransportPackageZip();
    }

    public String getTransportPackagePrepare() {
        return transaction.getZipItem().getTransportPackagePrepare();
    }

    public boolean isTransactionValid() {
        return transaction != null;
    }

    public TransportTransaction getTransaction() { return this.transaction; }
}
