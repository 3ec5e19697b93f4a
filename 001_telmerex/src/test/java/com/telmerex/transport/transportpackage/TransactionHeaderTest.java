/*
 * Round-trips a TransactionHeader through toXML and newInstance and checks that bad header text is
 * refused.
 */
package com.telmerex.transport.transportpackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telmerex.transport.TransactionControlType;
import com.telmerex.util.TCMURI;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

/**
 * The transaction header written by toXML is read back by newInstance.
 */
class TransactionHeaderTest {

    @Test
    void readsBackWhatItWrites() throws Exception {
        TransactionHeader written = new TransactionHeader(new TCMURI("tcm:0-11-66560"), TransactionControlType.COMMIT);

        // Reading back what toXML wrote must keep both the transaction id and the control type.
        TransactionHeader read = TransactionHeader.newInstance(written.toXML());

        assertEquals(written.getTransactionId(), read.getTransactionId());
        assertEquals(TransactionControlType.COMMIT, read.getControl());
        // An Id holding a bare number instead of a TCM URI must make newInstance throw
        // SAXException.
        assertThrows(SAXException.class,
                () -> TransactionHeader.newInstance("<Transaction Id=\"11\"><Control>COMMIT</Control></Transaction>"));
    }
}
