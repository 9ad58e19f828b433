/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.f1j.data.handler;

class JrClosure3 {}
