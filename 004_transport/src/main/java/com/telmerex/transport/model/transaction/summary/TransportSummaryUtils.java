/*
 * Offers two static entry points: a fixed Failed summary as XML text for fatal errors, and a
 * summary computed for a transaction by a new SummaryCalculator.
 */
package com.telmerex.transport.model.transaction.summary;

import com.telmerex.transport.model.transaction.context.TransportTransaction;
import com.telmerex.transport.transaction.summary.TransportSummary;

public class TransportSummaryUtils {

    public static String createFatalErrorTransactionSummary(String error, String transactionId) {
        String msg = "<Summary state=\"Failed\" referenceId=\"%s\"><Error>%s</Error><Processing><Context topic=\"Content Delivery\"><IsRollbackOnFailure/></Context></Processing><Target/></Summary>";
        // Both values are escaped before insertion; a null value is printed as the text null.
        return String.format(msg, escapeXml(transactionId), escapeXml(error));
    }

    // escapes markup characters so values cannot break the generated XML
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so that the entities added afterwards are not escaped
        // again; otherwise a less-than sign would end up as &amp;lt;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }


    public static TransportSummary retrieveSummary(TransportTransaction transaction) {
        // A new calculator on each call, so no endpoint state carries over from one call to the
        // next.
        SummaryCalculator summaryCalculator = new SummaryCalculator();
        return summaryCalculator.populateSummary(transaction);
    }

}
