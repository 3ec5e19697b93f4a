package com.telmerex.data;

import com.telmerex.storage.NamespaceConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CharacterDataString implements CharacterData {
	private int id;
	private int publicationId;
	private String characterContent;
	private String charsetName;
	private int namespaceId;

	/**
	 * @param id   the local ID of the component this CharacterData object represents
	 * @param characterContent  The content that is represented
	 */
	public CharacterDataString(int publicationId, int id, String characterContent) {
		// Namespace defaults to 1 when not given.
		this(NamespaceConstants.TELMEREX_NS, publicationId, id, characterContent);
	}

	/**
	 * @param publicationId ID of the publication this item belongs to
	 * @param id   the local ID of the component this CharacterData object represents
	 * @param characterContent  The content that is represented
	 */
	public CharacterDataString(int namespaceId, int publicationId, int id, String characterContent)
	{
		this(namespaceId, publicationId, id, characterContent, null);
	}

	public CharacterDataString(int namespaceId, int publicationId, int id, String characterContent, String charsetName)
	{
		this.namespaceId = namespaceId;
		this.characterContent = characterContent;
		this.id = id;
		this.publicationId = publicationId;
		this.charsetName = charsetName;
	}

	public int getNamespaceId() {
		return this.namespaceId;
	}

	public int getId() {
		return id;
	}

	public InputStream getInputStream() throws IOException {
		// Use the explicit charset if one was given, otherwise UTF-8.
		if (charsetName  != null) {
			// An unknown charset name throws UnsupportedEncodingException here, on read, not when
			// the object is built.
			return new ByteArrayInputStream(characterContent.getBytes(charsetName));
		}
		// Unlike CharacterDataFile.getString(), the fallback is fixed UTF-8, not the platform
		// default.
		return new ByteArrayInputStream(characterContent.getBytes("UTF-8"));
	}

	public InputStream getInputStream(String encoding) throws IOException {
		if (encoding != null) {
			// A non-null encoding overrides the stored charset; null falls back to the same rules
			// as getInputStream().
			return new ByteArrayInputStream(characterContent.getBytes(encoding));
		}
		return getInputStream();
	}

	public int getPublicationId() {
		return publicationId;
	}

	public String getCharsetName() {
		return this.charsetName;
	}

	/**
	 * Returns the stored content as is, so charsetName has no effect on strings, only on streams.
	 */
	public String getString() throws IOException {
		return characterContent;
	}

	public String getString(String encoding) throws IOException {
		// The content is already a string, so the encoding is not applied.
		return characterContent;
	}

	public void setPublicationId(int publicationId) {
		this.publicationId = publicationId;
	}
}
