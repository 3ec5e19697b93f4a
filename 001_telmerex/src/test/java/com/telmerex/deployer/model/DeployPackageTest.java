/*
 * Builds packages from file names alone and checks what DeployPackage and TransportUtils derive
 * from them: the type from the word before .zip, the transaction id from the file-safe URI at the
 * front, and the ordering by that id.
 */
package com.telmerex.deployer.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmerex.deployer.model.DeployPackage.DeployPackageType;
import com.telmerex.transport.TransactionControlType;
import com.telmerex.transport.TransportUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Type, transaction id and ordering of received packages, and the transport helpers built on them.
 */
class DeployPackageTest {

    @Test
    void readsTypeAndTransactionIdFromFileNameAndSortsById() throws Exception {
        // These files do not exist; the test expects the name alone to be enough.
        DeployPackage commit = new DeployPackage(new File("in/tcm_0-7-66560.Commit.zip"));
        DeployPackage content = new DeployPackage(new File("in/tcm_0-5-66560.Content.zip"));
        // An unknown type reads as content.
        DeployPackage unknown = new DeployPackage(new File("in/tcm_0-6-66560.Later.zip"));

        assertEquals(DeployPackageType.COMMIT, commit.getType());
        assertEquals("tcm:0-7-66560", commit.getTransactionId().toString());
        assertTrue(commit.isTransactionControl());
        assertTrue(unknown.isContent());
        // The list starts out of order, so the sort must move content (item 5) before unknown (6)
        // and commit (7); the expected order follows the item ids, not the package types.
        List<DeployPackage> packages = new ArrayList<>(List.of(commit, unknown, content));
        Collections.sort(packages);
        assertEquals(List.of(content, unknown, commit), packages);
    }

    @Test
    void transportUtilsNameWaitFolderAndTellContentToCommit() throws Exception {
        DeployPackage content = new DeployPackage(new File("tcm_0-5-66560.Content.zip"));
        DeployPackage commit = new DeployPackage(new File("tcm_0-5-66560.Commit.zip"));

        // The wait folder name is the file-safe form of the transaction id with .WAIT appended.
        assertEquals("tcm_0-5-66560.WAIT", TransportUtils.getWaitFolderName(content.getTransactionId()));
        // Only a content package under COMMIT control counts; WAIT control or a commit package
        // gives false.
        assertTrue(TransportUtils.isContentToCommit(content, TransactionControlType.COMMIT));
        assertFalse(TransportUtils.isContentToCommit(content, TransactionControlType.WAIT));
        assertFalse(TransportUtils.isContentToCommit(commit, TransactionControlType.COMMIT));
    }
}
