package com.f1j.swing.ui.ss.report;

/**
 * What holds a query designer panel: the dialog the designer is shown in.
 */
interface ReportOwner
{
   /**
    * The designer dialog; ReportContext returns itself.
    */
   ReportContext getReportContext();
}
