package com.telmerex.transport.transportpackage;

import com.telmerex.transport.ProcessingPackage;
import com.telmerex.transport.TransactionControlType;
import com.telmerex.transport.TransportConstants;
import com.telmerex.util.URIUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A transport package: a folder holding the package files and its transaction header
 * (transaction.xml).
 * <p>
 * A new package is the folder <code>&lt;safeId&gt;.&lt;Type&gt;</code> in the given parent, where
 * safeId is the file safe transaction id and Type is Content, Prepare, Commit or Rollback. The
 * deployer reads the Type back from the zip name. The type follows the header's control:
 * <ul>
 * <li>PREPARE gives Prepare and ROLLBACK gives Rollback;</li>
 * <li>COMMIT gives Commit only when <code>&lt;safeId&gt;.Prepare.zip</code> already lies in the
 * parent, otherwise Content. A COMMIT header is both the one-phase content header and the commit
 * control package ZipWorker builds; ZipWorker always zips the Prepare package into the same folder
 * before it builds the Commit package, while a one-phase content package has no Prepare package;</li>
 * <li>WAIT (and no control) gives Content.</li>
 * </ul>
 * I/O errors are thrown as {@link UncheckedIOException}.
 */
public class TransportPackage implements ProcessingPackage
{

	private static final String CONTENT_TYPE = "Content";

	private static final String PREPARE_TYPE = "Prepare";

	private static final String COMMIT_TYPE = "Commit";

	private static final String ROLLBACK_TYPE = "Rollback";

	private final File location;

	/**
	 * Creates a new package folder in parent and writes the header into it.
	 *
	 * @param parent the folder to create the package in
	 * @param header the transaction header
	 */
	public TransportPackage(File parent, TransactionHeader header)
	{
		String safeId = URIUtils.createFileSafeName(header.getTransactionId());
		this.location = new File(parent, safeId + '.' + getPackageType(parent, safeId, header.getControl()));
		if (!location.isDirectory() && !location.mkdirs())
		{
			throw new UncheckedIOException(new IOException("Could not create transport package folder " + location));
		}
		setTransactionHeader(header);
	}

	/**
	 * Uses an existing package folder.
	 *
	 * @param location the package folder
	 */
	public TransportPackage(File location)
	{
		this.location = location;
	}

	@Override
	public File getLocation()
	{
		return location;
	}

	/**
	 * (Re)writes transaction.xml in the package folder.
	 *
	 * @param header the transaction header
	 */
	public void setTransactionHeader(TransactionHeader header)
	{
		File headerFile = new File(location, TransportConstants.TRANSACTION_HEADER_NAME);
		try
		{
			Files.write(headerFile.toPath(), header.toXML().getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException("Could not write " + headerFile, e);
		}
	}

	private static String getPackageType(File parent, String safeId, TransactionControlType control)
	{
		if (control == TransactionControlType.PREPARE)
		{
			return PREPARE_TYPE;
		}
		if (control == TransactionControlType.ROLLBACK)
		{
			return ROLLBACK_TYPE;
		}
		if (control == TransactionControlType.COMMIT
				&& new File(parent, safeId + '.' + PREPARE_TYPE + ".zip").exists())
		{
			return COMMIT_TYPE;
		}
		return CONTENT_TYPE;
	}
}
