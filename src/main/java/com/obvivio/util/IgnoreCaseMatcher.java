/*
 * Accepts a string equal to the pattern when letter case is ignored.
 */
package com.obvivio.util;

class IgnoreCaseMatcher extends StringMatcher
{
  public boolean matchesString(String paramString)
  {
    return this.pattern.equalsIgnoreCase(paramString);
  }
}
