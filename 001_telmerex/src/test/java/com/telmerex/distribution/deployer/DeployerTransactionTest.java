/*
 * Checks that a DeployerTransaction bound to a state file writes that file as its state changes,
 * by reading it back with JAXBUtil after each call.
 */
package com.telmerex.distribution.deployer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmerex.util.JAXBUtil;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The deployer transaction writes its state file whenever it changes.
 */
class DeployerTransactionTest {

    @TempDir
    File folder;

    @Test
    void transactionOnStateFileWritesItsChanges() throws Exception {
        File stateFile = new File(folder, "tcm_0-7-66560.state.xml");
        DeployerTransaction transaction = new DeployerTransaction(stateFile);
        transaction.setTransactionId("tcm:0-7-66560");

        // Calling start alone must write the file, and the id set before it must be in what is
        // read back.
        transaction.start(true);

        assertEquals("tcm:0-7-66560", JAXBUtil.unmarshalFromFile(DeployerTransaction.class, stateFile).getTransactionId());
    }

    @Test
    void failBeforeAnyStepMarksTransactionFailed() throws Exception {
        File stateFile = new File(folder, "tcm_0-8-66560.state.xml");
        DeployerTransaction transaction = new DeployerTransaction(stateFile);
        transaction.start(false);

        // Failing before any step has run must set the failed flag both in memory and in the
        // written file.
        transaction.fail(true);

        assertTrue(transaction.isFailed());
        assertTrue(JAXBUtil.unmarshalFromFile(DeployerTransaction.class, stateFile).isFailed());
    }
}
