package com.telmerex.transport;

import com.telmerex.deployer.model.DeployPackage;
import com.telmerex.util.TCMURI;
import com.telmerex.util.URIUtils;

/**
 * The utilities class for the transport.
 */
public class TransportUtils {

    private TransportUtils(){

    }

    /**
     * Creates the file name for the sub transaction to be stored in the wait folder.
     * @param transactionId The transaction id.
     * @return The string representation of the file name for the sub transaction wait file.
     */
    public static String getWaitFolderName(TCMURI transactionId) {
        // The name is the file-safe URI followed by ".WAIT". It is taken from the enum constant
        // name, so renaming WAIT changes the file names.
        return URIUtils.createFileSafeName(transactionId) + '.' + TransactionControlType.WAIT.name();
    }

    public static boolean isContentToCommit(DeployPackage deployPackage, TransactionControlType controlType) {
        DeployPackage.DeployPackageType deployType = deployPackage.getType();

        // Both conditions are required. A content package marked WAIT, PREPARE or ROLLBACK returns
        // false, as does any non-content package.
        return deployType == DeployPackage.DeployPackageType.CONTENT &&
            controlType == TransactionControlType.COMMIT;
    }
}
