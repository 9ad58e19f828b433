package com.f1j.ss.report;

/**
 * Marks a class a book may name as its report callback (Book.setReportCallback) for the actions
 * of its reports: the book loads it by name and accepts it only when it implements this interface
 * (or the book model callback interface). Its public methods are then called by name.
 */
public interface ReportCallback
{
}
