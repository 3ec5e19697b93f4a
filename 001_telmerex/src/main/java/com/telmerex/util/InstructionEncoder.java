package com.telmerex.util;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the state of a transaction to {@code <folder>/<file-safe id>.state.xml}.
 */
public final class InstructionEncoder {

    private static final Logger LOG = LoggerFactory.getLogger(InstructionEncoder.class);

    private static final String STATE_FILE_SUFFIX = ".state.xml";

    private InstructionEncoder() {
    }

    /**
     * Marshals the transaction, whose class names its root element ({@code Transaction}).
     * The file is replaced atomically, so concurrent writers and readers never see a partial file.
     * Errors are logged, not thrown.
     *
     * @param transaction the transaction to store
     * @param transactionId the transaction id, e.g. {@code tcm:0-123-66560}
     * @param folder the folder to write to
     */
    public static void encodeInstructions(Object transaction, String transactionId, File folder) {
        File stateFile = new File(folder, URIUtils.createFileSafeName(transactionId) + STATE_FILE_SUFFIX);
        try {
            JAXBUtil.marshalToFile(transaction, stateFile);
        } catch (Exception e) {
            LOG.error("Unable to write transaction state to " + stateFile, e);
        }
    }
}
