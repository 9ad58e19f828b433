package com.f1j.spreadsheet;

import java.util.Properties;

/**
 * Parameters that control the reading of a file: the code page of text files, the password of
 * an encrypted file, and overrides of the data pipes the book names.
 */
public class ReadParams implements Constants
{
	/**
	 * codePage and password are package fields, read directly by RecordReader's constructor.
	 */
	int codePage;
	String password;
	private String dataPipesOverrideFile;
	private Properties dataPipesOverrideProperties;

	public ReadParams()
	{
	}

	/**
	 * Code page for text files; 0 takes the platform's.
	 */
	public ReadParams(int codePage)
	{
		// The value is kept as given; 0 is passed on to the reader as it is.
		this.codePage = codePage;
	}

	public final int getCodePage()
	{
		return codePage;
	}

	/**
	 * The password that opens an encrypted file.
	 */
	public final ReadParams setPassword(String password)
	{
		// The setters return this so that calls can be chained.
		this.password = password;
		return this;
	}

	public final String getPassword()
	{
		return password;
	}

	/**
	 * A properties file whose data pipe settings replace those of the book read.
	 */
	public final ReadParams setDataPipesOverrideFile(String fileName)
	{
		dataPipesOverrideFile = fileName;
		return this;
	}

	public final String getDataPipesOverrideFile()
	{
		return dataPipesOverrideFile;
	}

	/**
	 * Data pipe settings that replace those of the book read; a file set as well wins.
	 */
	public final ReadParams setDataPipesOverrideProperties(Properties properties)
	{
		// Only the properties are kept here; a file set as well is kept in its own field.
		dataPipesOverrideProperties = properties;
		return this;
	}

	public final Properties getDataPipesOverrideProperties()
	{
		return dataPipesOverrideProperties;
	}
}
