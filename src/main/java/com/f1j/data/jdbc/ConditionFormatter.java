/*
 * Copies an SQL condition into a buffer one character at a time. After each AND or OR outside
 * quoted literals, it inserts the normalized name, adding '=' when a literal, '?', ':' or digit
 * follows. Text from BETWEEN up to its AND is copied unchanged, and an operand starting with :? or
 * :! gets no name. Example, with name n: 'a' OR 'b' becomes 'a' OR n= 'b'.
 */
package com.f1j.data.jdbc;

class ConditionFormatter {
  private static final String[] KEYWORDS = new String[]{
      "BETWEEN ", " AND ", " OR "
  };
  private static final String[] AND_KEYWORDS = new String[]{" AND "};
  private final QueryDefinition outer;
  
  /**
   * Returns true only when the first non-blank character from position is ':' and the next
   * character is '?' or '!'. Any other character, or reaching the end, gives false.
   */
  private boolean isValueAhead(int position, String sql) {
    int length = sql.length();
    while (position < length) {
      char character = sql.charAt(position);
      if (!Character.isWhitespace(character)) {
        if (character == ':') {
          ++position;
          if (position < length) {
            character = sql.charAt(position);
            return character == '?' || character == '!';
          }
          
          return false;
        }
        
        return false;
      }
      
      ++position;
    }
    
    return false;
  }
  
  /**
   * Returns the first keyword, in array order, that matches case-insensitively at position, or
   * null if none matches. The bounds check keeps substring inside the text.
   */
  private String matchKeyword(int position, String sql, String[] keywords) {
    for (int i = 0; i < keywords.length; ++i) {
      int length = keywords[i].length();
      if (position + length <= sql.length()) {
        String keyword = sql.substring(position, position + length);
        if (keyword != null && keywords[i].equalsIgnoreCase(keyword)) {
          return keywords[i];
        }
      }
    }
    
    return null;
  }
  
  void appendFormatted(StringBuffer formatted, String sql, Identifier name) {
    // state 0: outside quotes, 1: inside a quoted literal, 2: inside a BETWEEN ... AND range
    int state = 0;
    char delimiter = 0;
    int length = sql.length();
    
    for (int index = 0; index < length; ++index) {
      char character = sql.charAt(index);
      String keyword;
      
      switch (state) {
        case 0:
          if (character != 39 && character != 34) {
            keyword = this.matchKeyword(index, sql, KEYWORDS);
            if (keyword != null) {
              // BETWEEN is copied as ordinary text, with a space added before it. State 2 then
              // suppresses insertion until the next AND, so that AND keeps its range meaning.
              if (keyword.equalsIgnoreCase("BETWEEN ")) {
                state = 2;
                formatted.append(' ');
              } else {
                // Moves to the keyword's last character, a space, which the final append writes
                // again after the inserted name.
                index += keyword.length() - 1;
                formatted.append(keyword);
                if (!this.isValueAhead(index, sql)) {
                  formatted.append(name.toNormalizedString(this.outer));
                  int position;
                  for (position = index; position < length; ++position) {
                    if (!Character.isWhitespace(sql.charAt(position))) {
                      break;
                    }
                  }
                  
                  // Only the '=' depends on what follows. An operator after the keyword gets the
                  // name alone, e.g. OR > 5 becomes OR n > 5.
                  if (position < length
                      && (sql.charAt(position) == 39 || sql.charAt(position) == 34 || sql.charAt(position) == '?'
                          || sql.charAt(position) == ':' || Character.isDigit(sql.charAt(position)))) {
                    formatted.append('=');
                  }
                }
                
                character = sql.charAt(index);
              }
            }
          } else {
            delimiter = character;
            state = 1;
          }
          break;
        case 1:
          if (character == delimiter) {
            state = 0;
          }
          break;
        case 2:
          // Quotes are not tracked in state 2. State 0 resumes at the space before AND, and the
          // AND is then copied without insertion, because the keyword match needs its leading
          // space.
          keyword = this.matchKeyword(index, sql, AND_KEYWORDS);
          if (null != keyword) {
            state = 0;
          }
      }
      
      formatted.append(character);
    }
  }
  
  ConditionFormatter(QueryDefinition parent) {
    this.outer = parent;
  }
}
