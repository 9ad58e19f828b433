package com.f1j.spreadsheet;

import com.f1j.io.InputSource;
import com.quavivan.util.F1Exception;

import java.util.ArrayList;

/**
 * Reads a whole book from its record stream: the book's records (passwords, shared strings,
 * sheet names) and then each sheet's records, in the order the sheets were written.
 */
public class BookReader extends BiffSheetReader
{
	private final ArrayList sheetNames = new ArrayList();
	private final ArrayList sheetStates = new ArrayList();

	public BookReader(BookImpl book, InputSource in, short fileType, ReadParams params)
	{
		super(book, in, fileType, params);
	}

	/**
	 * Reads the book; returns its file type.
	 */
	public short read() throws Exception
	{
		if (!nextRecord() || recordType != 0x0809)
			ReadErrors.throwInvalidFile();
		readBof();
		readGlobals();
		int count = sheetNames.size();
		if (count == 0)
			ReadErrors.throwInvalidFile();
		model.setNumSheets(count);
		for (int i = 0; i < count; i++)
		{
			sheet = (SheetImpl) model.getSheet(i);
			sheet.setName((String) sheetNames.get(i));
			readSheet();
		}
		for (int i = 0; i < count; i++)
		{
			short state = ((Short) sheetStates.get(i)).shortValue();
			if (state != 0)
				model.getSheet(i).setHiddenState(state);
		}
		return biffType;
	}

	/**
	 * The BOF record: "Ac" and the version for the native format, the BIFF version otherwise.
	 */
	private void readBof() throws Exception
	{
		int version = readUShort();
		if (version == 0x6341)
		{
			if (readUShort() < NATIVE_VERSION)
				ReadErrors.throwInvalidFile();
			setBiffType((short) 17);
		}
		else if (version == BIFF8_VERSION)
		{
			if (biffType == 17)
				ReadErrors.throwInvalidFile();
			setBiffType((short) 11);
		}
		else
			throw new F1Exception((short) 12, Resources.getResources(model.getGroup()).getString(1073741829));
	}

	private void readGlobals() throws Exception
	{
		ReadResults results = model.getReadResults();
		while (nextRecord())
		{
			switch (recordType)
			{
			case 10: // EOF
				return;
			case 47: // FILEPASS
				String password = openPassword;
				if (password == null || password.length() == 0)
					password = "VelvetSweatshop";
				cipher = new PasswordCipher(model.getGroup(), (int) position, buffer, 0, recordLength, password);
				encrypting = true;
				if (!"VelvetSweatshop".equals(cipher.password))
					results.openPassword = cipher.password;
				results.encryption = cipher.encryptionType;
				break;
			case 0x5B: // FILESHARING
				readUShort();
				results.savePasswordHash = readShort();
				break;
			case 0x42: // CODEPAGE
				codePage = readUShort();
				break;
			case 0x85: // BOUNDSHEET
				readInt();
				sheetStates.add(Short.valueOf((short) (readByte() & 3)));
				readByte();
				sheetNames.add(readName());
				break;
			case 0xFC: // SST
				readInt();
				int unique = readInt();
				sharedStrings = new String[unique];
				for (int i = 0; i < unique; i++)
					sharedStrings[i] = readString();
				break;
			default:
				break;
			}
		}
		ReadErrors.throwInvalidFile();
	}

	private void readSheet() throws Exception
	{
		if (!nextRecord() || recordType != 0x0809)
			ReadErrors.throwInvalidFile();
		while (nextRecord())
		{
			if (recordType == 10)
				return;
			readSheetRecord();
		}
		ReadErrors.throwInvalidFile();
	}
}
