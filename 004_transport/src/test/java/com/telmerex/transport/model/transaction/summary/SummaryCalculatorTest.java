package com.telmerex.transport.model.transaction.summary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.telmerex.distribution.TransactionItem;
import com.telmerex.distribution.TransactionState;
import com.telmerex.distribution.WorkStepItem;
import com.telmerex.distribution.deployer.DeployerTransaction;
import com.telmerex.distribution.deployer.UnzipStep;
import com.telmerex.distribution.transport.ConnectionInformation;
import com.telmerex.distribution.transport.transaction.TransactionControlItem;
import com.telmerex.distribution.transport.transaction.TransactionDestinationItem;
import com.telmerex.distribution.transport.transaction.TransportDestinationItem;
import com.telmerex.distribution.transport.transaction.TransportItem;
import com.telmerex.distribution.transport.transaction.ZipItem;
import com.telmerex.transport.TransportTestSupport;
import com.telmerex.transport.model.transaction.context.TransportTransaction;
import com.telmerex.transport.transaction.summary.TransportSummary;
import com.telmerex.transport.transaction.summary.WorkStepSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The summary built from a transaction's work steps and its destinations' deployer steps.
 */
class SummaryCalculatorTest {

    private static final Date START = new Date(1000000L);
    private static final Date END = new Date(2000000L);

    @BeforeAll
    static void service() {
        // registering a destination's deployer transaction rewrites the state file in the service's work folder
        assertNotNull(TransportTestSupport.SERVICE);
    }

    @Test
    void firstSummaryRegistersTheDeployerStepsOfADestination() {
        TransportTransaction transaction = transported("tcm:0-1810-66560", "A");

        new SummaryCalculator().populateSummary(transaction);

        List<String> steps = new ArrayList<String>();
        for (WorkStepItem step : transaction.getDeployerTransactions().getEndpoint("A").getWorkSteps()) {
            steps.add(step.getStepId());
        }
        assertEquals(Arrays.asList("PrepareStep", "Processing", "PreFinalizeStep", "FinalizeStep"), steps);
    }

    @Test
    void destinationMissingFromTransportOrControlItemIsSkipped() {
        TransportTransaction notSent = transported("tcm:0-1821-66560", "A");
        notSent.getTransportItem().setSendItems(Collections.singletonList(done(new TransportDestinationItem("B"))));
        deployer(notSent, "A", new UnzipStep());

        assertEquals(TransactionState.READYFORTRANSPORT,
                step(new SummaryCalculator().populateSummary(notSent), "Transporting").getEndpoints().get(0).getState());

        TransportTransaction noControl = transported("tcm:0-1811-66560", "A");
        noControl.setWaitForCommit(true);
        noControl.addWorkStep(done(new TransactionControlItem(new ArrayList<TransactionDestinationItem>())));
        deployer(noControl, "A", done(new UnzipStep()));

        assertEquals(TransactionState.WAITINGFORDEPLOYMENT, step(new SummaryCalculator().populateSummary(noControl),
                "Transport transaction control").getEndpoints().get(0).getState());
    }

    @Test
    void stepStartsWithTheEarliestDestinationThatStartedIt() {
        // the endpoints are kept in a map, so each destination in turn is the one that has not started
        for (String started : new String[] {"A", "B"}) {
            TransportTransaction transaction = transported("tcm:0-1820-66560", "A", "B");
            deployer(transaction, "A", "A".equals(started) ? done(new UnzipStep()) : new UnzipStep());
            deployer(transaction, "B", "B".equals(started) ? done(new UnzipStep()) : new UnzipStep());

            assertEquals(START, step(new SummaryCalculator().populateSummary(transaction), "Deployment preparation").getStart());
        }
    }

    /** A transaction whose package was zipped and sent to each of the destinations. */
    private static TransportTransaction transported(String id, String... destinationIds) {
        TransportTransaction transaction = new TransportTransaction();
        transaction.setTransactionId(id);
        List<TransportDestinationItem> sendItems = new ArrayList<TransportDestinationItem>();
        for (String destinationId : destinationIds) {
            ConnectionInformation destination = new ConnectionInformation();
            destination.setDestinationId(destinationId);
            destination.setName(destinationId);
            transaction.addDestination(destination);
            sendItems.add(done(new TransportDestinationItem(destinationId)));
        }
        transaction.addWorkStep(done(new ZipItem()));
        transaction.addWorkStep(done(new TransportItem(sendItems)));
        return transaction;
    }

    /** The deployer's report for one destination, as the destination controller stores it. */
    private static void deployer(TransportTransaction transaction, String destinationId, WorkStepItem step) {
        DeployerTransaction deployerTransaction = new DeployerTransaction();
        deployerTransaction.setDestinationId(destinationId);
        deployerTransaction.addWorkStep(step);
        transaction.getDeployerTransactions().getRemoteEndpoints().add(deployerTransaction);
    }

    private static <T extends TransactionItem> T done(T item) {
        item.setStartTime(START);
        item.setEndTime(END);
        return item;
    }

    private static WorkStepSummary step(TransportSummary summary, String name) {
        for (WorkStepSummary step : summary.getProcessing().getWorkStepSummary()) {
            if (step.getLinkType().equals(name)) {
                return step;
            }
        }
        throw new AssertionError("no step " + name);
    }
}
