package com.f1j.ss.filter;

import com.quavivan.util.F1Exception;

/**
 * Made by the formula engine (FormulaEngine.createFilterProducer): finds the rows of a database
 * range that match a criteria range or criteria values. The advanced filter and the database
 * functions use it.
 */
public interface FilterProducer {
	/**
	 * Puts into result the rows of params' database that match its criteria.
	 */
	void extract(ExtractResult result, ExtractParams params) throws F1Exception;
}
