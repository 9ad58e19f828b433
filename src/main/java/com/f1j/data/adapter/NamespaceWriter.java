/*
 * Buffers XML text in memory and can return a copy with a line break between every pair of
 * adjacent tags. When the text lacks a default namespace declaration, the copy also gets one.
 * readFrom fills the buffer from a Reader.
 */
package com.f1j.data.adapter;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;

public class NamespaceWriter extends CharArrayWriter {
   /**
    * Length of the inserted text: a space, "xmlns", "=" and the quoted namespace URI, which is why
    * 2 is added.
    */
   private static final int namespaceLength = "xmlns".length() + "\"http://www.obvivio.com/drml\"".length() + 2;

   // Returns the buffered text with a line break between adjacent tags and,
   // if missing, the namespace declaration added to the first element.
   public synchronized char[] insertNamespace() {
      StringBuffer line = new StringBuffer(80);
      boolean hasNamespace = false;
      char[] separator = System.getProperty("line.separator").toCharArray();
      int extra = 0;
      // Expects at least one buffered char; both loops stop one short so buf[index + 1] can be
      // read, and the last char is copied on its own at the end.
      int last = this.count - 1;

      int index;
      for(index = 0; index < last; ++index) {
         if(!hasNamespace) {
            line.append(this.buf[index]);
         }

         // A ">" directly followed by "<" will get a separator, and each such spot also ends a
         // segment that is checked for the namespace.
         if(this.buf[index] == 62 && this.buf[index + 1] == 60) {
            extra += separator.length;
            if(!hasNamespace) {
               hasNamespace = this.hasNamespace(line);
            }
         } else if(this.buf[index] == separator[0] && !hasNamespace) {
            hasNamespace = this.hasNamespace(line);
         }
      }

      // Sized from the first pass: the buffer, one separator per adjacent tag pair, and the
      // declaration only when none was found.
      char[] chars = new char[this.count + extra + (hasNamespace?0:namespaceLength)];
      index = 0;

      for(int source = 0; source < last; ++source) {
         // Places the declaration before the first ">" not preceded by "?" (or before the "/" of
         // a first "/>"), skipping the XML declaration that ends in "?>".
         if(source > 1 && (this.buf[source] == 62 && this.buf[source - 1] != 63 && this.buf[source - 1] != 47 || this.buf[source] == 47 && this.buf[source + 1] == 62) && !hasNamespace) {
            chars[index++] = 32;
            System.arraycopy("xmlns".toCharArray(), 0, chars, index, "xmlns".length());
            index += "xmlns".length();
            chars[index++] = 61;
            System.arraycopy("\"http://www.obvivio.com/drml\"".toCharArray(), 0, chars, index, "\"http://www.obvivio.com/drml\"".length());
            index += "\"http://www.obvivio.com/drml\"".length();
            // Reusing the flag makes the declaration go in only once.
            hasNamespace = true;
         }

         chars[index++] = this.buf[source];
         if(this.buf[source] == 62 && this.buf[source + 1] == 60) {
            for(int sep = 0; sep < separator.length; ++sep) {
               chars[index++] = separator[sep];
            }
         }
      }

      chars[index++] = this.buf[last];
      return chars;
   }

   private boolean hasNamespace(StringBuffer line) {
      boolean found = line.indexOf("xmlns") != -1 && line.indexOf("\"http://www.obvivio.com/drml\"") != -1;
      line.setLength(0);
      return found;
   }

   public void readFrom(Reader reader) throws IOException {
      char[] chunk = new char[16384];
      int read = reader.read(chunk, 0, 16384);

      while(read != -1) {
         this.write(chunk, 0, read);
         read = reader.read(chunk, 0, 16384);
      }
   }
}
