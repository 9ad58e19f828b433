/*
 * Declares an empty package-private class with no fields, methods or constructors.
 */
package com.f1j.swing.tools;

class A0mClosure2 {
}
