/*
 * Forwards transformer errors, fatal errors and warnings to a MessageLog as one token each. The
 * message gets a prefix with the position found by walking the exception chain.
 */
package com.f1j.data.adapter;

import com.quavivan.util.MessageLog;
import com.quavivan.util.Token;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class TransformErrorListener implements ErrorListener {
   MessageLog reporter;

   public TransformErrorListener(MessageLog reporter) {
      this.reporter = reporter;
   }

   public void error(TransformerException exception) {
      // Codes 6, 7 and 8 tell error, fatal error and warning apart in the log.
      this.reporter.addToken(new Token((short)6, describeLocation(exception) + exception.getMessage()));
   }

   public void fatalError(TransformerException exception) {
      this.reporter.addToken(new Token((short)7, describeLocation(exception) + exception.getMessage()));
   }

   public void warning(TransformerException exception) {
      this.reporter.addToken(new Token((short)8, describeLocation(exception) + exception.getMessage()));
   }

   // Walks the chain of causes and returns the position text of the innermost located one.
   public static String describeLocation(Throwable exception) {
      // Stays empty when nothing in the chain has a position, and a later, inner match overwrites
      // an outer one.
      String location = "";
      Throwable current = exception;

      StringBuffer text;
      do {
         if(current instanceof SAXParseException) {
            // Parse errors read " line:column: " and transformer locators "[line,column]: "; a
            // TransformerException with locator 3,5 whose cause is a parse error at 10,2 yields "
            // 10:2: ".
            text = new StringBuffer();
            text.append(' ');
            text.append(((SAXParseException)current).getLineNumber());
            text.append(':');
            text.append(((SAXParseException)current).getColumnNumber());
            text.append(": ");
            location = text.toString();
         } else if(current instanceof TransformerException) {
            SourceLocator locator = ((TransformerException)current).getLocator();
            if(null != locator) {
               text = new StringBuffer();
               text.append('[');
               text.append(locator.getLineNumber());
               text.append(',');
               text.append(locator.getColumnNumber());
               text.append("]: ");
               location = text.toString();
            }
         }

         // TransformerExceptions are followed through getCause and SAXExceptions, parse errors
         // included, through getException; any other type ends the walk.
         if(current instanceof TransformerException) {
            current = current.getCause();
         } else if(current instanceof SAXException) {
            current = ((SAXException)current).getException();
         } else {
            current = null;
         }
      } while(null != current);

      return location;
   }
}
