package com.telmerex.data;

import com.telmerex.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents binary content in a byte buffer. It is defined by
 * a publication id, an item id and a variant id.
 *
 */
public class BinaryDataBuffer implements BinaryData {

	/**
	 * The array is kept as passed, with no copy; getBytes returns this same array, so changes on
	 * either side show in the other.
	 */
	private byte[] binaryContent;
	private int id;
    private int publicationId;
    private String variantId;
	
	/**
	 * @param publicationId of the Publication the Binary Component belongs
	 * @param binaryId identifies this binary
	 * @param binaryContent
	 */
	public BinaryDataBuffer(int publicationId, int binaryId, byte[] binaryContent) {
		this(publicationId, binaryId, binaryContent, null);
	}

	/**
	 * @see #BinaryDataBuffer(int, int, byte[])
	 * @param variantId identifies the binary in a particular variation
	 */
	public BinaryDataBuffer(int publicationId, int binaryId, byte[] binaryContent, String variantId) {
		this.binaryContent = binaryContent;
		this.id = binaryId;
		this.publicationId = publicationId;
		// Variant ids go through StringUtils.normalizeString, the same as in BinaryDataFile.
		this.variantId = StringUtils.normalizeString(variantId);
	}

	@Override
	public byte[] getBytes() 
		throws IOException
	{
		return binaryContent;
	}

	@Override
	public int getId()
	{
		return this.id;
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
		// Each call gives a new stream positioned at the first byte; the streams do not share a
		// read position.
		return new ByteArrayInputStream(binaryContent);
	}

	@Override
    public int getPublicationId()
	{
		return this.publicationId;
	}

    @Override
    public long getDataSize()
    {
        return binaryContent.length;
    }
}
