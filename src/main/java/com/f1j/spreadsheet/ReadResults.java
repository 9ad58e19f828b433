package com.f1j.spreadsheet;

import com.quavivan.util.Locale;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.TextConverter;

/**
 * What a read (or the last write) found out about the book's file: its type and code page,
 * whether it can be written back, and the passwords it was protected with.
 */
public class ReadResults implements Constants
{
	private final BookImpl book;
	public short fileType;
	public int encoding;
	public boolean readOnly;
	public boolean dataPipesOverridden;
	public String openPassword;
	public short encryption;
	/** Verifier of the password the file asks before it is written; 0 for none. */
	public short savePasswordHash;

	public ReadResults(BookImpl book)
	{
		this.book = book;
	}

	/**
	 * Results for a new read or write of the same book. With keepPasswords, the passwords and
	 * encryption of the previous results carry over, so a book saved again keeps its protection.
	 */
	public ReadResults(ReadResults previous, boolean keepPasswords)
	{
		// Without keepPasswords, the new results start with no open password, encryption 0 and
		// verifier 0, so they ask no password.
		this(previous.book);
		if (keepPasswords)
		{
			openPassword = previous.openPassword;
			encryption = previous.encryption;
			savePasswordHash = previous.savePasswordHash;
		}
	}

	public final short getFileType()
	{
		return fileType;
	}

	public final int getEncoding()
	{
		return encoding;
	}

	public final boolean isReadOnly()
	{
		return readOnly;
	}

	public final boolean isSavePasswordProtected()
	{
		// A verifier of 0 stands for no password.
		return savePasswordHash != 0;
	}

	/**
	 * True when the password is the one the file asks before it is written (or the file asks
	 * none).
	 */
	public boolean testSavePassword(String password)
	{
		if (savePasswordHash == 0)
			return true;
		if (password == null)
			return false;
		TextConverter converter = Locale.getTextConverter(book.getGroup());
		TextBuffer text = new TextBuffer(password);
		// Room for two bytes per character; the converter reports how many it used.
		byte[] bytes = new byte[password.length() * 2];
		int length = converter.fromUnicode(bytes, text, 0, text.length);
		// Hashed with limited set, so only the first 15 bytes of the password count.
		return PasswordHash.computeVerifier(bytes, length, true) == savePasswordHash;
	}
}
