package com.f1j.calc;

import com.f1j.spreadsheet.DataExtension;
import com.f1j.spreadsheet.VirtualReference;

/**
 * Resolution of data extensions for a caller that wants the extensions themselves.
 */
public final class DataExtensionResolver {
   /**
    * Holds only the Callback type, so it is never instantiated.
    */
   private DataExtensionResolver() {
   }

   /** Takes each data extension that formulas use. */
   public interface Callback extends DataExtensionContext {
      void resolve(DataExtension extension);

      /**
       * Only references that are DataExtensions reach resolve; all other virtual references are
       * ignored.
       */
      default void accept(VirtualReference reference) {
         if (reference instanceof DataExtension) {
            resolve((DataExtension)reference);
         }
      }
   }
}
