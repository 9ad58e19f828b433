/*
 * An empty public class that declares no fields, constructors or methods.
 */
package com.f1j.ss.report;

public class CbClosure {
}
