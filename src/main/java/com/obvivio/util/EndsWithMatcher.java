/*
 * Accepts a string only when it ends with the configured pattern.
 */
package com.obvivio.util;

class EndsWithMatcher extends StringMatcher
{
  public boolean matchesString(String paramString)
  {
    return paramString.endsWith(this.pattern);
  }
}
