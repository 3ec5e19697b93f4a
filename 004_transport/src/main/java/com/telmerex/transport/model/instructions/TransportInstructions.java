package com.telmerex.transport.model.instructions;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.configuration.ConfigurationHelper;
import com.telmerex.configuration.ConfigurationItem;
import com.telmerex.configuration.XMLConfigurationReader;
import com.telmerex.transport.TransactionControlType;
import com.telmerex.transport.transportpackage.TransactionHeader;
import com.telmerex.util.TCMURI;

import java.io.StringReader;
import java.text.ParseException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

public class TransportInstructions {

    private final Logger log = LoggerFactory.getLogger(TransportInstructions.class);

    private Configuration transportInstructions;
    private Configuration destinations;
    private Configuration transaction;

    private String packageLocation;

    private TCMURI transactionId;

    /**
     * Only parses the XML; sections such as the transaction and destinations are looked up lazily
     * by the getters.
     */
    public TransportInstructions(String xml) throws ConfigurationException {
        InputSource inputSource = new InputSource(new StringReader(xml));
        XMLConfigurationReader transportInstructionsReader = new XMLConfigurationReader();
        transportInstructions = transportInstructionsReader.readConfiguration(inputSource);
    }

    /**
     * Boolean flag to indicate if the entire transaction should be rolled back on a failure in a transformer
     * By default this is false, so we just return false if it's
     * not contained within the Transport instructions
     *
     * @return the rollback on failure flag
     */
    public boolean getRollbackOnFailure() {
        return ConfigurationHelper.getBooleanValue(transportInstructions, ConfigurationItem.TRANSPORT_INSTRUCTIONS_ROLLBACK_ON_FAILURE, false);
    }

    /**
     * Creates a header with metadata around the transaction itself
     * @return the transaction header
     */
    public TransactionHeader getTransactionHeader() {

        TransactionControlType transportControl = this.getControl();

        // if we're doing a rollback on failure (2 phase commit, we change the control to
        // a WAIT which means the service should wait for a commit/rollback notification
        if (this.getRollbackOnFailure()) {
            // Rollback on failure overrides whatever control the XML holds, forcing WAIT so the
            // receiving side holds the deployment until a commit or rollback notice arrives.
            transportControl = TransactionControlType.WAIT;
        }

        return new TransactionHeader(this.getTransactionId(), transportControl);
    }

    /**
     * Gets the destination information
     *
     * @return the destination configurations
     */
    public List<Configuration> getDestinations() {
        return ConfigurationHelper.getConfigurations(transportInstructions, ConfigurationItem.TRANSPORT_INSTRUCTIONS_DESTINATIONS);
    }


    /**
     * Returns the transaction configuration
     *
     * @return the transaction configuration
     */
    private Configuration getTransaction() {
        // Cached after the first lookup so that setControl edits the same configuration object
        // that later getControl calls read.
        if (transaction == null) {
            transaction = ConfigurationHelper.getConfiguration(transportInstructions, ConfigurationItem.TRANSPORT_INSTRUCTIONS_TRANSACTION);
        }
        return transaction;
    }

    /**
     * Gets the control flag from the XML.
     *
     * @return the control flag or a default WAIT
     */
    public TransactionControlType getControl() {
        try{
            // A missing Control attribute leads to WAIT through the handlers below, the
            // conservative choice that keeps the deployment from going ahead on its own.
            String control = getTransaction().getAttribute("Control");
            return TransactionControlType.getType(control);
        }
        /*
         * if there's a config exception or a number format exception, we just default to the
         * safe default of a wait flag.
         */
        catch (ConfigurationException e) {
            log.error("Could not get transaction control", e);
        } catch (NumberFormatException e) {
            log.error("TransactionControl flag should be an integer", e);
        }
        return TransactionControlType.WAIT;
    }


    /**
     * Sets the transaction control
     */
    public void setControl(String control) {
        // The name is normalised through TransactionControlType and stored as its flag, so
        // getControl reads back the flag form rather than the string passed in.
        getTransaction().setAttribute("Control", TransactionControlType.getType(control).getFlag());
    }

    /**
     * Gets a transaction id from the XML.
     *
     * @return TCMURI the transaction id
     */
    public TCMURI getTransactionId() {
        if (transactionId == null) {
            // With no id in the XML, null is passed to the TCMURI constructor; if parsing fails
            // the field stays null, this returns null and the lookup is retried on every call.
            String id = ConfigurationHelper.getStringValue(transportInstructions, ConfigurationItem.TRANSPORT_INSTRUCTIONS_TRANSACTION_ID, null);
            try {
                transactionId = new TCMURI(id);
            } catch (ParseException e) {
                log.error("Could not get transaction id", e);
            }
        }
        return transactionId;
    }

    /**
     * Gets a packageLocation from the XML if available.
     *
     * @return String the packageLocation path
     */
    public String getPackageLocation() {
        if (packageLocation == null) {
            // An empty string, not null, marks a missing location, so the result is cached once
            // and callers compare against "".
            packageLocation = ConfigurationHelper.getStringValue(transportInstructions, ConfigurationItem.TRANSPORT_INSTRUCTIONS_PACKAGE_LOCATION, "");
        }
        return packageLocation;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TransportInstructions [");
        sb.append("id=");
        sb.append(getTransactionId());
        sb.append(" ");
        sb.append("control=");
        sb.append(getControl());
        // The package location is printed only when one is set.
        if (!getPackageLocation().equals("")) {
            sb.append(" ");
            sb.append("packageLocation=");
            sb.append(getPackageLocation());
        }
        sb.append(" ");
        sb.append(getDestinations());
        sb.append("]");
        return sb.toString();
    }
}
