/*
 * Builds a TransportSummary for a transaction by driving one EndPoint per destination and then
 * combining their step states and times step kind by step kind. populateSummary creates or reuses
 * an EndPoint per destination id in the instance's map and lets each one process the transaction.
 * generateTransportSummary then places every endpoint in that map under each step kind the
 * transaction uses. For each kind it derives one combined state, the earliest start, the latest
 * end and a per-endpoint detail list, and from that list it derives the overall state, start and
 * end. Endpoints stay in the map across calls on the same instance.
 */
package com.telmerex.transport.model.transaction.summary;

import com.telmerex.distribution.TransactionState;
import com.telmerex.distribution.transport.ConnectionInformation;
import com.telmerex.transport.model.transaction.context.TransportTransaction;
import com.telmerex.transport.model.transaction.summary.steps.BaseStep;
import com.telmerex.transport.model.transaction.summary.steps.EnumStep;
import com.telmerex.transport.transaction.summary.Processing;
import com.telmerex.transport.transaction.summary.SummaryContext;
import com.telmerex.transport.transaction.summary.TargetEndpoint;
import com.telmerex.transport.transaction.summary.TransportSummary;
import com.telmerex.transport.transaction.summary.WorkStepSummary;
import com.telmerex.transport.transaction.summary.states.BaseState;
import com.telmerex.transport.transaction.summary.states.NoneState;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SummaryCalculator {
    /**
     * Destination id to endpoint; kept across populateSummary calls on this instance, so an
     * endpoint keeps its step objects and states between calls.
     */
    private Map<String, EndPoint> endPoints;

    public SummaryCalculator() {
        endPoints = new HashMap<String, EndPoint>();
    }

    /*
    * Get the current state of the deploy operation
    * */
    public TransportSummary populateSummary(TransportTransaction transaction) {
        for(ConnectionInformation destination : transaction.getDestinations()) {
            // Lookup by destination id means a destination listed twice shares one endpoint, which
            // then processes the transaction once per listing.
            EndPoint endPoint = endPoints.get(destination.getDestinationId());
            if(endPoint == null) {
                endPoint = new EndPoint(destination);
                endPoints.put(destination.getDestinationId(), endPoint);
            }

            endPoint.process(transaction);

        }

        // Summarizes every endpoint in the map, including any created by earlier calls on this
        // instance for destinations not in this transaction.
        return generateTransportSummary(transaction);
    }

    private TransportSummary generateTransportSummary(TransportTransaction transaction) {
        TransportSummary transportSummary = new TransportSummary();


        // LinkedHashMap keeps insertion order, which becomes the order of the step list: transport
        // prepare, transporting, deployer prepare, optional transaction control, deployer process,
        // optional pre-commit, deployer commit. With both flags off there are five steps,
        // waitForCommit alone gives six and rollbackOnFailure gives seven.
        Map<EnumStep, List<EndPoint>> groupedBySteps = new LinkedHashMap<EnumStep, List<EndPoint>>();
        groupedBySteps.put(EnumStep.TRANSPORT_PREPARE_STEP, new ArrayList<EndPoint>());
        groupedBySteps.put(EnumStep.TRANSPORT_TRANSPORTING_STEP, new ArrayList<EndPoint>());
        groupedBySteps.put(EnumStep.DEPLOYER_PREPARE_STEP, new ArrayList<EndPoint>());

        if(transaction.isRollbackOnFailure() || transaction.isWaitForCommit()) {
            groupedBySteps.put(EnumStep.TRANSPORT_TRANSACTION_CONTROL_STEP, new ArrayList<EndPoint>());
        }

        groupedBySteps.put(EnumStep.DEPLOYER_PROCESS_STEP, new ArrayList<EndPoint>());
        if(transaction.isRollbackOnFailure()) {
            groupedBySteps.put(EnumStep.DEPLOYER_PRE_COMMIT_STEP, new ArrayList<EndPoint>());
        }
        groupedBySteps.put(EnumStep.DEPLOYER_COMMIT_STEP, new ArrayList<EndPoint>());


        // Each endpoint joins every group present; the optional groups are filled only under the
        // same conditions that created them, so get never returns null here.
        for(EndPoint endPoint : this.endPoints.values()) {
            groupedBySteps.get(EnumStep.DEPLOYER_COMMIT_STEP).add(endPoint);
            groupedBySteps.get(EnumStep.DEPLOYER_PREPARE_STEP).add(endPoint);
            groupedBySteps.get(EnumStep.DEPLOYER_PROCESS_STEP).add(endPoint);
            groupedBySteps.get(EnumStep.TRANSPORT_PREPARE_STEP).add(endPoint);
            if(transaction.isRollbackOnFailure() || transaction.isWaitForCommit()) {
                groupedBySteps.get(EnumStep.TRANSPORT_TRANSACTION_CONTROL_STEP).add(endPoint);
                if(transaction.isRollbackOnFailure()) {
                    groupedBySteps.get(EnumStep.DEPLOYER_PRE_COMMIT_STEP).add(endPoint);
                }
            }

            groupedBySteps.get(EnumStep.TRANSPORT_TRANSPORTING_STEP).add(endPoint);
        }


        Processing processing = new Processing();


        SummaryContext summaryContext = new SummaryContext();
        summaryContext.setRollbackOnFailure(transaction.isRollbackOnFailure());
        processing.setSummaryContext(summaryContext);
        transportSummary.setProcessing(processing);


        List<WorkStepSummary> workStepSummaries = new LinkedList<WorkStepSummary>();
        processing.setWorkStepSummary(workStepSummaries);

        for(EnumStep enumStep : groupedBySteps.keySet()) {
            List<EndPoint> endpoints = groupedBySteps.get(enumStep);

            WorkStepSummary workStepSummary = new WorkStepSummary();
            workStepSummary.setLinkHref("simple");

            workStepSummary.setState(calculateStepState(enumStep, endpoints));

            workStepSummary.setStart(calculateStartTime(enumStep, endpoints));
            workStepSummary.setEnd(calculateEndTime(enumStep, endpoints));

            workStepSummary.setEndpoints(calculateTargetEndPoints(enumStep, endpoints));

            workStepSummary.setLinkType(enumStep.getStepName());

            workStepSummaries.add(workStepSummary);

        }

        // NoneState is only a placeholder; the combined state computed below replaces it.
        transportSummary.setState(new NoneState().getTransactionState());
        transportSummary.setReferenceId(transaction.getTransactionId());
        // The list always holds at least five summaries, so index 0 is the transport prepare step,
        // whose earliest start becomes the summary start.
        if (workStepSummaries.get(0) != null) {
            transportSummary.setStart(workStepSummaries.get(0).getStart());
        }
        transportSummary.setState(calculateSummaryState(workStepSummaries).getTransactionState());

        // if success, failed, throttled, calculate the end time of the summary
        if (transportSummary.getState() == TransactionState.SUCCESS || transportSummary.getState() == TransactionState.FAILED || transportSummary.getState() == TransactionState.THROTTLED) {
            // The end is the end of the last step in list order that has one, not the latest time
            // across steps.
            transportSummary.setEnd(calculateSummaryEndTime(workStepSummaries));
        }

        // if the deployer transactions report a failure, the summary of the transaction is failed
        if (transaction.getDeployerTransactions().isTransactionFailed()) {
            // This runs after the end-time check, so a summary forced to FAILED here gets no end
            // time unless its combined state was already success, failed or throttled.
            transportSummary.setState(TransactionState.FAILED);
        }

        return transportSummary;
    }

    /**
     * Keeps the state that orders lowest under BaseState.compareTo, starting from NoneState; null
     * states are skipped, and NoneState is returned if nothing orders below it.
     */
    private BaseState calculateSummaryState(List<WorkStepSummary> workStepSummaries) {
        BaseState result = new NoneState();
        if (workStepSummaries != null) {
            for (WorkStepSummary workStepSummary : workStepSummaries) {
                BaseState state = workStepSummary.getState();
                if (state != null && state.compareTo(result) < 0) {
                    result = state;
                }
            }
        }
        return result;
    }

    private Date calculateSummaryEndTime(List<WorkStepSummary> workStepSummaries) {
        // Try to get the last step with end defined
        Date endDate = null;
        if (workStepSummaries != null) {
            // Keeps overwriting while walking the list; for step ends t3, null, t7, null the
            // result is t7, and if all ends are null it is null.
            for (WorkStepSummary workStepSummary : workStepSummaries) {
                if (workStepSummary.getEnd() != null) {
                    endDate = workStepSummary.getEnd();
                }
            }
        }
        return endDate;
    }

    /*
    * Calculate the state for the particular step
    * */
    private BaseState calculateStepState(EnumStep enumStep, List<EndPoint> endpoints) {
        // Applies the summary-state rule to one step kind across all endpoints; getStep is
        // non-null for the seven kinds the EndPoint constructor registers.
        BaseState result = new NoneState();

        for(EndPoint endPoint : endpoints) {
            BaseStep step = endPoint.getStep(enumStep);

            BaseState state = step.getCurrentState();
            if(state != null && state.compareTo(result) < 0) {
                result = state;
            }
        }

        return result;
    }

    /*
    * Calculate the min date
    * */
    private Date calculateStartTime(EnumStep enumStep, List<EndPoint> endpoints) {
        Date result = null;

        if(endpoints == null || endpoints.size() == 0) {
            return result;
        }


            // The seed can be null and the loop visits the first endpoint again, so the result is
            // simply the earliest non-null start; for starts null, t5, t2 it is t2.
            result = endpoints.get(0).getStep(enumStep).getStartTime();

        for(EndPoint endPoint : endpoints) {
            BaseStep step = endPoint.getStep(enumStep);

            Date startTime = step.getStartTime();
            if(startTime != null) {
                if(result == null || startTime.compareTo(result) < 0) {
                    result = startTime;
                }
            }
        }

        return result;
    }

    /*
    * Calculate the max date
    * */
    private Date calculateEndTime(EnumStep enumStep, List<EndPoint> endpoints) {
        Date result = null;

        if(endpoints == null || endpoints.size() == 0) {
            return result;
        }

        // Keeps the latest non-null end in the same way; for ends t4, null, t9 the result is t9,
        // and if every end is null the step end is null.
        result = endpoints.get(0).getStep(enumStep).getEndTime();

        for(EndPoint endPoint : endpoints) {
            BaseStep step = endPoint.getStep(enumStep);

            Date endtime = step.getEndTime();
            if(endtime != null) {
                if(result == null || endtime.compareTo(result) > 0) {
                    result = endtime;
                }
            }
        }

        return result;
    }

    /*
    * Tries to fetch all the details of targeted end points.
    * */
    private List<TargetEndpoint> calculateTargetEndPoints(EnumStep enumStep, List<EndPoint> endpoints) {
        List<TargetEndpoint> targetEndpoints = new LinkedList<TargetEndpoint>();

        // One entry per endpoint in group order, which follows the HashMap iteration of endPoints
        // rather than the transaction's destination order.
        for(EndPoint endPoint : endpoints) {
            BaseStep step = endPoint.getStep(enumStep);

            BaseState state = step.getCurrentState();

            TargetEndpoint targetEndpoint = new TargetEndpoint();
            targetEndpoint.setConnector(endPoint.getConnectorName());
            targetEndpoint.setStart(step.getStartTime());
            targetEndpoint.setEnd(step.getEndTime());
            targetEndpoint.setId(endPoint.getDestinationId());
            targetEndpoint.setName(endPoint.getName());
            targetEndpoint.setWindowSize(endPoint.getWindowSize());
            targetEndpoint.setState(state.getTransactionState());
            targetEndpoint.setProcessor(step.getProcessorId());
            targetEndpoint.setMessage(step.getMessage());
            targetEndpoints.add(targetEndpoint);
        }

        return targetEndpoints;
    }

}
