/*
 * Drives the shared transport service with instructions aimed at folder destinations, then checks
 * which control packages appear in each folder and what summary comes back. Each test plays the
 * deployer by dropping a deployer state into the destination, so the order is always: send, wait
 * for a package, report a state, wait for the next package. The Wait tests cover a separate Commit
 * or Rollback instruction that follows, and the rollback-on-failure tests cover a Prepare package
 * before Commit, or a Rollback after a failed step. The window tests give a folder a meta.xml with
 * a window of one and fill it with another transaction's Content zip to force throttling.
 */
package com.telmerex.transport;

import static com.telmerex.transport.TransportTestSupport.SERVICE;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telmerex.configuration.Configuration;
import com.telmerex.util.URIUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Wait for commit, rollback on failure (two-phase) and throttling by the destination's window.
 */
class CommitControlTest {

    /**
     * The four deployer step names; reported together with the true flag, they make the state
     * after which the commit test expects a Success summary.
     */
    private static final String[] ALL_STEPS = {"PrepareStep", "ProcessingStep", "PreFinalizeStep", "FinalizeStep"};

    @Test
    void waitThenCommitSendsCommitPackage() throws Exception {
        // The Wait control leaves the content prepared but not committed, which is why the
        // instruction below carries a null package and only a control value.
        File destination = sendWaitAndPrepare("tcm:0-401-66560", TransportTestSupport.folder("dest-401"));

        SERVICE.handleTransaction(TransportTestSupport.instructions("tcm:0-401-66560", "Commit", false, null,
                TransportTestSupport.fileDestination(destination)));

        // The follow-up arrives as its own zip named from the file-safe id, with COMMIT as the
        // control in its transaction.xml.
        File commit = TransportTestSupport.awaitFile(destination, "tcm_0-401-66560.Commit.zip");
        assertTrue(TransportTestSupport.zipEntry(commit, "transaction.xml").contains("<Control>COMMIT</Control>"));
        assertFalse(new File(destination, "tcm_0-401-66560.Rollback.zip").exists());
        // Success is awaited only after the deployer reports every step; sending the Commit
        // package alone is not enough.
        TransportTestSupport.dropDeployerState(destination, "tcm:0-401-66560",
                TransportTestSupport.deployerState("tcm:0-401-66560", true, null, ALL_STEPS));
        TransportTestSupport.awaitSummary("tcm:0-401-66560", "Success");
    }

    @Test
    void waitThenRollbackSendsRollbackPackage() throws Exception {
        File destination = sendWaitAndPrepare("tcm:0-402-66560", TransportTestSupport.folder("dest-402"));

        // Rollback is the same follow-up with a different control value; only a Rollback zip may
        // appear, never a Commit zip.
        SERVICE.handleTransaction(TransportTestSupport.instructions("tcm:0-402-66560", "Rollback", false, null,
                TransportTestSupport.fileDestination(destination)));

        TransportTestSupport.awaitFile(destination, "tcm_0-402-66560.Rollback.zip");
        assertFalse(new File(destination, "tcm_0-402-66560.Commit.zip").exists());
    }

    @Test
    void rollbackOnFailureCommitsInTwoPhasesWhenDeployerIsReady() throws Exception {
        String id = "tcm:0-403-66560";
        File destination = TransportTestSupport.folder("dest-403");
        // The third argument, true here, turns on rollback on failure; even under a Commit control
        // the content goes out first with WAIT, as asserted below.
        SERVICE.handleTransaction(TransportTestSupport.instructions(id, "Commit", true,
                TransportTestSupport.contentPackage(id), TransportTestSupport.fileDestination(destination)));
        File content = TransportTestSupport.awaitFile(destination, "tcm_0-403-66560.Content.zip");
        assertTrue(TransportTestSupport.zipEntry(content, "transaction.xml").contains("<Control>WAIT</Control>"), "content waits for commit");

        // With only PrepareStep reported, the service must send a Prepare package but still hold
        // back the Commit.
        TransportTestSupport.dropDeployerState(destination, id, TransportTestSupport.deployerState(id, false, null, "PrepareStep"));
        TransportTestSupport.awaitFile(destination, "tcm_0-403-66560.Prepare.zip");
        assertFalse(new File(destination, "tcm_0-403-66560.Commit.zip").exists());

        // PrepareStep through PreFinalizeStep reported, without FinalizeStep, is what lets the
        // second phase send the Commit.
        TransportTestSupport.dropDeployerState(destination, id, TransportTestSupport.deployerState(id, false, null,
                "PrepareStep", "ProcessingStep", "PreFinalizeStep"));
        TransportTestSupport.awaitFile(destination, "tcm_0-403-66560.Commit.zip");
        assertFalse(new File(destination, "tcm_0-403-66560.Rollback.zip").exists());
    }

    @Test
    void rollbackOnFailureRollsBackWhenDeployerFails() throws Exception {
        String id = "tcm:0-404-66560";
        File destination = TransportTestSupport.folder("dest-404");
        SERVICE.handleTransaction(TransportTestSupport.instructions(id, "Commit", true,
                TransportTestSupport.contentPackage(id), TransportTestSupport.fileDestination(destination)));
        TransportTestSupport.awaitFile(destination, "tcm_0-404-66560.Content.zip");

        // The third argument, null in the other calls, is PrepareStep here and no step list
        // follows; that state must lead to a Rollback zip with neither a Prepare zip nor a Commit
        // zip.
        TransportTestSupport.dropDeployerState(destination, id, TransportTestSupport.deployerState(id, false, "PrepareStep"));

        TransportTestSupport.awaitFile(destination, "tcm_0-404-66560.Rollback.zip");
        assertFalse(new File(destination, "tcm_0-404-66560.Prepare.zip").exists());
        assertFalse(new File(destination, "tcm_0-404-66560.Commit.zip").exists());
    }

    @Test
    void fullWindowThrottlesUntilDestinationHasRoom() throws Exception {
        String id = "tcm:0-405-66560";
        File destination = windowOfOne("dest-405");
        // A zero-byte Content zip of another transaction fills the single slot, so the destination
        // has no room for this one.
        File queued = new File(destination, "tcm_0-999-66560.Content.zip");
        Files.write(queued.toPath(), new byte[0]);
        String instructions = TransportTestSupport.instructions(id, "Commit", false,
                TransportTestSupport.contentPackage(id), TransportTestSupport.fileDestination(destination));

        // The call returns a Throttled summary instead of sending anything.
        String throttled = SERVICE.handleTransaction(instructions);

        assertTrue(throttled.contains("state=\"Throttled\""), throttled);
        // Even when throttled, the transaction keeps a state file in the work folder, named from
        // the file-safe id plus .state.xml.
        assertTrue(new File(SERVICE.getWorkFolder().getFolder(), URIUtils.createFileSafeName(id) + ".state.xml").exists());
        assertFalse(new File(destination, "tcm_0-405-66560.Content.zip").exists());

        // Deleting the queued zip frees the slot, so resending the same instructions must go
        // through.
        queued.delete();
        String resent = SERVICE.handleTransaction(instructions);

        assertFalse(resent.contains("Throttled"), resent);
        TransportTestSupport.awaitFile(destination, "tcm_0-405-66560.Content.zip");
    }

    @Test
    void throttledTransactionGivesBackSlotsOfFreeDestinations() throws Exception {
        File full = windowOfOne("dest-406");
        Files.write(new File(full, "tcm_0-998-66560.Content.zip").toPath(), new byte[0]);
        File free = windowOfOne("dest-407");

        // One instruction names both folders; the full one throttles the whole transaction.
        String throttled = SERVICE.handleTransaction(TransportTestSupport.instructions("tcm:0-406-66560", "Commit", false,
                TransportTestSupport.contentPackage("tcm:0-406-66560"), TransportTestSupport.fileDestination(full),
                TransportTestSupport.fileDestination(free)));
        assertTrue(throttled.contains("state=\"Throttled\""), throttled);

        // Passes only if the throttled transaction gave back the slot it had reserved on the free
        // folder, since that folder also has a window of one.
        assertSentTo(free, "tcm:0-407-66560");
    }

    @Test
    void followUpCommitLeavesTheWindowAsItFoundIt() throws Exception {
        File destination = sendWaitAndPrepare("tcm:0-408-66560", windowOfOne("dest-408"));
        // Deleting its own Content zip empties the folder, so whatever still holds the slot after
        // the Commit comes from the service's own count.
        new File(destination, "tcm_0-408-66560.Content.zip").delete();

        SERVICE.handleTransaction(TransportTestSupport.instructions("tcm:0-408-66560", "Commit", false, null,
                TransportTestSupport.fileDestination(destination)));
        TransportTestSupport.awaitFile(destination, "tcm_0-408-66560.Commit.zip");
        // Waits for the control item to be marked completed, so that the 409 transaction is sent
        // only after the commit has finished.
        awaitState("tcm:0-408-66560", "<TransactionControlItem [^>]*completed=\"true\"");

        assertSentTo(destination, "tcm:0-409-66560");
    }

    @Test
    void malformedPollingSettingStillReadsTheWindow() throws Exception {
        // The shared configuration is changed in place, so the finally block puts MaxAttempts back
        // to 40 for the tests that run later.
        Configuration polling = TransportService.getConfiguration().getChild("Polling");
        // A value that is not a number must not stop the destination's window from being read.
        polling.setAttribute("MaxAttempts", "many");
        try {
            File full = windowOfOne("dest-412");
            Files.write(new File(full, "tcm_0-997-66560.Content.zip").toPath(), new byte[0]);

            String summary = SERVICE.handleTransaction(TransportTestSupport.instructions("tcm:0-412-66560", "Commit", false,
                    TransportTestSupport.contentPackage("tcm:0-412-66560"), TransportTestSupport.fileDestination(full)));

            assertTrue(summary.contains("state=\"Throttled\""), summary);
        } finally {
            polling.setAttribute("MaxAttempts", "40");
        }
    }

    /** A folder destination whose deployer takes one transaction at a time. */
    private static File windowOfOne(String name) throws Exception {
        File destination = TransportTestSupport.folder(name);
        // A windowsize of 1 in meta.xml is what caps these destinations at one transaction at a
        // time.
        Files.write(new File(destination, "meta.xml").toPath(),
                "<deployer-meta><windowsize>1</windowsize></deployer-meta>".getBytes(StandardCharsets.UTF_8));
        return destination;
    }

    /** Sends a new transaction to the destination and checks it is not throttled. */
    private static void assertSentTo(File destination, String id) throws Exception {
        String summary = SERVICE.handleTransaction(TransportTestSupport.instructions(id, "Commit", false,
                TransportTestSupport.contentPackage(id), TransportTestSupport.fileDestination(destination)));
        // Checks the summary before waiting for the file, so a throttled send fails at once
        // instead of timing out.
        assertFalse(summary.contains("Throttled"), summary);
        TransportTestSupport.awaitFile(destination, URIUtils.createFileSafeName(id) + ".Content.zip");
    }

    /** Sends a wait-for-commit package and lets the deployer report it prepared. */
    private static File sendWaitAndPrepare(String id, File destination) throws Exception {
        SERVICE.handleTransaction(TransportTestSupport.instructions(id, "Wait", false,
                TransportTestSupport.contentPackage(id), TransportTestSupport.fileDestination(destination)));
        File content = TransportTestSupport.awaitFile(destination, URIUtils.createFileSafeName(id) + ".Content.zip");
        assertTrue(TransportTestSupport.zipEntry(content, "transaction.xml").contains("<Control>WAIT</Control>"));
        // Reports PrepareStep alone, leaving the transaction prepared and waiting for its
        // follow-up control.
        TransportTestSupport.dropDeployerState(destination, id, TransportTestSupport.deployerState(id, false, null, "PrepareStep"));
        // The returned summary does not show the prepare step, so the test waits for PrepareStep's
        // endTime in the state file; this makes sure the service has read the report before the
        // caller sends Commit or Rollback.
        awaitState(id, "<PrepareStep [^>]*endTime");
        return destination;
    }

    /** Waits until the transaction's state file in the work folder holds the pattern. */
    private static void awaitState(String id, String pattern) {
        // Path of this transaction's state file in the shared work folder.
        File state = new File(SERVICE.getWorkFolder().getFolder(), URIUtils.createFileSafeName(id) + ".state.xml");
        TransportTestSupport.await(() -> {
            try {
                // The (?s) flag lets the dot match newlines, and the surrounding .* are needed
                // because matches tests the whole multi-line text.
                return new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8)
                        .matches("(?s).*" + pattern + ".*");
            } catch (java.io.IOException e) {
                // A state file that does not exist yet throws an IOException; that counts as no
                // match, so the await keeps polling.
                return false;
            }
        }, pattern + " in " + state);
    }
}
