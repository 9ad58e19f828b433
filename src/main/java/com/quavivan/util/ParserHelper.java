/*
 * Declares an empty package-private class with no members.
 */
package com.quavivan.util;

class ParserHelper
{
}
