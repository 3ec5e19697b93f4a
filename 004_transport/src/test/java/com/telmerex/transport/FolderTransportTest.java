/*
 * Sends transactions to folder destinations through the shared service and checks the Content zip,
 * the summary, the state files and the cleanup of the work folder. A test acts as the deployer by
 * dropping a deployer state into the folder after the zip appears, then waits for the summary the
 * service builds from it. The failure tests cover instructions that are missing or unreadable and
 * a deployer that never reports. The cleanup tests check that work files are removed only for the
 * transaction itself, and that turning Cleanup off keeps the package and a backup of the completed
 * state.
 */
package com.telmerex.transport;

import static com.telmerex.transport.TransportTestSupport.SERVICE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmerex.configuration.Configuration;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * handleTransaction to a folder destination, the deployer feedback polled from it and the
 * deployment notifications.
 */
class FolderTransportTest {

    /**
     * The work folder where the service keeps each transaction's state file and working zips.
     */
    private final File work = SERVICE.getWorkFolder().getFolder();

    @Test
    void sendsPackageAndReportsSuccessfulDeployment() throws Exception {
        String id = "tcm:0-301-66560";
        File pkg = TransportTestSupport.contentPackage(id);
        File destination = TransportTestSupport.folder("dest-301");

        String summary = SERVICE.handleTransaction(TransportTestSupport.instructions(id, "Commit", false, pkg,
                TransportTestSupport.fileDestination(destination)));

        // The destination in the instructions is named Target0, and the summary carries both that
        // name and the reference id.
        assertTrue(summary.contains("referenceId=\"" + id + "\"") && summary.contains("name=\"Target0\""), summary);
        File zip = TransportTestSupport.awaitFile(destination, "tcm_0-301-66560.Content.zip");
        // The zip must hold the package's two pages plus the transaction.xml the service adds,
        // listed in this order.
        assertEquals(Arrays.asList("page1.xml", "page2.xml", "transaction.xml"), TransportTestSupport.zipEntries(zip));
        assertTrue(TransportTestSupport.zipEntry(zip, "transaction.xml").contains(id));
        // With Cleanup on, the source package is deleted once it has been sent.
        assertFalse(pkg.exists(), "the sent package is cleaned up");
        File state = new File(work, "tcm_0-301-66560.state.xml");
        assertTrue(state.exists());

        TransportTestSupport.dropDeployerState(destination, id, TransportTestSupport.deployerState(id, true, null,
                "PrepareStep", "ProcessingStep", "PreFinalizeStep", "FinalizeStep"));

        TransportTestSupport.awaitSummary(id, "Success");
        // the summary turns Success before the transaction completes; a later batch reports the completed one
        TransportTestSupport.await(() -> SERVICE.getDeploymentNotification() != null && !state.exists(), "removal of the completed state file");
        assertFalse(new File(destination, "tcm_0-301-66560.state.xml").exists(), "remote state file removed");
        assertFalse(new File(work, "tcm_0-301-66560.Content.zip").exists(), "work zip cleaned up");
    }

    @Test
    void missingOrUnreadableInstructionsGiveFatalSummary() {
        // Null, empty and an unclosed root element must each give a Failed summary with
        // referenceId -1, because no id can be read from them.
        for (String xml : new String[] {null, "", "<TransportInstructions>"}) {
            String summary = SERVICE.handleTransaction(xml);
            assertTrue(summary.startsWith("<Summary state=\"Failed\" referenceId=\"-1\"><Error>"), summary);
        }
    }

    @Test
    void destinationFailsWhenDeployerNeverReports() throws Exception {
        String id = "tcm:0-302-66560";
        File destination = TransportTestSupport.folder("dest-302");

        SERVICE.handleTransaction(TransportTestSupport.instructions(id, "Commit", false,
                TransportTestSupport.contentPackage(id), TransportTestSupport.fileDestination(destination)));

        // No deployer state is dropped here, so the summary must end in Failed on its own.
        TransportTestSupport.awaitSummary(id, "Failed");
    }

    @Test
    void cleanupKeepsWorkFilesOfATransactionWhoseIdStartsTheSame() throws Exception {
        // This file's name starts with tcm_0-304 but belongs to id 3040; cleanup for tcm:0-304
        // must not remove it.
        File other = new File(work, "tcm_0-3040-66560.Commit.zip");
        Files.write(other.toPath(), new byte[0]);
        String id = "tcm:0-304";
        File destination = TransportTestSupport.folder("dest-304");

        SERVICE.handleTransaction(TransportTestSupport.instructions(id, "Commit", false,
                TransportTestSupport.contentPackage(id), TransportTestSupport.fileDestination(destination)));

        TransportTestSupport.awaitFile(destination, "tcm_0-304.Content.zip");
        TransportTestSupport.await(() -> !new File(work, "tcm_0-304.Content.zip").exists(), "cleanup of the work zip");
        assertTrue(other.exists());
    }

    @Test
    void withoutCleanupPackageAndCompletedStateAreKept() throws Exception {
        Configuration configuration = TransportService.getConfiguration();
        // The shared configuration is changed and reapplied with configure; the finally block
        // turns Cleanup back on for the tests that follow.
        configuration.getChild("WorkFolder").setAttribute("Cleanup", "false");
        SERVICE.configure(configuration);
        try {
            String id = "tcm:0-303-66560";
            File pkg = TransportTestSupport.contentPackage(id);
            File destination = TransportTestSupport.folder("dest-303");
            SERVICE.handleTransaction(TransportTestSupport.instructions(id, "Commit", false, pkg,
                    TransportTestSupport.fileDestination(destination)));
            TransportTestSupport.awaitFile(destination, "tcm_0-303-66560.Content.zip");
            TransportTestSupport.dropDeployerState(destination, id, TransportTestSupport.deployerState(id, true, null,
                    "PrepareStep", "ProcessingStep", "PreFinalizeStep", "FinalizeStep"));

            TransportTestSupport.awaitSummary(id, "Success");
            // With Cleanup off, the completed state file is kept with a .bak suffix instead of
            // being deleted, and the original name is gone.
            File kept = new File(work, "tcm_0-303-66560.state.xml.bak");
            TransportTestSupport.await(() -> SERVICE.getDeploymentNotification() != null && kept.exists(), kept.toString());

            assertTrue(pkg.exists());
            assertFalse(new File(work, "tcm_0-303-66560.state.xml").exists());
        } finally {
            configuration.getChild("WorkFolder").setAttribute("Cleanup", "true");
            SERVICE.configure(configuration);
        }
    }
}
