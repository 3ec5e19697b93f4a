/*
 * Static helpers for transaction control: they name the wait folder for a transaction and decide
 * whether a deploy package and control type commit content.
 */
package com.telmerex.transport;

import com.telmerex.deployer.model.DeployPackage;
import com.telmerex.util.TCMURI;
import com.telmerex.util.URIUtils;

public class TransportUtils
{

	private TransportUtils()
	{
		// utility class
	}

	public static String getWaitFolderName(TransactionControlType controlType, TCMURI transactionId)
	{
		// The folder name is the file-safe transaction id plus "." plus the enum name, so undo
		// controls get a different folder from other controls.
		if (TransactionControlType.isControlForUndo(controlType))
		{
			return URIUtils.createFileSafeName(transactionId) + '.' + TransactionControlType.UNDOWAIT.name();
		}

		return URIUtils.createFileSafeName(transactionId) + '.' + TransactionControlType.WAIT.name();
	}

	public static boolean isContentToCommit(DeployPackage deployPackage, TransactionControlType controlType)
	{
		DeployPackage.DeployPackageType deployType = deployPackage.getType();

		// && binds tighter than ||, so this is true only for CONTENT with COMMIT or UNDO with
		// UNDOCOMMIT.
		return deployType == DeployPackage.DeployPackageType.CONTENT && controlType == TransactionControlType.COMMIT ||
				deployType == DeployPackage.DeployPackageType.UNDO && controlType == TransactionControlType.UNDOCOMMIT;
	}
}
