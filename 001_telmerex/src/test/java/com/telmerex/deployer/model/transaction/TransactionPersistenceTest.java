/*
 * Runs TransactionPersistence against a map from file to bytes, passing the map's put, get and
 * remove as the write, read and delete operations, so the test sees exactly which files each call
 * touches.
 */
package com.telmerex.deployer.model.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmerex.deployer.ProcessingException;
import com.telmerex.distribution.deployer.DeployerTransaction;
import com.telmerex.util.TCMURI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Persist, load and remove a deployer transaction log; the caller supplies the file IO.
 */
class TransactionPersistenceTest {

    @Test
    void persistsLoadsAndRemovesLogHoldingDeployerTransaction() throws Exception {
        File folder = new File("transactions");
        Map<File, byte[]> files = new HashMap<>();
        TransactionLog log = new TransactionLog("tcm:0-9-66560", folder);
        log.setStorageTransactionId("storage-9");
        log.setDeployerTransaction(new DeployerTransaction());
        TCMURI id = new TCMURI("tcm:0-9-66560");

        TransactionPersistence.persist(log, folder, files::put);
        // Persisting writes exactly one file inside the given folder, named from the file-safe
        // transaction id plus .state.
        assertEquals(Set.of(new File(folder, "tcm_0-9-66560.state")), files.keySet());
        TransactionLog loaded = TransactionPersistence.load(id, folder, files::get);
        assertEquals("tcm:0-9-66560", loaded.getTransactionId());
        assertEquals("storage-9", loaded.getStorageTransactionId());
        // Both ids come back on load, but the attached deployer transaction is not restored.
        assertNull(loaded.getDeployerTransaction());

        // Removing by id deletes that same file, which leaves the map empty.
        TransactionPersistence.remove(id, folder, files::remove);
        assertTrue(files.isEmpty());
    }

    @Test
    void loadingSomethingElseThanLogFails() {
        // Bytes that do not hold a log make load fail with ProcessingException.
        assertThrows(ProcessingException.class, () -> TransactionPersistence.load(new TCMURI("tcm:0-9-66560"),
                new File("transactions"), file -> "not a log".getBytes()));
    }
}
