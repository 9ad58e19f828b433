/*
 * Extends the plugin ParameterCollection with what a book's report parameters need: lookup singly
 * or as an array, deletion by name or instance, several factory overloads, registration, links to
 * data queries, unique name generation, refresh from data sources, the time parameter, a validity
 * check and stream output.
 */
package com.f1j.ss.report;

import com.f1j.data.DataSourceCollection;
import com.f1j.data.plugin.ParameterCollection;
import com.f1j.data.query.DataQuery;
import com.f1j.spreadsheet.CellData;
import com.quavivan.util.F1Exception;

import java.io.OutputStream;
import java.util.Iterator;

/**
 * The report parameters of one book: the system AC_* parameters and the user's own, found,
 * created, removed and written by name.
 */
public interface ReportParameterCollection extends ParameterCollection {
	ReportParameter findParameter(String name);

	ReportParameter get(String name);

	ReportParameter[] get();

	void delete(String name);

	void delete(ReportParameter param);

	/**
	 * Unlike the name-based factory overloads below, this one takes cell data, returns nothing and
	 * declares no F1Exception.
	 */
	void factory(CellData pad);

	ReportParameter factory(String name) throws F1Exception;

	ReportParameter factory(String name, ReportParameter.EType type, String value, boolean required, boolean password, boolean output, boolean checkName) throws F1Exception;

	ReportParameter register(String name, boolean required, boolean update) throws F1Exception;

	int getParameterCount();

	Iterator getAssociatedParameters(DataQuery query);

	void removeQueryAssociation(DataQuery query);

	String getNextUnnamedParameter();

	String getUniqueName(String name);

	void updateParameters(DataSourceCollection datasources) throws F1Exception;

	void updateTimeParameter();

	void resetTimeParameter();

	boolean hasValidValues();

	void writeRop8(OutputStream os) throws F1Exception;

	Iterator iterator();
}
