/*
 * Declares an empty package-private class with no members at all.
 */
package com.f1j.data;

class SpareHolder {

}
