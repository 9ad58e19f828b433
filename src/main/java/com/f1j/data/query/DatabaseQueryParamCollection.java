package com.f1j.data.query;

import com.quavivan.util.F1Exception;

/**
 * The parameters of a database query.
 */
public interface DatabaseQueryParamCollection {
	/**
	 * i is the parameter's index from 0; the statement binds it at placeholder i + 1.
	 */
	void addInputParameter(int i, int sqlType, String value, String name) throws F1Exception;

	void setOutputParameterInfo(int i, int sqlType, String name);

	void clear();

	/**
	 * JdbcQuery treats a null result as no parameters.
	 */
	DatabaseQueryParameter[] get();

	/**
	 * True when a parameter of the query is bound to the named report parameter.
	 */
	boolean isParameterUsed(String name);

	/**
	 * True when the query needs a value for the named report parameter to run.
	 */
	boolean isParameterRequired(String name);
}
