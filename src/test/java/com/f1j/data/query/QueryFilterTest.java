package com.f1j.data.query;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Filters of query values: the conditions a report band's filter applies, and the {name} form a
 * filter value takes when it refers to a name (bound as a parameter, never put into the SQL).
 */
public class QueryFilterTest {

	@Test
	public void conditionsCompareNumbersAsNumbersAndTextIgnoringCase() {
		QueryFilter atLeastTen = new QueryFilter("Amount", 5, QueryValue.ofDouble(10));
		assertTrue(atLeastTen.accepts(QueryValue.ofDouble(10)));
		assertTrue(atLeastTen.accepts(QueryValue.ofInt(12)));
		assertFalse(atLeastTen.accepts(QueryValue.ofDouble(9.5)));
		// A null value never meets the number condition.
		assertFalse(atLeastTen.accepts(QueryValue.getNull()));
		QueryFilter notSmith = new QueryFilter("Name", 1, QueryValue.ofString("Smith"));
		// Text compares ignoring case, so SMITH matches Smith and is refused.
		assertFalse(notSmith.accepts(QueryValue.ofString("SMITH")));
		assertTrue(notSmith.accepts(QueryValue.ofString("Jones")));
		// A missing value does not equal Smith, so it passes.
		assertTrue(notSmith.accepts(null));
	}

	@Test
	public void referencesAreNamesInBraces() {
		assertTrue(FilterReference.isReference(" {Region} "));
		assertFalse(FilterReference.isReference("Region"));
		// A reference holds exactly one braced name, with at most spaces around it.
		assertFalse(FilterReference.isReference("{a}{b}"));
		assertTrue(FilterReference.isValid(null, "{Sales_2024}"));
		// An all-digit name is refused, and so is one with quotes, a semicolon or spaces.
		assertFalse(FilterReference.isValid(null, "{2024}"));
		assertFalse(FilterReference.isValid(null, "{a'; drop table t}"));
	}
}
