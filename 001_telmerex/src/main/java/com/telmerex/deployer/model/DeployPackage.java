package com.telmerex.deployer.model;

import com.telmerex.util.TCMURI;
import com.telmerex.util.URIUtils;

import java.io.File;
import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Model that will refer to the location and type of deploy package
 */
public class DeployPackage implements Comparable<DeployPackage>
{
	private static final Logger LOG = LoggerFactory.getLogger(DeployPackage.class);

	/**
	 * Will contain the file that points to the location of the local package
	 */
	private File packageLocation;


	/**
	 * Represents the type of deploy package that we can be dealing with
	 */
	public enum DeployPackageType
	{
		COMMIT("Commit"),
		ROLLBACK("Rollback"),
		CONTENT("Content"),
		PREPARE("Prepare"),
		ABORT("Abort");

		private final String name;

		private DeployPackageType(String name)
		{
			this.name = name;
		}

		public static DeployPackageType getTypeForName(String name)
		{
			for (DeployPackageType type : DeployPackageType.values())
			{
				// Matching ignores case, so "commit" and "COMMIT" both select COMMIT.
				if (type.name.equalsIgnoreCase(name))
				{
					// ABORT is folded into ROLLBACK, so callers never see ABORT from this method
					// and only need to handle ROLLBACK.
					if (type == DeployPackageType.ABORT)
					{
						return DeployPackageType.ROLLBACK;
					}
					return type;
				}
			}
			// Null or unknown names become CONTENT, so a misnamed transaction-control file is
			// treated as content rather than rejected.
			return CONTENT; //Default to content in case we can't find it
		}
	}

	/**
	 * What is the type of package this may be used to assess the validity of transactions
	 */
	private DeployPackageType type;

	/**
	 * The transaction id that this package belongs to
	 */
	private TCMURI transactionId;

	private static final String TP_TYPE = "66560";
	private static final int FOUR = 4;

	public DeployPackage(File packageLocation) throws ParseException
	{
		this.packageLocation = packageLocation;
		String fileName = packageLocation.getName();
		// The last occurrence is used, so the transaction URI ends at the final marker.
		int tpIndex = fileName.lastIndexOf(TP_TYPE);
		// Without the marker, type and transactionId stay null; isContent() is then false and
		// compareTo throws NullPointerException.
		if (tpIndex != -1) {
			// Skips the one separator after the marker and drops the last four characters, the
			// extension. For "tcm_0-5-66560_Commit.zip" this yields "Commit"; a name too short for
			// this throws StringIndexOutOfBoundsException.
			String packageType = fileName.substring(tpIndex+TP_TYPE.length()+1, fileName.length() - FOUR);
			this.type = DeployPackageType.getTypeForName(packageType);  // Type text lies between the leading '_' and the trailing .zip
			LOG.trace("Package type: " + packageType);
			// The URI part runs up to and including the marker, e.g. "tcm_0-5-66560".
			String transactionIdSection = fileName.substring(0, tpIndex + TP_TYPE.length());
			LOG.trace("Transaction Part of package: " + transactionIdSection );

			this.transactionId = URIUtils.createTCMURI(transactionIdSection);

			LOG.trace("TransactionId: " + this.transactionId.getItemId());
		}
	}

	public File getPackageLocation()
	{
		return packageLocation;
	}

	public void setPackageLocation(File packageLocation)
	{
		this.packageLocation = packageLocation;
	}

	public DeployPackageType getType()
	{
		return this.type;
	}

	public TCMURI getTransactionId()
	{
		return transactionId;
	}

	public boolean isTransactionControl()
	{
		return (type == DeployPackageType.COMMIT ||
				type == DeployPackageType.ROLLBACK ||
				type == DeployPackageType.PREPARE);
	}

	public boolean isFinalStageTransactionControl()
	{
		return (type == DeployPackageType.COMMIT ||
				type == DeployPackageType.ROLLBACK);
	}

	public boolean isContent()
	{
		return type == DeployPackageType.CONTENT;
	}

	public int compareTo(DeployPackage o)
	{
		// Equivalent to comparing this item id to the other's, so packages sort ascending by
		// transaction item id.
		return -Integer.compare(o.getTransactionId().getItemId(),this.transactionId.getItemId());
	}
}
