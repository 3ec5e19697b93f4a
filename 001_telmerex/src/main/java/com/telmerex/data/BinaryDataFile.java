package com.telmerex.data;

import com.telmerex.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Represents binary content in a file
 * It is defined by a publication id, an item id and a variant id.
 *
 */
public class BinaryDataFile implements BinaryData {

	/**
	 * Content is never cached; every read and size query goes to the file system.
	 */
	private File binaryFile;
	private int id;
	private int publicationId;
    private String variantId;

	/**
	 * @param publicationId of the Publication the Binary Component belongs
	 * @param binaryId
	 * @param binaryFile
	 */
	public BinaryDataFile(int publicationId, int binaryId, File binaryFile) {
		this(publicationId, binaryId, binaryFile, null);
	}

	/**
	 * @param variantId
     * @see #BinaryDataFile(int, int, File)
     */
	public BinaryDataFile(int publicationId, int binaryId, File binaryFile, String variantId) {
		this.binaryFile = binaryFile;
		this.id = binaryId;
        this.publicationId = publicationId;
        this.variantId = StringUtils.normalizeString(variantId);
	}

	@Override
	public int getId()
	{
		return this.id;
	}

	@Override
    public int getPublicationId()
	{
		return this.publicationId;
	}

    /**
     * Only returns a valid variant id in case this information was available
     * when constructing this object.
     */
    @Override
    public String getVariantId()
    {
        return this.variantId;
    }

	@Override
	public InputStream getInputStream() 
		throws IOException
	{
		// Opens a new file handle on every call, and the caller must close it.
		return new FileInputStream(binaryFile);
	}

	@Override
	public byte[] getBytes()
		throws IOException
	{
		InputStream is = null;
		try
		{
			// read the file into a byte buffer
			is = new BufferedInputStream(new FileInputStream(binaryFile));
			// The buffer size is the file length at the time of this call.
			byte[] result = new byte[(int)binaryFile.length()];
	        int read = is.readNBytes(result, 0, result.length);
			return read < result.length ? Arrays.copyOf(result, read) : result;
		}
		finally
		{
			// is stays null if the FileInputStream constructor throws, hence the check; otherwise
			// the stream is closed even when reading fails.
			if(is != null)
				is.close();
		}
	}
	
	@Override
	public String toString()
	{
		return "Binary [publication id=" + this.publicationId + ", id=" + this.id + ", file=" + binaryFile.getAbsolutePath() + "]";		
	}

    @Override
    public long getDataSize()
    {
        // File.length returns 0 for a missing file, so a missing file reports size 0 instead of
        // failing.
        return binaryFile.length();
    }
}
