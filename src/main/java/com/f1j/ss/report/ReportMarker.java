/*
 * Declares an empty package-private interface, so implementing it adds no methods.
 */
package com.f1j.ss.report;

abstract interface ReportMarker {
}
