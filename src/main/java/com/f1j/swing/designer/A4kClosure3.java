/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.f1j.swing.designer;

class A4kClosure3 {
}
