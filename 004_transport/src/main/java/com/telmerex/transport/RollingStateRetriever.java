package com.telmerex.transport;

import com.telmerex.transport.model.transaction.context.TransportTransaction;
import com.telmerex.transport.model.transaction.summary.TransportSummaryUtils;
import com.telmerex.transport.transaction.summary.TransportSummary;
import com.telmerex.transport.transaction.summary.TransportSummaryBatch;
import com.telmerex.util.FileUtils;
import com.telmerex.util.JAXBUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rolling state collector that fetches a batch of state files per request.
 * <p/>
 * The collector keeps its own page number, which advances with each request. When the page lies beyond
 * the available state files, collecting starts again at the first page. Summaries are only added to a batch
 * when their modification date changed since they were last collected.
 */
public class RollingStateRetriever {

    private final Logger log = LoggerFactory.getLogger(RollingStateRetriever.class);
    private File stateFolder;
    private int batchSize;
    private int currentPage;
    private Map<String, Date> lastTransportSummaryState;

    public RollingStateRetriever(File stateFolder, int batchSize) {
        this.stateFolder = stateFolder;
        this.batchSize = batchSize;
        lastTransportSummaryState = Collections.synchronizedMap(new HashMap<String, Date>());
    }

    /**
     * Return a batchsize amount of files which contain state information
     *
     * @return TransportSummaryBatch as an xml string
     */
    public String getBatchNotifications() {
        File[] stateFiles = stateFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".state.xml");
            }
        });
        // A missing or unreadable folder holds no state files.
        if (stateFiles == null) {
            stateFiles = new File[0];
        }
        //Go the location in the array which is the batch as the starting point, when a index value goes out of bounds then start @0
        int currentIndex = currentPage * batchSize;
        // The check uses greater-than, so an index equal to the file count yields one empty batch
        // before wrapping back to page 0.
        if (currentIndex > stateFiles.length) {
            currentIndex = 0;
            currentPage = 0;
        }
        int startIndex = currentIndex;
        TransportSummaryBatch batch = new TransportSummaryBatch();
        try {
            // Reads at most batchSize files, starting from this page's first index.
            while (currentIndex < stateFiles.length && stateFiles[currentIndex] != null && currentIndex < (startIndex + batchSize)) {
                readTransportTransaction(batch, stateFiles[currentIndex]);
                currentIndex++;
            }
            // Advances the page even when the batch came back empty.
            currentPage++;
            return JAXBUtil.marshalToString(batch);
        } catch (JAXBException e) {
            log.error("Unable to deserialize transaction", e.getMessage());
            // Marshalling failed, so a fatal error summary is returned instead of a batch.
            return TransportSummaryUtils.createFatalErrorTransactionSummary("No state files could be found", "tcm:0-0-0");
        }
    }

    private void readTransportTransaction(TransportSummaryBatch batch, File stateFile) {
        try {
            TransportTransaction transportTransaction = JAXBUtil.unmarshalFromFile(TransportTransaction.class, stateFile);
            if (transportTransaction != null) {
                TransportSummary summary = TransportSummaryUtils.retrieveSummary(transportTransaction);
                //Have we already collected this summary in a previous state collecting request?
                if (transportTransaction.getModificationDate() != null && !transportTransaction.getModificationDate().equals(lastTransportSummaryState.get(summary.getReferenceId()))) {
                    //Add the modification date to the state change so we know when to add it again
                    lastTransportSummaryState.put(summary.getReferenceId(), transportTransaction.getModificationDate());
                    batch.addSummary(summary);
                    //Completed transactions are no longer tracked
                    if (transportTransaction.isCompleted()) {
                        // Tracking stops here because the file is deleted or renamed below, so it
                        // will not be listed again.
                        lastTransportSummaryState.remove(summary.getReferenceId());
                        //Rename or delete the state file depending on the configuration
                        if (TransportService.getInstance().getWorkFolder().isCleanup()) {
                            JAXBUtil.deleteStateFile(stateFile);
                        } else {
                            // The ".bak" suffix keeps the file but drops it from the ".state.xml"
                            // filter.
                            FileUtils.rename(stateFile, new File(stateFile.getAbsolutePath() + ".bak"));
                        }
                    }
                }
            }
        } catch (JAXBException e) {
            log.debug("Unable to read transport state file, not adding to summary batch", e.getMessage());
        } catch (IOException e) {
            log.debug("Unable to read transport state file, not adding to summary batch", e.getMessage());
        }
    }
}
