/*
 * Contract for a package on disk that a processor reads: implementors supply the location, the
 * instructions and a metadata lookup by type and name. Default methods derive the path, the action
 * and the metadata file for a type.
 */
package com.telmerex.transport;

import com.telmerex.transport.transportpackage.MetaData;
import com.telmerex.transport.transportpackage.MetaDataFile;
import com.telmerex.transport.transportpackage.ProcessorInstructions;

import java.io.File;

public interface ProcessingPackage
{
	File getLocation();

	default String getLocationPath()
	{
		// A trailing separator lets callers append a file name directly.
		return getLocation().getAbsolutePath() + File.separatorChar;
	}

	ProcessorInstructions getProcessorInstructions();

	default String getAction()
	{
		return getProcessorInstructions().getAction();
	}

	MetaDataFile getMetaData(String type, String name);

	/**
	 * Returns null when the instructions have no metadata entry for the type.
	 */
	default MetaDataFile getMetaDataFile(String type)
	{
		MetaData metaData = getProcessorInstructions().getMetaData(type);

		if (metaData != null)
		{
			return getMetaData(type, metaData.getName());
		}

		return null;
	}

}
