package com.f1j.calc;

import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.WeightTable;
import com.quavivan.util.WeightedString;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

/**
 * The function names of one locale, ordered by their collation weights, with the function each
 * names; FormulaFunction.lookup searches it. One index is kept per group and locale, and rebuilt
 * when functions are added (add-ins register when their class loads).
 */
public class FunctionIndex extends Base {
   private static final Hashtable indexes = new Hashtable();

   public FormulaFunction[] functions = new FormulaFunction[0];
   public WeightedString[] names = new WeightedString[0];
   /** FormulaFunction.count when the index was built. */
   int functionCount = -1;
   final int localeId;

   FunctionIndex(int localeId) {
      this.localeId = localeId;
   }

   /** The index for the locale, built on first use. */
   public static FunctionIndex forLocale(Group group, int localeId) {
      // One index for each group and locale, keyed by the group's identity hash and the locale id.
      String key = System.identityHashCode(group) + "/" + localeId;
      synchronized (indexes) {
         FunctionIndex index = (FunctionIndex)indexes.get(key);
         if (index == null) {
            index = new FunctionIndex(localeId);
            indexes.put(key, index);
         }
         // An index built before functions were added is rebuilt here, under the lock, before it
         // is returned.
         if (index.functionCount != FormulaFunction.count) {
            index.rebuild(group, true, true);
         }
         return index;
      }
   }

   public static FunctionIndex get(Group group, int localeId) {
      return forLocale(group, localeId);
   }

   /**
    * Collects the built-in functions and, with addins, the add-in functions, under their names in
    * the locale (the resource name where the locale has one), ordered by weight.
    */
   void rebuild(Group group, boolean builtins, boolean addins) {
      WeightTable table = WeightTable.getWeightTable(group);
      // Internal locales use the internal function names, without reading resources.
      Resources resources = Locale.isAnyInternalLocale(this.localeId) ? null : Resources.getResources(group, this.localeId);
      java.util.ArrayList found = new java.util.ArrayList();
      // The count is read under the same lock as the lists, so functionCount matches exactly the
      // functions gathered.
      synchronized (FormulaFunction.heads) {
         if (builtins) {
            for (FormulaFunction f = FormulaFunction.heads.builtins; f != null; f = f.next) {
               found.add(f);
            }
         }
         if (addins) {
            for (FormulaFunction f = FormulaFunction.heads.addins; f != null; f = f.next) {
               found.add(f);
            }
         }
         this.functionCount = FormulaFunction.count;
      }
      final WeightedString[] entryNames = new WeightedString[found.size()];
      Integer[] order = new Integer[found.size()];
      for (int i = 0; i < entryNames.length; i++) {
         FormulaFunction f = (FormulaFunction)found.get(i);
         String text = null;
         if (resources != null && f.nameId >= 0) {
            text = resources.getString(f.nameId);
         }
         // A missing or empty resource string falls back to the function's own name.
         if (text == null || text.length() == 0) {
            text = new String(f.name);
         }
         entryNames[i] = new WeightedString(table, text);
         order[i] = Integer.valueOf(i);
      }
      // Indices are sorted rather than the names, so each function stays paired with its name.
      // Weights compare one by one, and a shorter prefix comes first: [3, 5] before [3, 5, 1].
      Arrays.sort(order, new Comparator() {
         public int compare(Object a, Object b) {
            short[] x = entryNames[((Integer)a).intValue()].weights;
            short[] y = entryNames[((Integer)b).intValue()].weights;
            for (int i = 0; i < x.length && i < y.length; i++) {
               if (x[i] != y[i]) {
                  // The difference of two shorts always fits in an int, so the sign is right.
                  return x[i] - y[i];
               }
            }
            return x.length - y.length;
         }
      });
      FormulaFunction[] sortedFunctions = new FormulaFunction[order.length];
      WeightedString[] sortedNames = new WeightedString[order.length];
      for (int i = 0; i < order.length; i++) {
         sortedFunctions[i] = (FormulaFunction)found.get(order[i].intValue());
         sortedNames[i] = entryNames[order[i].intValue()];
      }
      // New arrays replace the old ones rather than being filled in place.
      this.functions = sortedFunctions;
      this.names = sortedNames;
   }
}
