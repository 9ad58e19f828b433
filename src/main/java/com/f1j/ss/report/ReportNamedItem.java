/*
 * Declares an unparsable spreadsheet token that can also report its name through getName.
 */
package com.f1j.ss.report;

import com.f1j.spreadsheet.UnparsableToken;

public interface ReportNamedItem extends UnparsableToken
{
	public String getName();
}
