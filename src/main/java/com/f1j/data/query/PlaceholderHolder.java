/*
 * Declares an empty package-private class with no members.
 */
package com.f1j.data.query;

class PlaceholderHolder {

}
