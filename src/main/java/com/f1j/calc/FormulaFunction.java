/*
 * Registers spreadsheet formula functions by opcode and by name, each with its argument counts,
 * parameter and argument classes and evaluation flags, and runs them on an operand stack. The
 * static block creates one entry per function, and every constructor except the no-argument one
 * goes through init. init links the entry into a list in heads ordered by first character and,
 * unless it is an opcode-255 add-in, stores it in functionTable at its opcode. A plain
 * FormulaFunction with a non-zero addinIndex is a placeholder: the first evaluate or getFunction
 * call loads the class named in addinClassNames and expects that class to leave a different
 * function in the table slot, while subclasses compute results through invokeAt, invokeRange or
 * invokeStack. lookup and find resolve typed names against a FunctionIndex by parse weights and
 * can fall back to loading a class named by the text. format rebuilds a call's text from its
 * argument buffers.
 */
package com.f1j.calc;

import com.f1j.spreadsheet.FunctionResolver;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.ObjConst;
import com.quavivan.util.SortItem;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightTable;
import com.quavivan.util.WeightTableBase;
import com.quavivan.util.WeightedString;

/**
 * Instances are both registry entries carrying metadata and, when subclassed, the code that
 * computes the function; a subclass overrides one of invokeAt, invokeRange or invokeStack, since
 * each default passes control on to the next.
 */
public class FormulaFunction extends Base {
   /**
    * Slot of this entry in functionTable; add-ins registered with 255 live only in heads.addins,
    * and the "*" entry alone takes slot 255.
    */
   public short         opcode;
   /**
    * Indexed by opcode; init grows it to opcode + 1 when an opcode does not fit, so slots between
    * registered opcodes can be null.
    */
   public static FormulaFunction functionTable[];
   /**
    * Required argument count, and also the count the fixed-arity evaluate and invokeAt paths pass
    * along.
    */
   public byte          minArgs;
   /**
    * Internal name as characters; init reads name[0] to order the lists, so a name must not be
    * empty, and format falls back to it when no localized string applies.
    */
   char[]               name;
   /**
    * Resource id of the localized name used by format; a negative id always falls back to name.
    */
   int                  nameId;
   /**
    * Link to the following entry in whichever heads list init inserted this one into.
    */
   FormulaFunction      next;
   /**
    * True for entries built by the variable-count constructor, false for the fixed-arity one; the
    * copying constructor keeps the source's value.
    */
   boolean              extended;
   /**
    * When set, getEvalFlags reports 1 and ignores every other flag.
    */
   public boolean       isVolatile;
   /**
    * Cleared only by the copying constructor, which marks an implementation that took over a
    * registered opcode.
    */
   boolean              original =true;
   /**
    * Tested after isVolatile in getEvalFlags, and isVolatileArg needs it as well as the argument's
    * ref bit.
    */
   boolean              lazyArgs;    // Args dynamically calculated
   /**
    * Reported as 8192 by getEvalFlags only when neither isVolatile nor lazyArgs is set.
    */
   boolean              returnsRef;
   /**
    * Reported as 2 by getEvalFlags when none of the earlier flags is set.
    */
   boolean              refArgs;
   /**
    * Copied by the copying constructor along with isVolatile.
    */
   boolean              contextual;
   byte                 refMode =0;
   byte                 flags2;
   /**
    * Index into addinClassNames of the class that supplies this function; 0 means none, and
    * loadAddin resets it to 0 whenever loading fails.
    */
   byte                 addinIndex;
   /**
    * Largest argument count, stored as a byte, so values above 127 would wrap; the entries here
    * use at most 30.
    */
   byte                 maxArgs;
   // Two bits per parameter holding its class (32, 64 or 96 after shifting)
   short                paramBits;
   /**
    * Class of the function's result; init sets CLASS_VALUE and the setArgClass methods change it.
    */
   byte                 argClass;
   short                category;
   // Bits 0-7: ref args, bits 8-15: range args, bits 16-23: scalar args
   int                  argFlags;
   /**
    * Flag word returned unchanged by getMacroFlags; only the static block sets it.
    */
   int                  macroFlags;
   /**
    * Flag word returned unchanged by getExtraFlags.
    */
   int                  extraFlags;
   /**
    * Holds both list heads and is also the lock init takes while it changes the lists,
    * functionTable and count.
    */
   static Heads              heads;
   /**
    * Number of registrations through init, copies included; findAddin compares it with
    * index.functionCount to tell whether the index is missing entries.
    */
   static int                count;
   static boolean            loaded =false;
   /**
    * Indexed by addinIndex; slot 0 is null because addinIndex 0 means no add-in.
    */
   static String             addinClassNames[] ={
      null, "com.f1j.calc.DatabaseFunction", "com.f1j.calc.StatFunction",
         "com.f1j.calc.DistributionFuncs", "com.f1j.calc.BuiltinFunction",
   };
   static FunctionResolver   resolver =null;

   // Heads of the name-sorted lists of built-in and add-in functions
   static class Heads {
      FormulaFunction builtins;
      FormulaFunction addins;
   }

   static {
      // Must come before the first constructor call below, because init synchronizes on heads and
      // would throw NullPointerException if it were still null.
      heads =new Heads();
      // 368 slots cover opcodes 0 to 367, and 367 (VARA) is the largest used below, so no entry
      // here forces init to grow the table.
      functionTable =new FormulaFunction[368];
      // The five-number constructor makes a fixed-arity entry, with minArgs and maxArgs both equal
      // to the given count, 0 here.
      new FormulaFunction ("FALSE", 1073741896, 35, 0, (short )-1);
      new FormulaFunction ("NA", 1073741969, 10, 0, (short )-1);
      // Volatile entries get 1 from getEvalFlags whatever else is set; contextual is set
      // alongside, and the copying constructor keeps both.
      FormulaFunction nowFn =new FormulaFunction ("NOW", 1073741976, 74, 0, (short )22);
      nowFn.isVolatile =true;
      nowFn.contextual =true;
      new FormulaFunction ("PI", 1073741987, 19, 0, (short )-1);
      FormulaFunction randFn =new FormulaFunction ("RAND", 1073741998, 63, 0, (short )-1);
      randFn.isVolatile =true;
      randFn.contextual =true;
      FormulaFunction todayFn =new FormulaFunction ("TODAY", 1073742050, 221, 0, (short )14);
      todayFn.isVolatile =true;
      todayFn.contextual =true;
      new FormulaFunction ("TRUE", 1073742055, 34, 0, (short )-1);
      new FormulaFunction ("ABS", 1073741824, 24, 1, (short )-1);
      new FormulaFunction ("ACOS", 1073741825, 99, 1, (short )-1);
      new FormulaFunction ("ACOSH", 1073741826, 233, 1, (short )-1);
      new FormulaFunction ("ASIN", 1073741831, 98, 1, (short )-1);
      new FormulaFunction ("ASINH", 1073741832, 232, 1, (short )-1);
      new FormulaFunction ("ATAN", 1073741833, 18, 1, (short )-1);
      new FormulaFunction ("ATANH", 1073741835, 234, 1, (short )-1);
      new FormulaFunction ("CHAR", 1073741846, 111, 1, (short )-1);
      new FormulaFunction ("CLEAN", 1073741851, 162, 1, (short )-1);
      new FormulaFunction ("CODE", 1073741852, 121, 1, (short )-1);
      new FormulaFunction ("COS", 1073741859, 16, 1, (short )-1);
      new FormulaFunction ("COSH", 1073741860, 230, 1, (short )-1);
      new FormulaFunction ("DATEVALUE", 1073741869, 140, 1, (short )-1);
      new FormulaFunction ("DAY", 1073741871, 67, 1, (short )-1);
      new FormulaFunction ("EVEN", 1073741891, 279, 1, (short )-1);
      new FormulaFunction ("EXP", 1073741893, 21, 1, (short )-1);
      new FormulaFunction ("FACT", 1073741895, 184, 1, (short )-1);
      new FormulaFunction ("HOUR", 1073741917, 71, 1, (short )-1);
      new FormulaFunction ("INT", 1073741924, 25, 1, (short )-1);
      new FormulaFunction ("ISBLANK", 1073741928, 129, 1, (short )-1);
      new FormulaFunction ("ISERR", 1073741929, 126, 1, (short )-1);
      new FormulaFunction ("ISERROR", 1073741930, 3, 1, (short )-1);
      new FormulaFunction ("ISLOGICAL", 1073741931, 198, 1, (short )-1);
      new FormulaFunction ("ISNONTEXT", 1073741933, 190, 1, (short )-1);
      new FormulaFunction ("ISNUMBER", 1073741934, 128, 1, (short )-1);
      new FormulaFunction ("ISTEXT", 1073741936, 127, 1, (short )-1);
      new FormulaFunction ("LEN", 1073741941, 32, 1, (short )-1);
      new FormulaFunction ("LN", 1073741944, 22, 1, (short )-1);
      new FormulaFunction ("LOG10", 1073741946, 23, 1, (short )-1);
      new FormulaFunction ("LOWER", 1073741951, 112, 1, (short )-1);
      new FormulaFunction ("MINUTE", 1073741961, 72, 1, (short )-1);
      new FormulaFunction ("MONTH", 1073741967, 68, 1, (short )-1);
      new FormulaFunction ("NOT", 1073741975, 38, 1, (short )-1);
      new FormulaFunction ("ODD", 1073741979, 298, 1, (short )-1);
      new FormulaFunction ("PROPER", 1073741994, 114, 1, (short )-1);
      new FormulaFunction ("SECOND", 1073742017, 73, 1, (short )-1);
      new FormulaFunction ("SIGN", 1073742018, 26, 1, (short )-1);
      new FormulaFunction ("SIN", 1073742019, 15, 1, (short )-1);
      new FormulaFunction ("SINH", 1073742020, 229, 1, (short )-1);
      new FormulaFunction ("SQRT", 1073742025, 20, 1, (short )-1);
      new FormulaFunction ("TAN", 1073742043, 17, 1, (short )-1);
      new FormulaFunction ("TANH", 1073742044, 231, 1, (short )-1);
      new FormulaFunction ("TIMEVALUE", 1073742048, 141, 1, (short )-1);
      new FormulaFunction ("TRIM", 1073742053, 118, 1, (short )-1);
      FormulaFunction typeFn =new FormulaFunction ("TYPE", 1073742058, 86, 1, (short )-1);
      // TYPE takes its argument as a value parameter, yet flags it as a range and scalar argument
      // too, which sets argFlags bits 8 and 16.
      typeFn.setValueParam (1);
      typeFn.setRangeArg (1);
      typeFn.setScalarArg (1);
      new FormulaFunction ("UPPER", 1073742059, 113, 1, (short )-1);
      new FormulaFunction ("VALUE", 1073742061, 33, 1, (short )-1);
      // The six-number constructor makes a variable-arity entry, here 1 to 2 arguments, with
      // extended true.
      new FormulaFunction ("WEEKDAY", 1073742068, 70, 1, 2, (short )-1);
      new FormulaFunction ("YEAR", 1073742070, 69, 1, (short )-1);
      new FormulaFunction ("ATAN2", 1073741834, 97, 2, (short )-1);
      new FormulaFunction ("CEILING", 1073741844, 288, 2, (short )-1);
      FormulaFunction countifFn =new FormulaFunction ("COUNTIF", 1073741864, 346, 2, (short )-1);
      // Parameter 1's pair becomes CLASS_REF >> 5, while the range flag goes in the separate
      // argFlags word.
      countifFn.setRefParam (1);
      countifFn.setRangeArg (1);
      new FormulaFunction ("EXACT", 1073741892, 117, 2, (short )-1);
      new FormulaFunction ("FLOOR", 1073741904, 285, 2, (short )-1);
      new FormulaFunction ("MOD", 1073741965, 39, 2, (short )-1);
      new FormulaFunction ("REPT", 1073742004, 30, 2, (short )-1);
      new FormulaFunction ("ROUND", 1073742008, 27, 2, (short )-1);
      new FormulaFunction ("ROUNDDOWN", 1073742009, 213, 2, (short )-1);
      new FormulaFunction ("ROUNDUP", 1073742010, 212, 2, (short )-1);
      new FormulaFunction ("TEXT", 1073742046, 48, 2, (short )-1);
      new FormulaFunction ("DATE", 1073741867, 65, 3, (short )14);
      new FormulaFunction ("MID", 1073741957, 31, 3, (short )-1);
      FormulaFunction mirrFn =new FormulaFunction ("MIRR", 1073741963, 61, 3, (short )9);
      mirrFn.setRefParam (1);
      mirrFn.setRangeArg (1);
      new FormulaFunction ("SLN", 1073742022, 142, 3, (short )7);
      new FormulaFunction ("TIME", 1073742047, 66, 3, (short )18);
      new FormulaFunction ("REPLACE", 1073742002, 119, 4, (short )-1);
      new FormulaFunction ("SYD", 1073742041, 143, 4, (short )7);
      // refArgs makes getEvalFlags report 2 for COLUMNS, since no earlier flag is set.
      FormulaFunction columnsFn =new FormulaFunction ("COLUMNS", 1073741854, 77, 1, (short )-1);
      columnsFn.refArgs =true;
      columnsFn.refMode =3;
      columnsFn.setRefParam (1);
      columnsFn.setRangeArg (1);
      new FormulaFunction ("ERROR.TYPE", 1073741890, 261, 1, (short )-1);
      new FormulaFunction ("ISNA", 1073741932, 2, 1, (short )-1);
      FormulaFunction isrefFn =new FormulaFunction ("ISREF", 1073741935, 105, 1, (short )-1);
      isrefFn.setRefParam (1);
      isrefFn.setRangeArg (1);
      // setRefParam returns this, so the call can be chained on the new object without a local.
      new FormulaFunction ("N", 1073741968, 131, 1, (short )-1).setRefParam (1);
      FormulaFunction rowsFn =new FormulaFunction ("ROWS", 1073742012, 76, 1, (short )-1);
      rowsFn.refArgs =true;
      rowsFn.setRefParam (1);
      rowsFn.setRangeArg (1);
      new FormulaFunction ("T", 1073742042, 130, 1, (short )-1).setRefParam (1);
      // Setting all eight ref pairs and all eight range bits covers all 30 arguments, because the
      // queries read any argument above 8 as argument 8.
      FormulaFunction sumFn =new FormulaFunction ("SUM", 1073742034, 4, 1, 30, (short )-1);
      sumFn.setAllRefParams();
      sumFn.setAllRangeArgs();
      FormulaFunction callFn =new FormulaFunction ("CALL", 1073741843, 150, 1, 30, (short )-1);
      callFn.setAllRefParams();
      // Order matters: setAllRefParams overwrites the whole paramBits field, so argument 1's value
      // class must be set after it, and clearRangeArg must likewise follow setAllRangeArgs.
      callFn.setValueParam (1);
      callFn.setAllRangeArgs();
      callFn.clearRangeArg (1);
      callFn.macroFlags =4096;
      new FormulaFunction ("DB", 1073741873, 247, 4, 5, (short )7);
      new FormulaFunction ("DDB", 1073741877, 144, 4, 5, (short )7);
      new FormulaFunction ("DOLLAR", 1073741883, 13, 1, 2, (short )-1);
      new FormulaFunction ("USDOLLAR", 1073742060, 204, 1, 2, (short )-1);
      new FormulaFunction ("DAYS360", 1073741872, 220, 2, 3, (short )-1);
      new FormulaFunction ("FIND", 1073741898, 124, 2, 3, (short )-1);
      new FormulaFunction ("FIXED", 1073741903, 14, 1, 3, (short )-1);
      new FormulaFunction ("FV", 1073741908, 57, 3, 5, (short )7);
      new FormulaFunction ("IPMT", 1073741926, 167, 4, 6, (short )7);
      new FormulaFunction ("LEFT", 1073741939, 115, 1, 2, (short )-1);
      new FormulaFunction ("LOG", 1073741945, 109, 1, 2, (short )-1);
      new FormulaFunction ("NPER", 1073741977, 58, 3, 5, (short )-1);
      new FormulaFunction ("PMT", 1073741988, 59, 3, 5, (short )7);
      new FormulaFunction ("PPMT", 1073741991, 168, 4, 6, (short )7);
      new FormulaFunction ("PV", 1073741995, 56, 3, 5, (short )7);
      new FormulaFunction ("RATE", 1073742000, 60, 3, 6, (short )9);
      new FormulaFunction ("RIGHT", 1073742005, 116, 1, 2, (short )-1);
      new FormulaFunction ("SEARCH", 1073742015, 82, 2, 3, (short )-1);
      new FormulaFunction ("SUBSTITUTE", 1073742032, 120, 3, 4, (short )-1);
      FormulaFunction sumifFn =new FormulaFunction ("SUMIF", 1073742035, 345, 2, 3, (short )-1);
      sumifFn.setRefParam (1);
      sumifFn.setRangeArg (1);
      sumifFn.setRefParam (3);
      sumifFn.setRangeArg (3);
      new FormulaFunction ("TRUNC", 1073742056, 197, 1, 2, (short )-1);
      new FormulaFunction ("VDB", 1073742066, 222, 5, 7, (short )7);
      FormulaFunction hlookupFn =new FormulaFunction ("HLOOKUP", 1073741916, 101, 3, 4, (short )-1);
      hlookupFn.returnsRef =true;
      hlookupFn.setRefParam (2);
      hlookupFn.setRangeArg (2);
      hlookupFn.setRefParam (3);
      hlookupFn.setRangeArg (3);
      FormulaFunction vlookupFn =new FormulaFunction ("VLOOKUP", 1073742067, 102, 3, 4, (short )-1);
      vlookupFn.returnsRef =true;
      vlookupFn.setRefParam (2);
      vlookupFn.setRangeArg (2);
      vlookupFn.setRefParam (3);
      vlookupFn.setRangeArg (3);
      new FormulaFunction ("ADDRESS", 1073741827, 219, 2, 5, (short )-1);
      new FormulaFunction ("CONCATENATE", 1073741856, 336, 1, 30, (short )-1);
      FormulaFunction chooseFn =new FormulaFunction ("CHOOSE", 1073741850, 100, 2, 30, (short )-1);
      // lazyArgs makes getEvalFlags report 16384 for CHOOSE, since it is not volatile.
      chooseFn.lazyArgs =true;
      chooseFn.setAllRefParams();
      chooseFn.setValueParam (1);
      chooseFn.setAllRangeArgs();
      chooseFn.setScalarArg (1);
      // Changes the result class from the CLASS_VALUE default to CLASS_REF.
      chooseFn.setArgClassRef();
      FormulaFunction columnFn =new FormulaFunction ("COLUMN", 1073741853, 9, 0, 1, (short )-1);
      columnFn.refArgs =true;
      columnFn.refMode =3;
      columnFn.setRefParam (1);
      columnFn.setArgClassMixed();
      FormulaFunction ifFn =new FormulaFunction ("IF", 1073741920, 1, 2, 3, (short )-1);
      ifFn.lazyArgs =true;
      ifFn.setAllRefParams();
      ifFn.setValueParam (1);
      ifFn.setAllRangeArgs();
      ifFn.setScalarArg (1);
      ifFn.setArgClassRef();
      FormulaFunction indexFn =new FormulaFunction ("INDEX", 1073741921, 29, 2, 4, (short )-1);
      indexFn.returnsRef =true;
      indexFn.setRefParam (1);
      indexFn.setRangeArg (1);
      indexFn.setArgClassMixed();
      FormulaFunction indirectFn =new FormulaFunction ("INDIRECT", 1073741922, 148, 1, 2, (short )-1);
      // INDIRECT is both volatile and lazy, but getEvalFlags reports only 1, because volatility is
      // tested first.
      indirectFn.isVolatile =true;
      indirectFn.lazyArgs =true;
      indirectFn.refMode =2;
      indirectFn.setArgClassRef();
      FormulaFunction lookupFn =new FormulaFunction ("LOOKUP", 1073741950, 28, 2, 3, (short )-1);
      lookupFn.returnsRef =true;
      lookupFn.setRefParam (2);
      lookupFn.setRangeArg (2);
      lookupFn.setRefParam (3);
      lookupFn.setRangeArg (3);
      FormulaFunction matchFn =new FormulaFunction ("MATCH", 1073741952, 64, 2, 3, (short )-1);
      matchFn.setRefParam (2);
      matchFn.setRangeArg (2);
      matchFn.setRefParam (3);
      FormulaFunction offsetFn =new FormulaFunction ("OFFSET", 1073741980, 78, 3, 5, (short )-1);
      offsetFn.lazyArgs =true;
      offsetFn.refMode =2;
      offsetFn.setRefParam (1);
      // Together with lazyArgs this makes isVolatileArg(1) true, the only such case among the
      // entries created here.
      offsetFn.setRefArg (1);
      offsetFn.contextual =true;
      offsetFn.setArgClassRef();
      FormulaFunction rowFn =new FormulaFunction ("ROW", 1073742011, 8, 0, 1, (short )-1);
      rowFn.refArgs =true;
      rowFn.refMode =1;
      rowFn.setRefParam (1);
      rowFn.setArgClassMixed();
      FormulaFunction andFn =new FormulaFunction ("AND", 1073741828, 36, 1, 30, (short )-1);
      andFn.setAllRefParams();
      andFn.setAllRangeArgs();
      FormulaFunction orFn =new FormulaFunction ("OR", 1073741981, 37, 1, 30, (short )-1);
      orFn.setAllRefParams();
      orFn.setAllRangeArgs();
      FormulaFunction countFn =new FormulaFunction ("COUNT", 1073741861, 0, 1, 30, (short )-1);
      countFn.setAllRefParams();
      countFn.setAllRangeArgs();
      FormulaFunction countaFn =new FormulaFunction ("COUNTA", 1073741862, 169, 1, 30, (short )-1);
      countaFn.setAllRefParams();
      countaFn.setAllRangeArgs();
      FormulaFunction averageFn =new FormulaFunction ("AVERAGE", 1073741837, 5, 1, 30, (short )-1);
      averageFn.setAllRefParams();
      averageFn.setAllRangeArgs();
      FormulaFunction irrFn =new FormulaFunction ("IRR", 1073741927, 62, 1, 2, (short )9);
      irrFn.setRefParam (1);
      irrFn.setRangeArg (1);
      FormulaFunction maxFn =new FormulaFunction ("MAX", 1073741953, 7, 1, 30, (short )-1);
      maxFn.setAllRefParams();
      maxFn.setAllRangeArgs();
      FormulaFunction minFn =new FormulaFunction ("MIN", 1073741959, 6, 1, 30, (short )-1);
      minFn.setAllRefParams();
      minFn.setAllRangeArgs();
      FormulaFunction npvFn =new FormulaFunction ("NPV", 1073741978, 11, 1, 30, (short )7);
      npvFn.setAllRefParams();
      npvFn.setAllRangeArgs();
      npvFn.setValueParam (1);
      npvFn.clearRangeArg (1);
      FormulaFunction productFn =new FormulaFunction ("PRODUCT", 1073741993, 183, 1, 30, (short )-1);
      productFn.setAllRefParams();
      productFn.setAllRangeArgs();
      FormulaFunction stdevFn =new FormulaFunction ("STDEV", 1073742027, 12, 1, 30, (short )-1);
      stdevFn.setAllRefParams();
      stdevFn.setAllRangeArgs();
      FormulaFunction stdevpFn =new FormulaFunction ("STDEVP", 1073742029, 193, 1, 30, (short )-1);
      stdevpFn.setAllRefParams();
      stdevpFn.setAllRangeArgs();
      FormulaFunction varFn =new FormulaFunction ("VAR", 1073742062, 46, 1, 30, (short )-1);
      varFn.setAllRefParams();
      varFn.setAllRangeArgs();
      FormulaFunction varpFn =new FormulaFunction ("VARP", 1073742064, 194, 1, 30, (short )-1);
      varpFn.setAllRefParams();
      varpFn.setAllRangeArgs();
      FormulaFunction sumsqFn =new FormulaFunction ("SUMSQ", 1073742037, 321, 1, 30, (short )-1);
      sumsqFn.setAllRefParams();
      sumsqFn.setAllRangeArgs();
      FormulaFunction daverageFn;
      (daverageFn =new FormulaFunction ("DAVERAGE", 1073741870, 42, 3, (short )-1)).addinIndex =1;
      daverageFn.setAllRefParams();
      // setRefArg sets argFlags bits 0 and 2, the ref flags of arguments 1 and 3, separately from
      // the parameter pairs set just before.
      daverageFn.setRefArg (1);
      daverageFn.contextual =true;
      daverageFn.setRefArg (3);
      daverageFn.macroFlags =4128;
      FormulaFunction dcountFn;
      (dcountFn =new FormulaFunction ("DCOUNT", 1073741875, 40, 3, (short )-1)).addinIndex =1;
      dcountFn.setAllRefParams();
      dcountFn.setRefArg (1);
      dcountFn.contextual =true;
      dcountFn.setRefArg (3);
      dcountFn.macroFlags =4128;
      FormulaFunction dcountaFn;
      (dcountaFn =new FormulaFunction ("DCOUNTA", 1073741876, 199, 3, (short )-1)).addinIndex =1;
      dcountaFn.setAllRefParams();
      dcountaFn.setRefArg (1);
      dcountaFn.contextual =true;
      dcountaFn.setRefArg (3);
      dcountaFn.macroFlags =4128;
      FormulaFunction dgetFn;
      (dgetFn =new FormulaFunction ("DGET", 1073741880, 235, 3, (short )-1)).addinIndex =1;
      dgetFn.setAllRefParams();
      dgetFn.setRefArg (1);
      dgetFn.contextual =true;
      dgetFn.setRefArg (3);
      dgetFn.macroFlags =4128;
      FormulaFunction dmaxFn;
      (dmaxFn =new FormulaFunction ("DMAX", 1073741881, 44, 3, (short )-1)).addinIndex =1;
      dmaxFn.setAllRefParams();
      dmaxFn.setRefArg (1);
      dmaxFn.contextual =true;
      dmaxFn.setRefArg (3);
      dmaxFn.macroFlags =4128;
      FormulaFunction dminFn;
      (dminFn =new FormulaFunction ("DMIN", 1073741882, 43, 3, (short )-1)).addinIndex =1;
      dminFn.setAllRefParams();
      dminFn.setRefArg (1);
      dminFn.contextual =true;
      dminFn.setRefArg (3);
      dminFn.macroFlags =4128;
      FormulaFunction dproductFn;
      (dproductFn =new FormulaFunction ("DPRODUCT", 1073741884, 189, 3, (short )-1)).addinIndex =1;
      dproductFn.setAllRefParams();
      dproductFn.setRefArg (1);
      dproductFn.contextual =true;
      dproductFn.setRefArg (3);
      dproductFn.macroFlags =4128;
      FormulaFunction dstdevFn;
      (dstdevFn =new FormulaFunction ("DSTDEV", 1073741885, 45, 3, (short )-1)).addinIndex =1;
      dstdevFn.setAllRefParams();
      dstdevFn.setRefArg (1);
      dstdevFn.contextual =true;
      dstdevFn.setRefArg (3);
      dstdevFn.macroFlags =4128;
      FormulaFunction dstdevpFn;
      (dstdevpFn =new FormulaFunction ("DSTDEVP", 1073741886, 195, 3, (short )-1)).addinIndex =1;
      dstdevpFn.setAllRefParams();
      dstdevpFn.setRefArg (1);
      dstdevpFn.contextual =true;
      dstdevpFn.setRefArg (3);
      dstdevpFn.macroFlags =4128;
      FormulaFunction dsumFn;
      (dsumFn =new FormulaFunction ("DSUM", 1073741887, 41, 3, (short )-1)).addinIndex =1;
      dsumFn.setAllRefParams();
      dsumFn.setRefArg (1);
      dsumFn.contextual =true;
      dsumFn.setRefArg (3);
      dsumFn.macroFlags =4128;
      FormulaFunction dvarFn;
      (dvarFn =new FormulaFunction ("DVAR", 1073741888, 47, 3, (short )-1)).addinIndex =1;
      dvarFn.setAllRefParams();
      dvarFn.setRefArg (1);
      dvarFn.contextual =true;
      dvarFn.setRefArg (3);
      dvarFn.macroFlags =4128;
      FormulaFunction dvarpFn;
      (dvarpFn =new FormulaFunction ("DVARP", 1073741889, 196, 3, (short )-1)).addinIndex =1;
      dvarpFn.setAllRefParams();
      dvarpFn.setRefArg (1);
      dvarpFn.contextual =true;
      dvarpFn.setRefArg (3);
      dvarpFn.macroFlags =4128;
      FormulaFunction linestFn;
      (linestFn =new FormulaFunction ("LINEST", 1073741943, 49, 1, 4, (short )-1)).addinIndex =2;
      linestFn.setAllRefParams();
      linestFn.setRangeArg (1);
      linestFn.setRangeArg (2);
      linestFn.setArgClassArray();
      linestFn.macroFlags =4128;
      FormulaFunction trendFn;
      (trendFn =new FormulaFunction ("TREND", 1073742052, 50, 1, 4, (short )-1)).addinIndex =2;
      trendFn.setAllRefParams();
      trendFn.setRangeArg (1);
      trendFn.setRangeArg (2);
      trendFn.setRangeArg (3);
      trendFn.setArgClassArray();
      trendFn.macroFlags =4128;
      FormulaFunction logestFn;
      (logestFn =new FormulaFunction ("LOGEST", 1073741947, 51, 1, 4, (short )-1)).addinIndex =2;
      logestFn.setAllRefParams();
      logestFn.setRangeArg (1);
      logestFn.setRangeArg (2);
      logestFn.setArgClassArray();
      logestFn.macroFlags =4128;
      FormulaFunction growthFn;
      (growthFn =new FormulaFunction ("GROWTH", 1073741914, 52, 1, 4, (short )-1)).addinIndex =2;
      growthFn.setAllRefParams();
      growthFn.setRangeArg (1);
      growthFn.setRangeArg (2);
      growthFn.setRangeArg (3);
      growthFn.setArgClassArray();
      growthFn.macroFlags =4128;
      FormulaFunction interceptFn;
      (interceptFn =new FormulaFunction ("INTERCEPT", 1073741925, 311, 2, (short )-1)).addinIndex =2;
      // Every parameter pair becomes 11, which getParamClass reports as 96.
      interceptFn.setAllArrayParams();
      interceptFn.setAllRangeArgs();
      interceptFn.macroFlags =4128;
      FormulaFunction slopeFn;
      (slopeFn =new FormulaFunction ("SLOPE", 1073742023, 315, 2, (short )-1)).addinIndex =2;
      slopeFn.setAllArrayParams();
      slopeFn.setAllRangeArgs();
      slopeFn.macroFlags =4128;
      FormulaFunction forecastFn;
      (forecastFn =new FormulaFunction ("FORECAST", 1073741905, 309, 3, (short )-1)).addinIndex =2;
      // Only parameters 2 and 3 change; parameter 1 keeps the value class that init gave it.
      forecastFn.setArrayParam (2);
      forecastFn.setArrayParam (3);
      forecastFn.setRangeArg (2);
      forecastFn.setRangeArg (3);
      forecastFn.macroFlags =4128;
      FormulaFunction steyxFn;
      (steyxFn =new FormulaFunction ("STEYX", 1073742031, 314, 2, (short )-1)).addinIndex =2;
      steyxFn.setAllArrayParams();
      steyxFn.setAllRangeArgs();
      steyxFn.macroFlags =4128;
      FormulaFunction correlFn;
      (correlFn =new FormulaFunction ("CORREL", 1073741858, 307, 2, (short )-1)).addinIndex =2;
      correlFn.setAllArrayParams();
      correlFn.setAllRangeArgs();
      correlFn.macroFlags =4128;
      FormulaFunction covarFn;
      (covarFn =new FormulaFunction ("COVAR", 1073741865, 308, 2, (short )-1)).addinIndex =2;
      covarFn.setAllArrayParams();
      covarFn.setAllRangeArgs();
      covarFn.macroFlags =4128;
      FormulaFunction pearsonFn;
      (pearsonFn =new FormulaFunction ("PEARSON", 1073741982, 312, 2, (short )-1)).addinIndex =2;
      pearsonFn.setAllArrayParams();
      pearsonFn.setAllRangeArgs();
      pearsonFn.macroFlags =4128;
      FormulaFunction rsqFn;
      (rsqFn =new FormulaFunction ("RSQ", 1073742013, 313, 2, (short )-1)).addinIndex =2;
      rsqFn.setAllArrayParams();
      rsqFn.setAllRangeArgs();
      rsqFn.macroFlags =4128;
      FormulaFunction rankFn;
      (rankFn =new FormulaFunction ("RANK", 1073741999, 216, 2, 3, (short )-1)).addinIndex =2;
      rankFn.setRefParam (2);
      rankFn.setRangeArg (2);
      rankFn.macroFlags =4128;
      FormulaFunction largeFn;
      (largeFn =new FormulaFunction ("LARGE", 1073741938, 325, 2, (short )-1)).addinIndex =2;
      largeFn.setRefParam (1);
      largeFn.setRangeArg (1);
      largeFn.macroFlags =4128;
      FormulaFunction smallFn;
      (smallFn =new FormulaFunction ("SMALL", 1073742024, 326, 2, (short )-1)).addinIndex =2;
      smallFn.setRefParam (1);
      smallFn.setRangeArg (1);
      smallFn.macroFlags =4128;
      FormulaFunction trimmeanFn;
      (trimmeanFn =new FormulaFunction ("TRIMMEAN", 1073742054, 331, 2, (short )-1)).addinIndex =2;
      trimmeanFn.setRefParam (1);
      trimmeanFn.setRangeArg (1);
      trimmeanFn.macroFlags =4128;
      FormulaFunction percentileFn;
      (percentileFn =new FormulaFunction ("PERCENTILE", 1073741983, 328, 2, (short )-1)).addinIndex =2;
      percentileFn.setRefParam (1);
      percentileFn.setRangeArg (1);
      percentileFn.macroFlags =4128;
      FormulaFunction percentrankFn;
      (percentrankFn =new FormulaFunction ("PERCENTRANK", 1073741984, 329, 2, 3, (short )-1)).addinIndex =2;
      percentrankFn.setRefParam (1);
      percentrankFn.setRangeArg (1);
      percentrankFn.macroFlags =4128;
      FormulaFunction quartileFn;
      (quartileFn =new FormulaFunction ("QUARTILE", 1073741996, 327, 2, (short )-1)).addinIndex =2;
      quartileFn.setRefParam (1);
      quartileFn.setRangeArg (1);
      quartileFn.macroFlags =4128;
      FormulaFunction probFn;
      (probFn =new FormulaFunction ("PROB", 1073741992, 317, 3, 4, (short )-1)).addinIndex =2;
      probFn.setArrayParam (1);
      probFn.setArrayParam (2);
      probFn.setRangeArg (1);
      probFn.setRangeArg (2);
      probFn.macroFlags =4128;
      FormulaFunction frequencyFn;
      (frequencyFn =new FormulaFunction ("FREQUENCY", 1073741906, 252, 2, (short )-1)).addinIndex =2;
      frequencyFn.setAllRefParams();
      frequencyFn.setAllRangeArgs();
      frequencyFn.setArgClassArray();
      frequencyFn.macroFlags =4128;
      FormulaFunction modeFn;
      (modeFn =new FormulaFunction ("MODE", 1073741966, 330, 1, 30, (short )-1)).addinIndex =2;
      modeFn.setAllArrayParams();
      modeFn.setAllRangeArgs();
      modeFn.macroFlags =4128;
      FormulaFunction geomeanFn;
      (geomeanFn =new FormulaFunction ("GEOMEAN", 1073741912, 319, 1, 30, (short )-1)).addinIndex =2;
      geomeanFn.setAllRefParams();
      geomeanFn.setAllRangeArgs();
      geomeanFn.macroFlags =4128;
      FormulaFunction harmeanFn;
      (harmeanFn =new FormulaFunction ("HARMEAN", 1073741915, 320, 1, 30, (short )-1)).addinIndex =2;
      harmeanFn.setAllRefParams();
      harmeanFn.setAllRangeArgs();
      harmeanFn.macroFlags =4128;
      FormulaFunction kurtFn;
      (kurtFn =new FormulaFunction ("KURT", 1073741937, 322, 1, 30, (short )-1)).addinIndex =2;
      kurtFn.setAllRefParams();
      kurtFn.setAllRangeArgs();
      kurtFn.macroFlags =4128;
      FormulaFunction skewFn;
      (skewFn =new FormulaFunction ("SKEW", 1073742021, 323, 1, 30, (short )-1)).addinIndex =2;
      skewFn.setAllRefParams();
      skewFn.setAllRangeArgs();
      skewFn.macroFlags =4128;
      FormulaFunction medianFn;
      (medianFn =new FormulaFunction ("MEDIAN", 1073741956, 227, 1, 30, (short )-1)).addinIndex =2;
      medianFn.setAllRefParams();
      medianFn.setAllRangeArgs();
      medianFn.macroFlags =4128;
      FormulaFunction maxaFn;
      (maxaFn =new FormulaFunction ("MAXA", 1073741954, 362, 1, 30, (short )-1)).addinIndex =2;
      maxaFn.setAllRefParams();
      maxaFn.setAllRangeArgs();
      maxaFn.macroFlags =4144;
      // Only some entries set extraFlags; the rest keep 0.
      maxaFn.extraFlags =16;
      FormulaFunction minaFn;
      (minaFn =new FormulaFunction ("MINA", 1073741960, 363, 1, 30, (short )-1)).addinIndex =2;
      minaFn.setAllRefParams();
      minaFn.setAllRangeArgs();
      minaFn.macroFlags =4144;
      minaFn.extraFlags =16;
      FormulaFunction avedevFn;
      (avedevFn =new FormulaFunction ("AVEDEV", 1073741836, 269, 1, 30, (short )-1)).addinIndex =2;
      avedevFn.setAllRefParams();
      avedevFn.setAllRangeArgs();
      avedevFn.macroFlags =4128;
      FormulaFunction devsqFn;
      (devsqFn =new FormulaFunction ("DEVSQ", 1073741879, 318, 1, 30, (short )-1)).addinIndex =2;
      devsqFn.setAllRefParams();
      devsqFn.setAllRangeArgs();
      devsqFn.macroFlags =4128;
      FormulaFunction averageaFn;
      (averageaFn =new FormulaFunction ("AVERAGEA", 1073741838, 361, 1, 30, (short )-1)).addinIndex =2;
      averageaFn.setAllRefParams();
      averageaFn.setAllRangeArgs();
      averageaFn.macroFlags =4144;
      averageaFn.extraFlags =16;
      FormulaFunction stdevpaFn;
      (stdevpaFn =new FormulaFunction ("STDEVPA", 1073742030, 364, 1, 30, (short )-1)).addinIndex =2;
      stdevpaFn.setAllRefParams();
      stdevpaFn.setAllRangeArgs();
      stdevpaFn.macroFlags =4144;
      stdevpaFn.extraFlags =16;
      FormulaFunction stdevaFn;
      (stdevaFn =new FormulaFunction ("STDEVA", 1073742028, 366, 1, 30, (short )-1)).addinIndex =2;
      stdevaFn.setAllRefParams();
      stdevaFn.setAllRangeArgs();
      stdevaFn.macroFlags =4144;
      stdevaFn.extraFlags =16;
      FormulaFunction varpaFn;
      (varpaFn =new FormulaFunction ("VARPA", 1073742065, 365, 1, 30, (short )-1)).addinIndex =2;
      varpaFn.setAllRefParams();
      varpaFn.setAllRangeArgs();
      varpaFn.macroFlags =4144;
      varpaFn.extraFlags =16;
      FormulaFunction varaFn;
      (varaFn =new FormulaFunction ("VARA", 1073742063, 367, 1, 30, (short )-1)).addinIndex =2;
      varaFn.setAllRefParams();
      varaFn.setAllRangeArgs();
      varaFn.macroFlags =4144;
      varaFn.extraFlags =16;
      FormulaFunction transposeFn;
      (transposeFn =new FormulaFunction ("TRANSPOSE", 1073742051, 83, 1, (short )-1)).addinIndex =2;
      transposeFn.setValueParam (1);
      transposeFn.setRangeArg (1);
      transposeFn.setScalarArg (1);
      transposeFn.setArgClassMixed();
      transposeFn.macroFlags =4128;
      FormulaFunction mdetermFn;
      (mdetermFn =new FormulaFunction ("MDETERM", 1073741955, 163, 1, (short )-1)).addinIndex =2;
      mdetermFn.setArrayParam (1);
      mdetermFn.setRangeArg (1);
      mdetermFn.macroFlags =4128;
      FormulaFunction minverseFn;
      (minverseFn =new FormulaFunction ("MINVERSE", 1073741962, 164, 1, (short )-1)).addinIndex =2;
      minverseFn.setArrayParam (1);
      minverseFn.setRangeArg (1);
      minverseFn.setArgClassArray();
      minverseFn.macroFlags =4128;
      FormulaFunction mmultFn;
      (mmultFn =new FormulaFunction ("MMULT", 1073741964, 165, 2, (short )-1)).addinIndex =2;
      mmultFn.setAllArrayParams();
      mmultFn.setAllRangeArgs();
      mmultFn.setArgClassArray();
      mmultFn.macroFlags =4128;
      FormulaFunction sumxmy2Fn;
      (sumxmy2Fn =new FormulaFunction ("SUMXMY2", 1073742040, 303, 2, (short )-1)).addinIndex =2;
      sumxmy2Fn.setAllArrayParams();
      sumxmy2Fn.setAllRangeArgs();
      sumxmy2Fn.macroFlags =4128;
      FormulaFunction sumx2my2Fn;
      (sumx2my2Fn =new FormulaFunction ("SUMX2MY2", 1073742038, 304, 2, (short )-1)).addinIndex =2;
      sumx2my2Fn.setAllArrayParams();
      sumx2my2Fn.setAllRangeArgs();
      sumx2my2Fn.macroFlags =4128;
      FormulaFunction sumx2py2Fn;
      (sumx2py2Fn =new FormulaFunction ("SUMX2PY2", 1073742039, 305, 2, (short )-1)).addinIndex =2;
      sumx2py2Fn.setAllArrayParams();
      sumx2py2Fn.setAllRangeArgs();
      sumx2py2Fn.macroFlags =4128;
      FormulaFunction betadistFn;
      (betadistFn =new FormulaFunction ("BETADIST", 1073741840, 270, 3, 5, (short )-1)).addinIndex =3;
      betadistFn.macroFlags =4128;
      FormulaFunction betainvFn;
      (betainvFn =new FormulaFunction ("BETAINV", 1073741841, 272, 3, 5, (short )-1)).addinIndex =3;
      betainvFn.macroFlags =4128;
      FormulaFunction binomdistFn;
      (binomdistFn =new FormulaFunction ("BINOMDIST", 1073741842, 273, 4, (short )-1)).addinIndex =3;
      binomdistFn.macroFlags =4128;
      FormulaFunction critbinomFn;
      (critbinomFn =new FormulaFunction ("CRITBINOM", 1073741866, 278, 3, (short )-1)).addinIndex =3;
      critbinomFn.macroFlags =4128;
      FormulaFunction chidistFn;
      (chidistFn =new FormulaFunction ("CHIDIST", 1073741847, 274, 2, (short )-1)).addinIndex =3;
      chidistFn.macroFlags =4128;
      FormulaFunction chiinvFn;
      (chiinvFn =new FormulaFunction ("CHIINV", 1073741848, 275, 2, (short )-1)).addinIndex =3;
      chiinvFn.macroFlags =4128;
      FormulaFunction expondistFn;
      (expondistFn =new FormulaFunction ("EXPONDIST", 1073741894, 280, 3, (short )-1)).addinIndex =3;
      expondistFn.macroFlags =4128;
      FormulaFunction fdistFn;
      (fdistFn =new FormulaFunction ("FDIST", 1073741897, 281, 3, (short )-1)).addinIndex =3;
      fdistFn.macroFlags =4128;
      FormulaFunction finvFn;
      (finvFn =new FormulaFunction ("FINV", 1073741900, 282, 3, (short )-1)).addinIndex =3;
      finvFn.macroFlags =4128;
      FormulaFunction gammadistFn;
      (gammadistFn =new FormulaFunction ("GAMMADIST", 1073741909, 286, 4, (short )-1)).addinIndex =3;
      gammadistFn.macroFlags =4128;
      FormulaFunction gammainvFn;
      (gammainvFn =new FormulaFunction ("GAMMAINV", 1073741910, 287, 3, (short )-1)).addinIndex =3;
      gammainvFn.macroFlags =4128;
      FormulaFunction hypgeomdistFn;
      (hypgeomdistFn =new FormulaFunction ("HYPGEOMDIST", 1073741919, 289, 4, (short )-1)).addinIndex =3;
      hypgeomdistFn.macroFlags =4128;
      FormulaFunction lognormdistFn;
      (lognormdistFn =new FormulaFunction ("LOGNORMDIST", 1073741949, 290, 3, (short )-1)).addinIndex =3;
      lognormdistFn.macroFlags =4128;
      FormulaFunction loginvFn;
      (loginvFn =new FormulaFunction ("LOGINV", 1073741948, 291, 3, (short )-1)).addinIndex =3;
      loginvFn.macroFlags =4128;
      FormulaFunction negbinomdistFn;
      (negbinomdistFn =new FormulaFunction ("NEGBINOMDIST", 1073741970, 292, 3, (short )-1)).addinIndex =3;
      negbinomdistFn.macroFlags =4128;
      FormulaFunction normdistFn;
      (normdistFn =new FormulaFunction ("NORMDIST", 1073741971, 293, 4, (short )-1)).addinIndex =3;
      normdistFn.macroFlags =4128;
      FormulaFunction normsdistFn;
      (normsdistFn =new FormulaFunction ("NORMSDIST", 1073741973, 294, 1, (short )-1)).addinIndex =3;
      normsdistFn.macroFlags =4128;
      FormulaFunction norminvFn;
      (norminvFn =new FormulaFunction ("NORMINV", 1073741972, 295, 3, (short )-1)).addinIndex =3;
      norminvFn.macroFlags =4128;
      FormulaFunction normsinvFn;
      (normsinvFn =new FormulaFunction ("NORMSINV", 1073741974, 296, 1, (short )-1)).addinIndex =3;
      normsinvFn.macroFlags =4128;
      FormulaFunction standardizeFn;
      (standardizeFn =new FormulaFunction ("STANDARDIZE", 1073742026, 297, 3, (short )-1)).addinIndex =3;
      standardizeFn.macroFlags =4128;
      FormulaFunction poissonFn;
      (poissonFn =new FormulaFunction ("POISSON", 1073741989, 300, 3, (short )-1)).addinIndex =3;
      poissonFn.macroFlags =4128;
      FormulaFunction tdistFn;
      (tdistFn =new FormulaFunction ("TDIST", 1073742045, 301, 3, (short )-1)).addinIndex =3;
      tdistFn.macroFlags =4128;
      FormulaFunction tinvFn;
      (tinvFn =new FormulaFunction ("TINV", 1073742049, 332, 2, (short )-1)).addinIndex =3;
      tinvFn.macroFlags =4128;
      FormulaFunction weibullFn;
      (weibullFn =new FormulaFunction ("WEIBULL", 1073742069, 302, 4, (short )-1)).addinIndex =3;
      weibullFn.macroFlags =4128;
      FormulaFunction fisherFn;
      (fisherFn =new FormulaFunction ("FISHER", 1073741901, 283, 1, (short )-1)).addinIndex =3;
      fisherFn.macroFlags =4128;
      FormulaFunction fisherinvFn;
      (fisherinvFn =new FormulaFunction ("FISHERINV", 1073741902, 284, 1, (short )-1)).addinIndex =3;
      fisherinvFn.macroFlags =4128;
      FormulaFunction chitestFn;
      (chitestFn =new FormulaFunction ("CHITEST", 1073741849, 306, 2, (short )-1)).addinIndex =3;
      chitestFn.setAllArrayParams();
      chitestFn.setAllRangeArgs();
      chitestFn.macroFlags =4128;
      FormulaFunction ftestFn;
      (ftestFn =new FormulaFunction ("FTEST", 1073741907, 310, 2, (short )-1)).addinIndex =3;
      ftestFn.setAllArrayParams();
      ftestFn.setAllRangeArgs();
      ftestFn.macroFlags =4128;
      FormulaFunction ttestFn;
      (ttestFn =new FormulaFunction ("TTEST", 1073742057, 316, 4, (short )-1)).addinIndex =3;
      ttestFn.setArrayParam (1);
      ttestFn.setArrayParam (2);
      ttestFn.setRangeArg (1);
      ttestFn.setRangeArg (2);
      ttestFn.macroFlags =4128;
      FormulaFunction ztestFn;
      (ztestFn =new FormulaFunction ("ZTEST", 1073742071, 324, 2, 4, (short )-1)).addinIndex =3;
      ztestFn.setRefParam (1);
      ztestFn.setRangeArg (1);
      ztestFn.macroFlags =4128;
      FormulaFunction gammalnFn;
      (gammalnFn =new FormulaFunction ("GAMMALN", 1073741911, 271, 1, (short )-1)).addinIndex =3;
      gammalnFn.macroFlags =4128;
      FormulaFunction combinFn;
      (combinFn =new FormulaFunction ("COMBIN", 1073741855, 276, 2, (short )-1)).addinIndex =3;
      combinFn.macroFlags =4128;
      FormulaFunction permutFn;
      (permutFn =new FormulaFunction ("PERMUT", 1073741985, 299, 2, (short )-1)).addinIndex =3;
      permutFn.macroFlags =4128;
      FormulaFunction confidenceFn;
      (confidenceFn =new FormulaFunction ("CONFIDENCE", 1073741857, 277, 3, (short )-1)).addinIndex =3;
      confidenceFn.macroFlags =4128;
      // "*" takes opcode 255, but init keeps the name "*" out of the add-in path, so this entry
      // goes into the builtins list and into functionTable[255], taking 0 to 30 arguments.
      new FormulaFunction ("*", -1, 255, 0, 30, (short )-1);
      FormulaFunction powerFn;
      (powerFn =new FormulaFunction ("POWER", 1073741990, 337, 2, (short )-1)).addinIndex =4;
      powerFn.macroFlags =4128;
      FormulaFunction radiansFn;
      (radiansFn =new FormulaFunction ("RADIANS", 1073741997, 342, 1, (short )-1)).addinIndex =4;
      radiansFn.macroFlags =4128;
      FormulaFunction degreesFn;
      (degreesFn =new FormulaFunction ("DEGREES", 1073741878, 343, 1, (short )-1)).addinIndex =4;
      degreesFn.macroFlags =4128;
      FormulaFunction subtotalFn;
      (subtotalFn =new FormulaFunction ("SUBTOTAL", 1073742033, 344, 1, 30, (short )-1)).addinIndex =4;
      // setAllRefArgs sets argFlags bits 0 to 7, and clearRefArg(1) then clears bit 0, so every
      // argument but the first is a ref argument.
      subtotalFn.setAllRefParams();
      subtotalFn.setValueParam (1);
      subtotalFn.setAllRefArgs();
      // SUBTOTAL is opcode 344 and has none of the earlier flags set, so getEvalFlags reports 4
      // for it.
      subtotalFn.contextual =true;
      subtotalFn.clearRefArg (1);
      subtotalFn.macroFlags =4128;
      FormulaFunction romanFn;
      (romanFn =new FormulaFunction ("ROMAN", 1073742007, 354, 1, 2, (short )-1)).addinIndex =4;
      romanFn.macroFlags =4128;
      FormulaFunction getpivotdataFn;
      (getpivotdataFn =new FormulaFunction ("GETPIVOTDATA", 1073741913, 358, 2, 30, (short )-1)).addinIndex =4;
      getpivotdataFn.setRefParam (1);
      getpivotdataFn.setRefParam (2);
      getpivotdataFn.setRangeArg (1);
      getpivotdataFn.contextual =true;
      getpivotdataFn.macroFlags =12336;
      getpivotdataFn.extraFlags =16;
      FormulaFunction hyperlinkFn;
      (hyperlinkFn =new FormulaFunction ("HYPERLINK", 1073741918, 359, 1, 2, (short )-1)).addinIndex =4;
      // HYPERLINK is opcode 359, which getEvalFlags reports as 32768 because no earlier flag is
      // set.
      hyperlinkFn.setRangeArg (2);
      hyperlinkFn.setScalarArg (2);
      hyperlinkFn.macroFlags =12336;
      hyperlinkFn.extraFlags =16;
      FormulaFunction areasFn;
      (areasFn =new FormulaFunction ("AREAS", 1073741829, 75, 1, (short )-1)).addinIndex =4;
      areasFn.setRefParam (1);
      areasFn.macroFlags =4128;
      FormulaFunction cellFn;
      (cellFn =new FormulaFunction ("CELL", 1073741845, 125, 1, 2, (short )-1)).addinIndex =4;
      cellFn.isVolatile =true;
      cellFn.contextual =true;
      cellFn.setRefParam (2);
      cellFn.setRefArg (2);
      cellFn.macroFlags =4128;
      FormulaFunction countblankFn;
      (countblankFn =new FormulaFunction ("COUNTBLANK", 1073741863, 347, 1, (short )-1)).addinIndex =4;
      countblankFn.setAllRefParams();
      countblankFn.setAllRangeArgs();
      countblankFn.macroFlags =4128;
      FormulaFunction sumproductFn;
      (sumproductFn =new FormulaFunction ("SUMPRODUCT", 1073742036, 228, 1, 30, (short )-1)).addinIndex =4;
      sumproductFn.setAllArrayParams();
      sumproductFn.setAllRangeArgs();
      sumproductFn.macroFlags =4096;
      FormulaFunction infoFn;
      (infoFn =new FormulaFunction ("INFO", 1073741923, 244, 1, (short )-1)).addinIndex =4;
      infoFn.macroFlags =4128;
      FormulaFunction registerIdFn;
      (registerIdFn =new FormulaFunction ("REGISTER.ID", 1073742001, 267, 2, 3, (short )-1)).addinIndex =4;
      registerIdFn.macroFlags =4096;
      FormulaFunction datedifFn;
      (datedifFn =new FormulaFunction ("DATEDIF", 1073741868, 351, 3, (short )-1)).addinIndex =4;
      datedifFn.macroFlags =4128;
      FormulaFunction findbFn;
      (findbFn =new FormulaFunction ("FINDB", 1073741899, 205, 2, 3, (short )-1)).addinIndex =4;
      findbFn.macroFlags =12288;
      FormulaFunction searchbFn;
      (searchbFn =new FormulaFunction ("SEARCHB", 1073742016, 206, 2, 3, (short )-1)).addinIndex =4;
      searchbFn.macroFlags =12288;
      FormulaFunction replacebFn;
      (replacebFn =new FormulaFunction ("REPLACEB", 1073742003, 207, 4, (short )-1)).addinIndex =4;
      replacebFn.macroFlags =12288;
      FormulaFunction leftbFn;
      (leftbFn =new FormulaFunction ("LEFTB", 1073741940, 208, 1, 2, (short )-1)).addinIndex =4;
      leftbFn.macroFlags =12288;
      FormulaFunction rightbFn;
      (rightbFn =new FormulaFunction ("RIGHTB", 1073742006, 209, 1, 2, (short )-1)).addinIndex =4;
      rightbFn.macroFlags =12288;
      FormulaFunction midbFn;
      (midbFn =new FormulaFunction ("MIDB", 1073741958, 210, 3, (short )-1)).addinIndex =4;
      midbFn.macroFlags =12288;
      FormulaFunction lenbFn;
      (lenbFn =new FormulaFunction ("LENB", 1073741942, 211, 1, (short )-1)).addinIndex =4;
      lenbFn.macroFlags =12288;
      FormulaFunction ascFn;
      (ascFn =new FormulaFunction ("ASC", 1073741830, 214, 1, (short )-1)).addinIndex =4;
      ascFn.macroFlags =12288;
      FormulaFunction dbcsFn;
      (dbcsFn =new FormulaFunction ("DBCS", 1073741874, 215, 1, (short )-1)).addinIndex =4;
      dbcsFn.macroFlags =12288;
      // All four loads share one try block, so a failure in one skips every load after it, and any
      // Throwable, including a missing class, is ignored.
      try {
         Class.forName ("com.f1j.calc.EngineeringFunctions").newInstance();
         Class.forName ("com.f1j.calc.FinancialFunction").newInstance();
         Class.forName ("com.f1j.calc.DateFinanceFunctions").newInstance();
         Class.forName ("com.f1j.calc.BaseConversionFunctions").newInstance();
      } catch (Throwable e) {}
   }

   /**
    * Fixed-arity entry point with an explicit first-argument slot; when there is no
    * implementation, implementation has already written error 8 into stack[base] and nothing else
    * runs.
    */
   public void evaluate (EvalContext context, Operand[] stack, int base) {
      FormulaFunction implementation =implementation (stack, base);
      if (implementation != null) {
         // context must be a CalcContext here, or the cast throws ClassCastException.
         implementation.invokeAt ((CalcContext )context, stack, base);
      }
   }

   /**
    * Variable-count entry point; argCount runs from base and is passed unchanged to invokeRange.
    */
   public void evaluate (EvalContext context, Operand[] stack, int base, int argCount) {
      FormulaFunction implementation =implementation (stack, base);
      if (implementation != null) {
         implementation.invokeRange ((CalcContext )context, stack, base, argCount);
      }
   }

   // The function that computes this one: itself when it is an implementation (a subclass), else
   // the add-in that replaced it once loaded; null, with the error in the slot, when there is none
   FormulaFunction implementation (Operand[] stack, int base) {
      // Only an object of exactly this class counts as a placeholder; any subclass is taken to be
      // the implementation and is invoked directly.
      if (getClass() != FormulaFunction.class) {
         return this;
      }
      // After a successful load the table slot holds the replacement, so it is read again rather
      // than returning this.
      return loadAddin (stack, base) ? functionTable[opcode] : null;
   }

   // Implementations override one of the three invoke forms; each default passes on to the next
   public void invokeAt (CalcContext context, Operand[] stack, int base) {
      // Fixed-arity calls pass minArgs, which equals maxArgs for entries built by the five-number
      // constructor.
      invokeRange (context, stack, base, minArgs);
   }

   public void invokeRange (CalcContext context, Operand[] stack, int base, int argCount) {
      // current points at the last argument: with base 10 and 3 arguments it becomes stack[12],
      // the top of the function's arguments.
      context.current =stack[base + argCount - 1];
      context.argCount =argCount;
      invokeStack (context, argCount);
      // Moves current back to the first argument slot, where the result is expected.
      context.current =stack[base];
   }

   // Reached only by a function that has no implementation: the result is the add-in error
   public void invokeStack (CalcContext context, int argCount) {
      // current.position - (argCount - 1) walks back from the last argument to the first: position
      // 12 with 3 arguments gives slot 10, the slot evaluate uses for its result.
      context.stack[context.current.position - (argCount - 1)].setError ((short )8);
   }

   /**
    * Called with current on the last argument; it works out the first slot, runs the function and
    * leaves current there.
    */
   public void evaluate (EvalContext context, int argCount) {
      // With current at position 7 and 3 arguments, base is 5.
      int base =context.current.position - (argCount - 1);
      evaluate (context, context.stack, base, argCount);
      // current is left on stack[base], the slot that now holds the result or error 8.
      context.current =context.stack[base];
   }

   public void evaluate (EvalContext context) {
      // Uses minArgs as the count, so a zero-argument function such as NOW gets base = position +
      // 1, the slot just above current.
      int base =context.current.position - (minArgs - 1);
      evaluate (context, context.stack, base);
      context.current =context.stack[base];
   }

   /**
    * Every public constructor ends up here and registers through init.
    */
   public FormulaFunction (String name, int nameId, boolean extended, int opcode, 
      int minArgs, int maxArgs, short category) {
      init (name, nameId, extended, opcode, minArgs, maxArgs, category);
   }

   /**
    * Builds an implementation for an opcode that is already registered; functionTable[opcode] must
    * be non-null, and init then makes the new object that opcode's table entry and adds a second
    * list node with the same name.
    */
   public FormulaFunction (short opcode) {
      FormulaFunction source =functionTable[opcode];
      init (new String (source.name), source.nameId, source.extended, opcode, 
         source.minArgs, source.maxArgs, source.category);
      // Copied after init, because init resets the parameter classes and the result class;
      // lazyArgs, returnsRef, refArgs, refMode, addinIndex, macroFlags and extraFlags are not
      // copied and keep their defaults.
      isVolatile =source.isVolatile;
      contextual =source.contextual;
      original =false;
      flags2 =source.flags2;
      paramBits =source.paramBits;
      argFlags =source.argFlags;
      argClass =source.argClass;
   }

   /**
    * Variable-count form: extended is true and the counts are taken as given.
    */
   public FormulaFunction (String name, int nameId, int opcode, int minArgs, 
      int maxArgs, short category) {
      this (name, nameId, true, opcode, minArgs, maxArgs, category);
   }

   /**
    * Fixed-arity form: maxArgs is set to minArgs and extended is false.
    */
   public FormulaFunction (String name, int nameId, int opcode, int minArgs, 
      short category) {
      this (name, nameId, false, opcode, minArgs, minArgs, category);
   }

   /**
    * Finds a function by exact name in index, whose names array runs parallel to index.functions;
    * characters are compared by their parse weights from the group's weight table rather than by
    * char value, so characters with equal weights match.
    */
   public static FormulaFunction lookup (FunctionIndex index, String name, Group group) {
      int length =name.length();
      WeightTableBase table =WeightTable.getWeightTable(group);
      if (length > 0) {
         short firstWeight =table.getParseWeight (name.charAt (0));
         for (int i =0; i < index.names.length; i++) {
            // Skips entries with a lower first weight, so index.names must be sorted so that equal
            // first weights sit together in ascending order.
            if (firstWeight <= index.names[i].weights[0]) {
               for (; i < index.names.length; i++) {
                  // Leaving the run of equal first weights ends the search, since no later entry
                  // can match.
                  if (firstWeight != index.names[i].weights[0]) {
                     return null;
                  }
                  WeightedString entry =index.names[i];
                  // Only names of equal length are compared; position 0 already matched, so a
                  // one-character name matches at once.
                  if (length == entry.weights.length) {
                     int pos =1;
                     while (true) {
                        if (pos == length) {
                           return index.functions[i];
                        }
                        if (table.getParseWeight (name.charAt (pos)) != entry.weights[pos]) {
                           break;
                        }
                        pos++;
                     }
                  }
               }
            }
         }
         // Reached when the scan runs past the last entry without meeting the name's first weight.
         return null;
      }
      // An empty name never matches.
      return null;
   }

   /**
    * Tries the index first and only then findAddin, which may load classes; an empty name returns
    * null without trying either.
    */
   public static FormulaFunction find (FunctionIndex index, String name, Group group) {
      if (name.length() > 0) {
         FormulaFunction func =lookup (index, name, group);
         if (func != null) {
            return func;
         }
         FormulaFunction addin;
         if ((addin =findAddin (index, name, group)) != null) {
            return addin;
         }
      }
      return null;
   }

   public void setAllValueArgs() {
      // Arguments and parameters share paramBits in this method, so every parameter pair becomes
      // the value pattern.
      setAllValueParams();
   }

   public void setAllArrayArgs() {
      // Same as setAllArrayParams: every parameter pair becomes 11.
      setAllArrayParams();
   }

   // Arguments after the required ones may be left out
   public boolean isOptionalArg (int arg) {
      // With IF's minArgs of 2, argument 3 is optional and arguments 1 and 2 are not; arguments
      // are numbered from 1.
      return arg > minArgs;
   }

   // An argument taken as a reference by a function that evaluates its arguments lazily
   public boolean isVolatileArg (int arg) {
      // Among the entries the static block creates, only OFFSET's argument 1 qualifies.
      return lazyArgs && isRefArg (arg);
   }

   public boolean hasRangeArgs() {
      // True when any of bits 8 to 15 is set, that is when setRangeArg or setAllRangeArgs was
      // called and not wholly undone.
      return (argFlags & 0xff00) != 0;
   }

   public boolean isRangeArg (int arg) {
      // Arguments above 8 are read as argument 8, so setAllRangeArgs covers SUM's thirty
      // arguments.
      if (arg > 8) {
         arg =8;
      }
      // Shifts by arg + 7 before masking, so argument 1 reads bit 8 and argument 8 reads bit 15.
      return (argFlags >> arg + 7 & 1) != 0;
   }

   public short getParamClass (int param) {
      // Parameters above 8 share parameter 8's pair.
      if (param > 8) {
         param =8;
      }
      // Parameter p uses bits 2(p-1) and 2(p-1)+1: parameter 2 with paramBits 0x0009 reads (9 >>
      // 2) & 3 = 2 and returns 64; pairs 00, 01 and 11 give 0, 32 and 96.
      return (short )((paramBits >> (param - 1) * 2 & 3) << 5);
   }

   public int getEvalFlags() {
      // Returns exactly one flag, from the first test that holds: volatile 1, lazyArgs 16384,
      // returnsRef 8192, refArgs 2, opcode 344 4, opcode 359 32768, otherwise 0; VLOOKUP, which
      // only sets returnsRef, gets 8192.
      return isVolatile ? 1 : lazyArgs ? 16384 : returnsRef ? 8192 : refArgs ? 2 : 
         opcode == 344 ? 4 : opcode == 359 ? 32768 : 0;
   }

   /**
    * Returns the entry for an opcode, loading its add-in first if it is still a placeholder;
    * returns null for opcodes beyond the table or unused slots, and after a failed load returns
    * the placeholder itself with addinIndex now 0.
    */
   public static FormulaFunction getFunction (int opcode) {
      FormulaFunction func =null;
      if (opcode < functionTable.length) {
         func =functionTable[opcode];
         if (func != null && func.addinIndex != 0) {
            // No stack is passed, so a failed load writes no error anywhere.
            func.loadAddin ((Operand[] )null, 0);
            func =functionTable[opcode];
         }
      }
      return func;
   }

   public short getOpcode() {
      return opcode;
   }

   public boolean isRefArg (int arg) {
      if (arg > 8) {
         arg =8;
      }
      // Argument 1 reads bit 0, and argument 8 and beyond read bit 7.
      return (argFlags >> arg - 1 & 1) != 0;
   }

   public short getArgClass() {
      return (short )argClass;
   }

   public boolean isScalarArg (int arg) {
      if (arg > 8) {
         arg =8;
      }
      // Argument 1 reads bit 16, and argument 8 and beyond read bit 23.
      return (argFlags >> arg + 15 & 1) != 0;
   }

   public int getMacroFlags() {
      return macroFlags;
   }

   public int getExtraFlags() {
      return extraFlags;
   }

   // Loads the named add-in class (a FormulaFunction), or the one named by the text before the
   // last dot, and looks the function up again once the class has registered itself.
   public static FormulaFunction findAddin (FunctionIndex index, String name, Group group) {
      String className =name;
      // Two attempts: the whole name as a class name, then the text before its last dot; either
      // way the function is looked up by the full name.
      for (int attempt =0; attempt < 2; attempt++) {
         if (attempt != 0) {
            // 46 is '.', and a name without one ends the search after the first attempt.
            int lastDot =name.lastIndexOf (46);
            if (lastDot < 0) {
               return null;
            }
            // For "pkg.Tools.FN", the first attempt tries class pkg.Tools.FN and the second tries
            // pkg.Tools, each looking up "pkg.Tools.FN".
            className =name.substring (0, lastDot);
         }
         // Any Throwable, such as a missing class, a failed instantiation or an error raised by
         // the class, drops through to the next attempt.
         try {
            // Loaded without initialising, so no static code of the class runs until newInstance
            // below.
            Class addinClass =Class.forName (className, false, FormulaFunction.class.getClassLoader());
            // A class that is not a FormulaFunction moves on to the next attempt without being
            // instantiated.
            if (!FormulaFunction.class.isAssignableFrom (addinClass)) {
               continue;
            }
            // Functions registered since the index was built, for instance by an earlier load, are
            // missing from it, so it is rebuilt before the lookup.
            if (index.functionCount < count) {
               index.rebuild (group, false, true);
            }
            FormulaFunction func =lookup (index, name, group);
            if (func != null) {
               return func;
            }
            // Instantiating runs the class's static and constructor code, which may register
            // functions through init and raise count.
            addinClass.newInstance();
            if (index.functionCount < count) {
               index.rebuild (group, false, true);
            }
            FormulaFunction registered;
            // If instantiating registered nothing under this name, the next attempt is tried.
            if ((registered =lookup (index, name, group)) == null) {
               continue;
            }
            return registered;
         } catch (Throwable e) {}
      }
      return null;
   }

   public void clearRangeArg (int arg) {
      // Clears bit arg + 7, so clearRangeArg(1) clears bit 8; arg must be 1 to 8, because nothing
      // is clamped.
      argFlags &= ~(1 << arg + 7);
   }

   public void clearRefArg (int arg) {
      // Clears bit arg - 1; arg must be 1 to 8.
      argFlags &= ~(1 << arg - 1);
   }

   public final void setValueParam (int param) {
      setParamClass (param, CLASS_VALUE);
   }

   public void setRangeArg (int arg) {
      // Unlike the queries, this does not clamp: arg must be 1 to 8, since arg 9 would set bit 16,
      // argument 1's scalar flag.
      argFlags |= 1 << arg + 7;
   }

   public void setAllRangeArgs() {
      // Sets bits 8 to 15 and leaves the ref and scalar flags as they are.
      argFlags |= 0xff00;
   }

   public void setAllRefParams() {
      // 21845 is 0x5555, pair 01 in all eight slots, which getParamClass reads as 32.
      paramBits =21845;
   }

   public void setAllArrayParams() {
      // -1 sets every bit, pair 11 everywhere, read as 96.
      paramBits =-1;
   }

   public void setAllValueParams() {
      // -21846 is 0xAAAA as a short, pair 10 everywhere, read as 64; init starts every entry with
      // it.
      paramBits =-21846;
   }

   public void setAllRefArgs() {
      // Sets bits 0 to 7 and leaves the range and scalar flags as they are.
      argFlags |= 0xff;
   }

   public void setParamClass (int param, short paramClass) {
      int shift =(param - 1) * 2;
      // For param 3 the shift is 4: bits 4 and 5 are cleared, then paramClass >> 5 is ORed in
      // there; param must be 1 to 8 and paramClass >> 5 must fit in two bits, or neighbouring
      // pairs change.
      paramBits =(short )(paramBits & ~(3 << shift) | paramClass >> 5 << shift);
   }

   public final FormulaFunction setArrayParam (int param) {
      // Returns this for chaining.
      setParamClass (param, CLASS_ARRAY);
      return this;
   }

   public void setArgClassMixed() {
      // Sets the result class to 79, which getArgClass then reports.
      argClass =79;
   }

   public void setRefArg (int arg) {
      // Sets bit arg - 1 with no clamping, so arg must be 1 to 8.
      argFlags |= 1 << arg - 1;
   }

   public final FormulaFunction setRefParam (int param) {
      setParamClass (param, CLASS_REF);
      return this;
   }

   public void setArgClassArray() {
      argClass =CLASS_ARRAY;
   }

   public void setArgClassRef() {
      argClass =CLASS_REF;
   }

   public void setScalarArg (int arg) {
      // Sets bit arg + 15 with no clamping, so arg must be 1 to 8.
      argFlags |= 1 << arg + 15;
   }

   /**
    * Merges the argCount buffers ending at last into the first of them and returns that buffer's
    * index: with argCount 3 and last 9, buffers 7, 8 and 9 become one call in buffer 7, with
    * writer.argSeparator between the arguments.
    */
   public int format (FormulaWriter writer, int argCount, int last) {
      TextBuffer[] buffers =writer.buffers;
      // With no arguments, first is last + 1 and that buffer receives NAME().
      int first =last - (argCount - 1);
      TextBuffer firstBuffer =buffers[first];
      boolean needSeparator =false;
      // For opcode 255 the first buffer already holds the function's text, so '(' goes after it
      // and argument 2 follows with no separator: texts f, x and y give f(x,y).
      if (opcode == 255) {
         firstBuffer.appendChar ('(');
      } else {
         // Prefixes go in at position 0: '(' first, then the name before it, giving NAME( followed
         // by argument 1's text.
         buffers[first].insertChar('(', 0);
         // The localized name is used only outside internal locales, and only when nameId is
         // non-negative and the resource string is non-empty; otherwise the internal name is
         // inserted.
         if (!Locale.isAnyInternalLocale (writer.localeInfo.m_lcidUI) && nameId >= 0 && writer.resources.getString (nameId) != null && writer.resources.getString (nameId).length () > 0) {
            buffers[first].insertString (writer.resources.getString (nameId), 0);
         } else {
            buffers[first].insertChars(name, 0, 0, name.length);
         }
         needSeparator =true;
      }
      // Appends the later buffers in order; each buffer after first is copied in and left as it
      // was.
      for (int arg =1; arg < argCount; arg++) {
         if (needSeparator) {
            buffers[first].appendChar (writer.argSeparator);
         }
         needSeparator =true;
         buffers[first].append(buffers[first + arg]);
      }
      buffers[first].appendChar (')');
      // The caller's result is the buffer at this index, which now holds the whole call text.
      return first;
   }

   /**
    * Skips init, so the instance has no name, sits in neither list nor functionTable, and leaves
    * count unchanged.
    */
   FormulaFunction() {}

   /**
    * Fills the fields and registers the entry; every constructor except the no-argument one comes
    * through here.
    */
   private void init (String name, int nameId, boolean extended, int opcode, 
      int minArgs, int maxArgs, short category) {
      // Throws if name is null, and name[0] is read below, so the name must also be non-empty.
      this.name =name.toCharArray();
      this.nameId =nameId;
      this.extended =extended;
      // Defaults: result class CLASS_VALUE and, through setAllValueParams, every parameter pair
      // 10; setters called after construction overwrite them.
      this.argClass =CLASS_VALUE;
      this.opcode =(short )opcode;
      // Byte casts: counts above 127 would wrap.
      this.minArgs =(byte )minArgs;
      this.maxArgs =(byte )maxArgs;
      this.category =category;
      setAllValueParams();
      FormulaFunction prev =null;
      // Opcode 255 marks an add-in, except for the "*" entry, which is stored like a built-in.
      boolean isAddin =opcode == 255 && !name.equals ("*");
      // The lock covers the list walk, the table growth and count, so concurrent init calls are
      // serialised.
      synchronized (heads) {
         FormulaFunction head =isAddin ? heads.addins : heads.builtins;
         FormulaFunction cur;
         // Lists are kept ordered by the first character of the name
         for (cur =head; cur != null && this.name[0] > cur.name[0]; cur =cur.next) {
            prev =cur;
         }
         // An empty list, or a first character no greater than the head's, makes this entry the
         // new head; otherwise it goes after prev, before the first entry whose first character is
         // not smaller, so among equal first characters the newest comes first: adding "SLN" puts
         // it ahead of every existing S entry.
         if (cur == head) {
            next =head;
            head =this;
         } else {
            next =cur;
            prev.next =this;
         }
         if (isAddin) {
            heads.addins =head;
         } else {
            heads.builtins =head;
            // Grows to exactly opcode + 1 slots: registering opcode 400 on the 368-slot table
            // gives 401 slots with the old entries copied over.
            if (opcode >= functionTable.length) {
               FormulaFunction[] grown =new FormulaFunction[opcode + 1];
               System.arraycopy (functionTable, 0, grown, 0, functionTable.length);
               functionTable =grown;
            }
            // Overwrites any entry already at this opcode; this is how an implementation made by
            // the copying constructor takes over the slot.
            functionTable[opcode] =this;
         }
         // Counted for built-ins and add-ins alike, copies included.
         count++;
      }
   }

   /**
    * Tries to replace a placeholder by instantiating its add-in class, and returns true only when
    * functionTable[opcode] afterwards holds a different object; on failure it writes error 8 into
    * stack[index] if a stack was given.
    */
   boolean loadAddin (Operand[] stack, int index) {
      if (addinIndex != 0) {
         // addinIndex selects the class name; because the method is entered with addinIndex
         // non-zero, the null in slot 0 is never used.
         String className =addinClassNames[addinIndex];
         try {
            ObjConst.loadClass (className).newInstance();
            // Success is judged by the table, not by the new instance: the loaded code must have
            // registered a replacement for this opcode.
            if (functionTable[opcode] != this) {
               return true;
            }
         } catch (Throwable e) {}
      }
      // Reached on an exception, when nothing replaced the entry, or when there was no add-in;
      // clearing addinIndex makes later calls skip the load and fail at once.
      addinIndex =0;
      if (stack != null) {
         stack[index].setError ((short )8);
      }
      return false;
   }

   // Shell sort on the items' values; reverse inverts the comparison
   static void sort (SortItem[] items, int count, boolean reverse) {
      // Fewer than two items need no work; count, not items.length, bounds the sort, so count must
      // not exceed the array length.
      if (count > 1) {
         int gap =count;
         do {
            // The gap halves on each pass: count 10 uses 5, 2 and 1, and the final gap-1 pass is
            // an insertion sort, which leaves the items fully ordered.
            gap /= 2;
            // Ascending [3,1,2] with count 3 uses only gap 1: 1 moves before 3, then 2 moves
            // before 3, giving [1,2,3].
            for (int i =gap; i < count; i++) {
               SortItem item =items[i];
               int j =i;
               // Parsed as (a > b) ^ reverse: with reverse false, larger earlier items shift up
               // for ascending order; with reverse true, items shift while a <= b, giving
               // descending order with equal items also moved.
               while (items[j - gap].value > item.value ^ reverse) {
                  items[j] =items[j - gap];
                  j -= gap;
                  // Stops before j - gap could go below 0.
                  if (j < gap) {
                     break;
                  }
               }
               // Drops the held item into the gap left by the shifted items, or back where it was
               // if nothing shifted.
               items[j] =item;
            }
         } while (gap > 1);
      }
   }
}
