package com.telmerex.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Character Data from a file
 */
public class CharacterDataFile implements CharacterData
{
	private int namespaceId;
	private int id;
	private int publicationId;
	private File characterFile;
	private String charsetName;

	/**
	 * Constoructor
	 * @param namespaceId Namespace id
	 * @param publicationId Publication id
	 * @param id Local component id
	 * @param characterFile Character file
	 */
	public CharacterDataFile(int namespaceId, int publicationId, int id, File characterFile)
	{
		this(namespaceId,publicationId,id, characterFile,null);
	}
	/**
	 * Constoructor
	 * @param namespaceId Namespace id
	 * @param publicationId Publication id
	 * @param id Local component id
	 * @param characterFile Character file
	 * @param charsetName Charset name
	 */

	public CharacterDataFile(int namespaceId, int publicationId, int id, File characterFile, String charsetName) {
		this.namespaceId = namespaceId;
		this.characterFile = characterFile;
		this.id = id;
		this.publicationId = publicationId;
		this.charsetName = charsetName;
	}

	public int getNamespaceId() {
		return this.namespaceId;
	}

	public int getId()
	{
		return id;
	}


	public int getPublicationId()
	{
		return publicationId;
	}
	/**
	 * Pubblication ID
	 * @param publicationId Pubblication ID
	 */
	public void setPublicationId(int publicationId)
	{
		this.publicationId = publicationId;
	}

	public InputStream getInputStream() throws IOException
	{
		// The file is opened on every call and is not checked first, so a missing file surfaces
		// here as an IOException.
		return new FileInputStream(this.characterFile);
	}

	/**
	 * The encoding is ignored: the raw file bytes are returned unchanged, whatever charset is
	 * requested.
	 */
	public InputStream getInputStream(String encoding) throws IOException
	{
		return getInputStream();
	}

	public String getString() throws IOException
	{
		return getString(this.charsetName);
	}

	/**
	 * Reads the whole file into memory at once, so very large files cost their full size in heap.
	 */
	public String getString(String encoding) throws IOException
	{
		byte[] result = Files.readAllBytes(this.characterFile.toPath());
		// With no encoding the platform default charset decodes the bytes, so the result can
		// differ between machines; an unknown name throws UnsupportedEncodingException.
		return (encoding!=null ? new String(result, encoding) : new String(result));
	}



	public String getCharsetName()
	{
		return charsetName;
	}
}
