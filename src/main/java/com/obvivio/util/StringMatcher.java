/*
 * Filter comparing objects with pattern: a null pattern accepts only null; otherwise matchesString
 * decides, by exact equality here or by a subclass's override.
 */
package com.obvivio.util;

class StringMatcher
  implements ListFilter
{
  protected String pattern;

  public boolean accepts(Object paramObject)
  {
    return this.pattern == null ? 
      paramObject == null : 
      matchesString((String)paramObject);
  }

  public boolean matchesString(String paramString)
  {
    return this.pattern.equals(paramString);
  }
}
