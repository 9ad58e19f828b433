package com.f1j.data.source;

import com.f1j.data.DataQueryCollection;
import com.f1j.data.handler.Handler;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;

/**
 * A data source of a book: where its queries take their data from (a database, a file, a
 * stream, a document, an ODA driver, a plug-in). The type numbers: 0 JDBC, 2 file, 3 ODA
 * properties, 5 input stream, 6 DOM document, 7 plug-in.
 */
public interface Source
{
	/**
	 * The type number of the source, one of the numbers listed above.
	 */
	public short getType();

	public boolean isFileSource();

	public String getName();

	/**
	 * Fails when the book does not accept the name.
	 */
	public void setName(String name) throws F1Exception;

	public Group getGroup();

	public DataQueryCollection getDataQueryCollection();

	/**
	 * The handler new queries of the source read their data with.
	 */
	public Handler getDataHandler();

	public int getDataHandlerType();

	/**
	 * Chooses the handler type by number; a type that is not valid is refused with an F1Exception.
	 */
	public void setDataHandler(int type) throws F1Exception;

	/**
	 * The place of the source in the order sources are refreshed in.
	 */
	public void setRefreshIndex(int index);

	/**
	 * Whether the source is dropped from the book before it is saved.
	 */
	public void setEnableSourceRemovalBeforeSave(boolean enable);

	/**
	 * An option of the intermediate XML the source's data goes through.
	 */
	public void setIntermediateXmlOption(String name, String value);
}
