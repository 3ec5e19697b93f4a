package com.telmerex.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Represents data of a component field with character datatype.<p/>
 * <p/>
 * Character data is usually in the shape of XML documents or HTML of reasonable size. This CharacterData abstraction
 * hides whether the underlying CharacterData is stored in the database or as a file in a blob location.
 * <p/>
 * There is no substantial difference between {@link com.telmerex.data.BinaryDataFile} and {@link CharacterDataFile}. The
 * only difference is that CharacterData also gives access to the character encoding when using the getString method.
 * <p/>
 */
public interface CharacterData extends Serializable {
	/**
	 * Identifies the namespace this item belongs to; callers read it alongside getPublicationId
	 * and getId, and no pair of those alone is assumed unique.
	 */
	int getNamespaceId();

	/**
	 * Returns the id of this CharacterData object.
	 */
	int getId();

	/**
	 * Returns the publication id of this CharacterData object.
	 */
	int getPublicationId();

	/**
	 * Returns an inputstream to read the data contained in this CharacterData object.
	 *
	 * @return The inputstream. Note that the receiver of the inputstream must close it when done.
	 * @throws IOException
	 */
	InputStream getInputStream() throws IOException;

	/**
	 * Returns an inputstream to read the data contained in this CharacterData object, but using a specific encoding.
	 *
	 * @param encoding The character set encoding.
	 * @throws IOException
	 */
	InputStream getInputStream(String encoding) throws IOException;

	/**
	 * Returns a string representation of the Character data. The string is constructed using the following logic:
	 * <ol>
	 * <li>If a default encoding has been provided when construction this object, use it.
	 * <li>Otherwise use the default Java platform encoding.
	 * </ol>
	 * <p/>
	 * Instead of using the default encoding, a specific encoding can be provided with {@link #getString(String)}
	 *
	 * @throws IOException
	 */
	String getString() throws IOException;

	/**
	 * Returns a String representation of the Character data, using the specified encoding.
	 *
	 * @param encoding The character set encoding
	 * @throws IOException
	 */
	String getString(String encoding) throws IOException;

	/**
	 * Returns an explicitly defined charset for this character data object, or null if no charset is set.
	 */
	String getCharsetName();
}
