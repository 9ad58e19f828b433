/*
 * An empty package-private class with no fields or methods.
 */
package com.f1j.ss.report;

class ReportBandStub {
}
