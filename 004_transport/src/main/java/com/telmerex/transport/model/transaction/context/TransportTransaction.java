/*
 * Holds the persisted, JAXB-mapped state of one transport transaction: summary, destinations, work
 * steps and the deployer transaction DTO, written in that element order. The transaction observes
 * its work steps, their destination items and the deployer DTO. On each change, update recomputes
 * the summary, closes the transaction as failed when the summary says FAILED, stamps the
 * modification time and writes the state into the work folder. Setters re-register these observers
 * so the wiring also holds after unmarshalling.
 */
package com.telmerex.transport.model.transaction.context;

import com.telmerex.distribution.BaseTransaction;
import com.telmerex.distribution.TransactionItem;
import com.telmerex.distribution.TransactionState;
import com.telmerex.distribution.WorkStepItem;
import com.telmerex.distribution.deployer.DeployerTransactionDTO;
import com.telmerex.distribution.transport.ConnectionInformation;
import com.telmerex.distribution.transport.transaction.TransactionControlItem;
import com.telmerex.distribution.transport.transaction.TransactionDestinationItem;
import com.telmerex.distribution.transport.transaction.TransportDestinationItem;
import com.telmerex.distribution.transport.transaction.TransportItem;
import com.telmerex.distribution.transport.transaction.ZipItem;
import com.telmerex.transport.TransportService;
import com.telmerex.transport.model.transaction.summary.SummaryCalculator;
import com.telmerex.transport.transaction.summary.TransportSummary;
import com.telmerex.util.InstructionEncoder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement(name = "Transaction")
@XmlType(propOrder = {"summary", "destinations", "workSteps", "deployerTransactions"})

public class TransportTransaction extends BaseTransaction {

    private final Logger log = LoggerFactory.getLogger(TransportTransaction.class);
    // Stamped by update each time the state is written, and stored as an XML attribute.
    private Date modificationDate;
    private List<ConnectionInformation> destinations;
    private TransportSummary summary;
    private boolean rollbackOnFailure;
    private boolean waitForCommit = false;
    private DeployerTransactionDTO deployerTransactions;

    public TransportTransaction() {
        // The transaction observes itself too; update still acts only on transaction items and the
        // deployer DTO.
        addObserver(this);
        destinations = new ArrayList<ConnectionInformation>();
        // A default DTO exists for new transactions; unmarshalling can replace it through
        // setDeployerTransactions, which registers on the new one.
        deployerTransactions = new DeployerTransactionDTO();
        deployerTransactions.addObserver(this);
    }

    @XmlAttribute(name = "modificationDate")
    public Date getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    @XmlAttribute(name = "rollbackOnFailure")
    public boolean isRollbackOnFailure() {
        return rollbackOnFailure;
    }

    public void setRollbackOnFailure(boolean rollbackOnFailure) {
        this.rollbackOnFailure = rollbackOnFailure;
        // Setters that call populateObservers() register this transaction with its items, also
        // during unmarshalling, so that later item changes rewrite the state.
        this.populateObservers();
    }

    @XmlAttribute(name = "waitForCommit")
    public boolean isWaitForCommit() {
        return waitForCommit;
    }

    public void setWaitForCommit(boolean waitForCommit) {
        this.waitForCommit = waitForCommit;
    }

    @XmlElementWrapper(name = "Destinations")
    @XmlElement(name = "ConnectionInformation")
    public List<ConnectionInformation> getDestinations() {
        return destinations;
    }

    public void setDestinations(List<ConnectionInformation> destinations) {
        this.destinations = destinations;
        this.populateObservers();
    }

    public void addDestination(ConnectionInformation connectionInformation) {
        // Appends without re-registering observers; connection entries are not observed.
        destinations.add(connectionInformation);
    }

    @XmlElement(name = "Summary")
    public TransportSummary getSummary() {
        return summary;
    }

    public void setSummary(TransportSummary summary) {
        this.summary = summary;
        this.populateObservers();
    }

    @Override
    @XmlElementRefs({
            // Each item class is mapped by its own root element, so one list holds zip, transport
            // and control steps in their stored order.
            @XmlElementRef(type = ZipItem.class),
            @XmlElementRef(type = TransportItem.class),
            @XmlElementRef(type = TransactionControlItem.class)
    })
    public List<WorkStepItem> getWorkSteps() {
        return workSteps;
    }

    @XmlTransient
    public ZipItem getZipItem() {
        // Returns the first step of the wanted type, or null when there is none. The three typed
        // lookups are XmlTransient, so the steps are written only once, through getWorkSteps.
        for (Object wsi : getWorkSteps()) {
            if (wsi instanceof ZipItem) {
                return (ZipItem) wsi;
            }
        }

        return null;
    }

    @XmlTransient
    public TransportItem getTransportItem() {
        for (Object wsi : getWorkSteps()) {
            if (wsi instanceof TransportItem) {
                return (TransportItem) wsi;
            }
        }

        return null;
    }

    @XmlTransient
    public TransactionControlItem getTransactionControl() {
        for (Object wsi : getWorkSteps()) {
            if (wsi instanceof TransactionControlItem) {
                return (TransactionControlItem) wsi;
            }
        }

        return null;
    }

    /**
     * Flush to disk the current state of the transport transaction
     * @param o the value that was changed
     * @param arg generic argument (not required here)
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof TransactionItem || o instanceof DeployerTransactionDTO) {
            this.log.trace("Items in transaction have been updated, persisting state for transaction: {}", this.getTransactionId());
            // Locking on the transaction keeps concurrent notifications from interleaving summary
            // computation and the file write.
            synchronized (this) {
                SummaryCalculator summaryCalculator = new SummaryCalculator();
                TransportSummary transportSummary = summaryCalculator.populateSummary(this);

                // Re-runs populateObservers; Observable.addObserver ignores an observer already
                // registered, so repeated updates add no duplicates.
                this.setSummary(transportSummary);

                // A FAILED summary closes the transaction with the summary's end time. Marking it
                // completed makes createOrLoadTransaction start a fresh transaction for this id
                // next time.
                if (transportSummary.getState() == TransactionState.FAILED) {
                    this.setFailed(true);
                    this.setEndTime(transportSummary.getEnd());
                    this.setCompleted(true);
                }

                this.setModificationDate(new Date());
                // Runs on every relevant change, not only on failure, so the stored state follows
                // each item update.
                InstructionEncoder.encodeInstructions(this, this.getTransactionId(),
                        TransportService.getInstance().getWorkFolder().getFolder());
            }
        }
    }

    /**
     * Registers this transaction as observer of every work step, their destination items and the
     * deployer DTO, so their changes rewrite the state file. It does not notify: a notification
     * would reach update, which calls setSummary and so this method again.
     */
    private void populateObservers() {
        if (workSteps != null) {
            for (WorkStepItem workStep : workSteps) {
                workStep.addObserver(this);
                // Send items and transaction destinations are each registered as well, so a change
                // to one destination also triggers a rewrite.
                if (workStep instanceof TransportItem && ((TransportItem) workStep).getSendItems() != null) {
                    for (TransportDestinationItem sendItem : ((TransportItem) workStep).getSendItems()) {
                        sendItem.addObserver(this);
                    }
                } else if (workStep instanceof TransactionControlItem
                        && ((TransactionControlItem) workStep).getTransactionDestinations() != null) {
                    for (TransactionDestinationItem destination : ((TransactionControlItem) workStep).getTransactionDestinations()) {
                        destination.addObserver(this);
                    }
                }
            }
        }
        if (deployerTransactions != null) {
            deployerTransactions.addObserver(this);
        }
    }

    @XmlElement(name = "DeployerTransaction")
    public DeployerTransactionDTO getDeployerTransactions() { return deployerTransactions; }

    public void setDeployerTransactions(DeployerTransactionDTO deployerTransactionDTO) {
        this.deployerTransactions = deployerTransactionDTO;
        // The DTO must not be null here; registering keeps deployer changes triggering update.
        this.deployerTransactions.addObserver(this);
    }

}
