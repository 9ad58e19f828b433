package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.QueryDefinition;

/**
 * The query a query designer edits: the definition its panels show and change.
 */
interface ReportSession
{
   /**
    * The definition the panels read and change; in ReportContext, this is the clone that is
    * written to the query on OK.
    */
   QueryDefinition getQueryDefinition();
}
