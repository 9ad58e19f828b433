package com.f1j.ss.report;

/**
 * Registered with a ReportSequence to follow changes of its group node entries.
 */
interface SequenceListener {
}
