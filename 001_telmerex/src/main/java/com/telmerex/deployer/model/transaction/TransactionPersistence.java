/*
 * Saves, loads and deletes a transaction log as a Java-serialized ".state" file in a given folder.
 * File access is passed in as functions, so callers decide how bytes are written, read and
 * deleted. The same safe file name comes from the transaction id in every call, so a log written
 * by persist is found again by load and remove. For example, if the safe name is "abc", the state
 * file is "abc.state", and remove also tries a sibling folder named "abc".
 */
package com.telmerex.deployer.model.transaction;

import com.telmerex.broker.StorageException;
import com.telmerex.deployer.ProcessingException;
import com.telmerex.util.TCMURI;
import com.telmerex.util.URIUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class TransactionPersistence {

    private static final Logger LOG = LoggerFactory.getLogger(TransactionPersistence.class);

    /**
     * The whole log is serialized into memory before fileWriter is called, so a serialization
     * failure never hands partial bytes to the writer. Any IOException is wrapped in a
     * ProcessingException.
     */
    public static void persist(TransactionLog transaction, File persistenceFolder, BiConsumer<File, byte[]> fileWriter) throws ProcessingException, StorageException {
        LOG.info("Persisting deployment transaction information: " + transaction.getTransactionId());
        String transactionFileName = URIUtils.createFileSafeName(transaction.getTransactionId()) + ".state";
        File stateFile = new File(persistenceFolder, transactionFileName);
        // Runs before writeObject so the log can prepare itself against the target folder before
        // its state is captured.
        transaction.prepareForSerialization(persistenceFolder);
        try {
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
                 ObjectOutput oos = new ObjectOutputStream(bos)) {
                oos.writeObject(transaction);
                fileWriter.accept(stateFile, bos.toByteArray());
            }
        } catch (IOException e) {
            throw new ProcessingException("Unable to persist Transaction: " + transaction.getTransactionId(), e);
        }

    }

    /**
     * Reverses persist: the file name is rebuilt the same way, the bytes are read through
     * fileReader and deserialized. IOException and ClassNotFoundException become a
     * ProcessingException.
     */
    public static TransactionLog load(TCMURI transactionId, File persistenceFolder, Function<File, byte[]> fileReader) throws ProcessingException {
        LOG.info("Loading deployment transaction information: " + transactionId);
        String transactionFileName = URIUtils.createFileSafeName(transactionId) + ".state";
        File persistedTransactionFile = new File(persistenceFolder, transactionFileName);

        try {
            byte[] content = fileReader.apply(persistedTransactionFile);
            try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(content))) {
                return (TransactionLog) ois.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new ProcessingException("Unable to read Transaction: " + transactionId, e);
        }


    }

    /**
     * Delegates through the id's string form, so both overloads build their names from a String.
     */
    public static void remove(TCMURI transactionId, File persistenceFolder, Consumer<File> fileRemover) {
        remove(transactionId.toString(), persistenceFolder, fileRemover);
    }


    public static void remove(String  transactionId, File persistenceFolder, Consumer<File> fileRemover) {
        LOG.info("Removing deployment transaction information: " + transactionId);
        String fileSafeTransactionName = URIUtils.createFileSafeName(transactionId);
        String transactionFileName =  fileSafeTransactionName + ".state";
        File persistedTransactionFile = new File(persistenceFolder, transactionFileName);
        // The remover is called twice, first for the state file and then for a folder named after
        // the bare safe name. Whether either one exists is left to the remover.
        fileRemover.accept(persistedTransactionFile);
        // Try to remove the transaction folder, if used.
        File contentTransactionFolder = new File(persistenceFolder, fileSafeTransactionName);
        fileRemover.accept(contentTransactionFolder);

    }



}
