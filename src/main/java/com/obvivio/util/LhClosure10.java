/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.obvivio.util;

class LhClosure10
{
}
