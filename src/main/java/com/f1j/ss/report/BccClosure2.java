/*
 * An empty package-private class that declares no fields or methods.
 */
package com.f1j.ss.report;

class BccClosure2 {
}
