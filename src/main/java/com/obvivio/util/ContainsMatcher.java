/*
 * Accepts a string when the pattern occurs anywhere inside it.
 */
package com.obvivio.util;

class ContainsMatcher extends StringMatcher
{
  public boolean matchesString(String paramString)
  {
    return paramString.indexOf(this.pattern) >= 0;
  }
}
