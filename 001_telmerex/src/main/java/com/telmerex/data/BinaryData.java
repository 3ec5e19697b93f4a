package com.telmerex.data;

import java.io.IOException;
import java.io.InputStream;

/**
 * Binary content of an item, defined by a publication id, an item id and a variant id.
 */
public interface BinaryData {

	byte[] getBytes() throws IOException;

	InputStream getInputStream() throws IOException;

	long getDataSize();

	int getId();

	int getPublicationId();

	String getVariantId();
}
