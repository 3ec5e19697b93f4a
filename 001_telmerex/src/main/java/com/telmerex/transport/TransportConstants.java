/*
 * Holds the string names and int codes that the transport code shares. These cover XML element and
 * attribute names, transaction control codes with their display names, the file names inside a
 * transaction package, content type names, transaction status codes and a placeholder meta name.
 * The private constructor keeps the class from being instantiated, so it serves only as a holder
 * of constants.
 */
package com.telmerex.transport;

/**
 * Transport constants.
 */
public final class TransportConstants {

    public static final String ELEMENT_DESTINATION = "Destination";
    public static final String ELEMENT_DESTINATIONS = "Destinations";
    public static final String ELEMENT_LOCATION = "PackageLocation";
    public static final String ELEMENT_TRANSACTION = "Transaction";

    public static final String ATTRIBUTE_ID = "Id";
    public static final String ATTRIBUTE_CONTROL = "Control";

    /**
     * Transaction control types.
     */
    public static final int TRANSACTION_COMMIT = 0;
    /**
     * These control codes equal the flags of TransactionControlType's COMMIT, WAIT and ROLLBACK.
     */
    public static final int TRANSACTION_WAIT = 1;
    public static final int TRANSACTION_ABORT = 2;
    /**
     * Indexed by control code, so TRANSACTION_CONTROLS[TRANSACTION_ABORT] is "Abort", and index 0
     * is "Commit".
     */
    public static final String[] TRANSACTION_CONTROLS = {"Commit", "Wait", "Abort"};

    /**
     * Transaction files.
     */
    public static final String TRANSACTION_HEADER_NAME = "transaction.xml";
    /**
     * Each name below is a file name within a transaction package, with the header stored as
     * TRANSACTION_HEADER_NAME.
     */
    public static final String PROCESSOR_INSTRUCTIONS_NAME = "instructions.xml";
    public static final String BINARIES_NAME = "binaries.xml";
    public static final String COMPONENT_PRESENTATIONS_NAME = "component_presentations.xml";
    public static final String COMPONENTS_NAME = "components.xml";
    public static final String PAGES_NAME = "pages.xml";
    public static final String SCHEMAS_NAME = "schemas.xml";
    public static final String TEMPLATES_NAME = "templates.xml";
    public static final String STRUCTURE_GROUP_NAME = "structure_groups.xml";

    /**
     * Content types.
     */
    public static final String PAGE_TYPE = "Pages";
    /**
     * Each content type is a plural name, one for each kind of published item.
     */
    public static final String COMPONENT_TYPE = "Components";
    public static final String COMPONENT_PRESENTATION_TYPE = "ComponentPresentations";
    public static final String BINARY_TYPE = "Binaries";
    public static final String TEMPLATE_TYPE = "Templates";
    public static final String SCHEMA_TYPE = "Schemas";
    public static final String TAXONOMY_TYPE = "Taxonomies";
    public static final String STRUCTURE_GROUP_TYPE = "StructureGroups";

    /**
     * Transaction statuses.
     */
    public static final int INITIALIZING = 0;
    /**
     * Status codes run from 0 (INITIALIZING) to 4 (FINISHED), with separate codes for an
     * interrupted and a failed transaction.
     */
    public static final int TRANSPORTING = 1;
    public static final int INTERUPTED = 2;
    public static final int ERROR = 3;
    public static final int FINISHED = 4;

    /**
     * Publish meta.
     */
    public static final String UNKNOWN_META_NAME = "UNKNOWN";

    /**
     * Private so that no instance is ever created.
     */
    private TransportConstants() {
    }
}
