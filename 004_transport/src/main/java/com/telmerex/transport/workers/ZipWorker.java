package com.telmerex.transport.workers;

import com.telmerex.distribution.NotificationMessage;
import com.telmerex.distribution.TransactionState;
import com.telmerex.distribution.transport.transaction.ZipItem;
import com.telmerex.transport.TransactionControlType;
import com.telmerex.transport.TransportService;
import com.telmerex.transport.model.transaction.context.TransportTransaction;
import com.telmerex.transport.transportpackage.TransactionHeader;
import com.telmerex.transport.transportpackage.TransportPackage;
import com.telmerex.util.FileUtils;
import com.telmerex.util.TCMURI;
import com.telmerex.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Worker for zipping the transport package and creating the transaction control packages.
 * 
 */
public class ZipWorker implements Callable<ZipItem> {

	private static final Logger LOG = LoggerFactory.getLogger(ZipWorker.class);
	private TransportTransaction transaction;
	private File workFolder;

	/**
	 * Creates the worker that zips the TransportPackage into the work folder,
	 * to be later on sent to the various destinations.
	 * 
	 * @param transaction
	 *            the transaction item
	 */
	public ZipWorker(final TransportTransaction transaction) {
		this.transaction = transaction;
		this.workFolder = TransportService.getInstance().getWorkFolder()
				.getFolder();
	}

	@Override
	public ZipItem call() throws Exception {
		ZipItem zipItem = this.transaction.getZipItem();
		zipItem.start(true);
		LOG.info("Preparing TransportPackage for id: "
				+ this.transaction.getTransactionId());

		LOG.debug("Zipping Transportpackage: "
				+ zipItem.getTransportPackageSource());
		try {
			// A completed zip item is not archived again, so a retried call only rebuilds the
			// control packages.
			if (!zipItem.isCompleted()) {
				ZipUtils.createArchive(new File(
						zipItem.getTransportPackageSource()), this.workFolder);
			}

			// Control packages are only needed if WaitForCommit or RollbackOnFailure is set
			if (this.transaction.isRollbackOnFailure() || this.transaction.isWaitForCommit()) {
				LOG.info("Creating rollback and commit packages for transaction: " + this.transaction.getTransactionId());
				// create prepare archive
				File preparePackage = createTransactionControlPackage(TransactionControlType.PREPARE);
				zipItem.setTransportPackagePrepare(preparePackage.toString());
				LOG.debug("Create Prepare package for transacton: " + this.transaction.getTransactionId() + " at " + preparePackage.toString());

				// create commit archive
				File commitPackage = createTransactionControlPackage(TransactionControlType.COMMIT);
				zipItem.setTransportPackageCommit(commitPackage.toString());
				LOG.debug("Create Commit package for transacton: " + this.transaction.getTransactionId() + " at " + commitPackage.toString());

				// create rollback archive
				File rollbackPackage = createTransactionControlPackage(TransactionControlType.ROLLBACK);
				zipItem.setTransportPackageRollback(rollbackPackage.toString());
				LOG.debug("Create Rollback package for transacton: " + this.transaction.getTransactionId() + " at " + rollbackPackage.toString());
			}

		} catch (IOException e) {
			LOG.error("Unable to zip the transport package source", e);
			zipItem.setNotificationMessage(new NotificationMessage(
					e.getMessage(), TransactionState.FAILED));
			zipItem.fail(false);
		} finally {
			zipItem.complete(true);
		}

		LOG.debug("Zipping has been completed for transaction: "
				+ this.transaction.getTransactionId());
		LOG.trace("Created transport package in: "
				+ zipItem.getTransportPackageZip());
		return zipItem;
	}

	/**
	 * Create a single message package (Prepare/Commit/Rollback) depending on the specified controlType.
	 * 
	 * @param controlType the type of the package to create.
	 * @return the zipped archive location.
	 * @throws IOException on I/O errors.
	 * @throws ParseException on parsing errors of the transaction id.
	 */
	private File createTransactionControlPackage(TransactionControlType controlType) throws IOException, ParseException {
		// The transaction id must parse as a TCM URI, or a ParseException is thrown.
		TransactionHeader header = new TransactionHeader(new TCMURI(this.transaction.getTransactionId()), controlType);
		TransportPackage tPackage = new TransportPackage(TransportService.getInstance().getWorkFolder().getFolder(), header);
		try {
			return ZipUtils.createArchive(tPackage.getLocation(),
					this.workFolder);
		} finally {
			// The unzipped package folder is removed even if archiving fails, leaving only the
			// archive in the work folder.
			FileUtils.removeFolder(new File(this.workFolder, tPackage.getLocation().getName()));
		}
	}
}
