package com.telmerex.transport;

import com.telmerex.transport.model.instructions.TransportInstructions;
import com.telmerex.transport.transportpackage.TransportPackage;
import com.telmerex.util.WorkFolder;

import java.io.File;
import java.io.IOException;

/**
 *  Utility class to get the transport location
 */
public class TransportPackageZipUtility {

    /** private constructor */
    private TransportPackageZipUtility() {
    }

    /**
     * Get the zip file for the specified deployment package
     * @param transportPackage the package
     * @return a File
     * @throws TransportException the transport exception
     */
    public static File getTransportZip(final TransportPackage transportPackage) throws TransportException {
        try {
            File workFolder = TransportService.getInstance().getWorkFolder().getFolder();
            // The name is the work folder's canonical path plus the package folder name plus
            // ".zip". For example, a package at /any/pkg1 with work folder /work gives
            // /work/pkg1.zip. getCanonicalPath is the call that can throw IOException.
            return new File(workFolder.getCanonicalPath() + File.separatorChar + transportPackage.getLocation().getName() + ".zip");
        } catch (IOException e) {
            // The IOException cause is not attached to the new exception.
            throw new TransportException("Unable to construct zipFile folder");
        }
    }

    /**
     * Get or create a transport package
     * @param instructions the transport instructions
     * @return the transport package
     */
    public static TransportPackage getTransportPackage(final TransportInstructions instructions) {
        TransportPackage transportPackage;
        // Split work/no work, when an existing package is the input
        if (instructions.getPackageLocation().equals("")) {
            // Obtain an empty package location, and add the data
            WorkFolder workFolder = TransportService.getInstance().getWorkFolder();
            transportPackage = new TransportPackage(workFolder.getFolder(), instructions.getTransactionHeader());
        } else {
            transportPackage = new TransportPackage(new File(instructions.getPackageLocation()));
            transportPackage.setTransactionHeader(instructions.getTransactionHeader());
        }
        return transportPackage;
    }

}
