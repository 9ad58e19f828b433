/*
 * Declares a package-private class with no fields or methods of its own.
 */
package com.f1j.ss.report;

class ReportEmptyAdapter {
}
