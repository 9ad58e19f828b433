/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.f1j.ss.report;

class AqgClosure4 {
}
