/*
 * Declares an unparsable token that can also give its ReportNode.
 */
package com.f1j.ss.report;

import com.f1j.spreadsheet.UnparsableToken;

public interface ReportTokenSource extends UnparsableToken {

   ReportNode getNode();
}
