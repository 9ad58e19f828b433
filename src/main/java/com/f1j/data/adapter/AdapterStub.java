/*
 * Declares an empty public class that has no fields or methods.
 */
package com.f1j.data.adapter;

public class AdapterStub {
}
