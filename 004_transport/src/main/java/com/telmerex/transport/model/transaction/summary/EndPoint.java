/*
 * Tracks one delivery destination of a transport transaction and passes its work-step progress to
 * whichever step object it currently points at. The constructor copies the destination's identity
 * and window settings and creates one step object per step kind, each holding a reference back to
 * this endpoint. process gathers the transaction-wide work steps and this destination's deployer
 * work steps. It hands them, with the processor id and the transaction's rollback and commit
 * flags, to currentStep. A throttled endpoint is marked at construction and never passes work to
 * its steps.
 */
package com.telmerex.transport.model.transaction.summary;

import com.telmerex.distribution.WorkStepItem;
import com.telmerex.distribution.deployer.DeployerTransaction;
import com.telmerex.distribution.deployer.FinalizeStep;
import com.telmerex.distribution.deployer.PreFinalizeStep;
import com.telmerex.distribution.deployer.ProcessingStep;
import com.telmerex.distribution.deployer.UnzipStep;
import com.telmerex.distribution.transport.ConnectionInformation;
import com.telmerex.transport.model.transaction.context.TransportTransaction;
import com.telmerex.transport.model.transaction.summary.steps.BaseStep;
import com.telmerex.transport.model.transaction.summary.steps.DeployerCommitStep;
import com.telmerex.transport.model.transaction.summary.steps.DeployerPreCommitStep;
import com.telmerex.transport.model.transaction.summary.steps.DeployerPrepareStep;
import com.telmerex.transport.model.transaction.summary.steps.DeployerProcessStep;
import com.telmerex.transport.model.transaction.summary.steps.EnumStep;
import com.telmerex.transport.model.transaction.summary.steps.TransportPrepareStep;
import com.telmerex.transport.model.transaction.summary.steps.TransportTransactionControlStep;
import com.telmerex.transport.model.transaction.summary.steps.TransportTransportingStep;
import com.telmerex.transport.transaction.summary.states.ThrottledState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EndPoint {
    private String destinationId;
    private boolean throttled;
    private int windowSize;
    private String name;
    private String connectorName;
    /**
     * Keyed by step kind; the constructor fills all seven keys, so getStep returns null only for a
     * key missing after setAllSteps has swapped in another map.
     */
    private Map<EnumStep, BaseStep> allSteps = new HashMap<EnumStep, BaseStep>();

    /**
     * Public and never reassigned in this class; the constructor points it at the transport
     * prepare step, and process delegates to whatever it references at call time.
     */
    public BaseStep currentStep;

    public EndPoint(ConnectionInformation destination) {
        destinationId = destination.getDestinationId();
        name = destination.getName();
        windowSize = destination.getWindowSize();
        throttled = destination.isThrottled();
        connectorName = destination.getConnectorName();

        // Every step receives this endpoint, so a step can reach the destination's id, name and
        // settings through it.
        allSteps.put(EnumStep.DEPLOYER_COMMIT_STEP, new DeployerCommitStep(this));
        allSteps.put(EnumStep.DEPLOYER_PRE_COMMIT_STEP, new DeployerPreCommitStep(this));
        allSteps.put(EnumStep.DEPLOYER_PROCESS_STEP, new DeployerProcessStep(this));
        allSteps.put(EnumStep.DEPLOYER_PREPARE_STEP, new DeployerPrepareStep(this));
        allSteps.put(EnumStep.TRANSPORT_TRANSACTION_CONTROL_STEP, new TransportTransactionControlStep(this));
        allSteps.put(EnumStep.TRANSPORT_TRANSPORTING_STEP, new TransportTransportingStep(this));
        allSteps.put(EnumStep.TRANSPORT_PREPARE_STEP, new TransportPrepareStep(this));

        // Every endpoint starts at transport preparation; for a throttled destination that step is
        // put into ThrottledState at once, because process will never drive the steps.
        currentStep = allSteps.get(EnumStep.TRANSPORT_PREPARE_STEP);
        if(throttled) {
            currentStep.setCurrentState(new ThrottledState());
        }
    }

    /*
    * Process the transaction.
    * Check against transaction object, and tries to identify what's the current step and state
    * */
    public void process(TransportTransaction transaction) {
        // A throttled endpoint stops here, so its steps keep the states they had at construction,
        // with transport preparation left throttled.
        if(throttled) {
            return;
        }

        // Order matters to the step: transaction-level work steps come first, then this
        // destination's deployer work steps.
        List<WorkStepItem> workSteps = new ArrayList<>();
        // add the tci WS
        workSteps.addAll(transaction.getWorkSteps());

        // Stays empty when the deployer registry has no entry for this destination yet, so no
        // processor id is passed on.
        String processorId = "";
        // add the worksteps from the transaction registry for the current destination

        if(transaction.getDeployerTransactions().containsEndpoint(destinationId)) {
            processorId = transaction.getDeployerTransactions().getEndpoint(destinationId).getProcessorId();
        }
        else {
            // Registers a DeployerTransaction with the four deployer steps so that the getEndpoint
            // call below finds an entry for this destination.
            DeployerTransaction deployerTransaction = new DeployerTransaction();
            deployerTransaction.setDestinationId(destinationId);
            deployerTransaction.addWorkStep(new UnzipStep());
            deployerTransaction.addWorkStep(new ProcessingStep());
            deployerTransaction.addWorkStep(new PreFinalizeStep());
            deployerTransaction.addWorkStep(new FinalizeStep());
            // This changes the transaction's shared registry, so a later call for the same
            // destination takes the branch above.
            transaction.getDeployerTransactions().add(destinationId, deployerTransaction);
        }

        workSteps.addAll(transaction.getDeployerTransactions().getEndpoint(destinationId).getWorkSteps());


        // For example, with no earlier deployer entry the list ends with the four newly registered
        // steps in unzip, processing, pre-finalize, finalize order, and the processor id is empty.
        currentStep.process(processorId, workSteps, transaction.isRollbackOnFailure(), transaction.isWaitForCommit());
    }

    public int getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /*
    * Get the step related information for the specific step name
    * */
    public BaseStep getStep(EnumStep step) {
        return allSteps.get(step);
    }

    /**
     * Replaces the whole map; currentStep still references the step object taken from the previous
     * map.
     */
    public void setAllSteps(Map<EnumStep, BaseStep> allSteps) {
        this.allSteps = allSteps;
    }

    public String getConnectorName() {
        return connectorName;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public boolean isThrottled() {
        return throttled;
    }

    public Map<EnumStep, BaseStep> getAllSteps() {
        return allSteps;
    }


}
