/*
 * Accepts a string only when it begins with the configured pattern.
 */
package com.obvivio.util;

class StartsWithMatcher extends StringMatcher
{
  public boolean matchesString(String paramString)
  {
    return paramString.startsWith(this.pattern);
  }
}
