/*
 * Supplies the localized worksheet function names, one instance per UI locale. getResources first
 * asks the caller's Group for an instance of this object type. If the Group has none, it looks in
 * a small cache shared by all groups, or loads the instance through RscBase's loader, and then
 * registers the result with the Group. getResourceData maps a resource id to a row through the
 * base class and reads the string at that row, returning null when the row falls outside the value
 * table.
 */
package com.f1j.calc;

import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.LocaleObj;
import com.quavivan.util.LocaleObjCache;
import com.quavivan.util.RscBase;

/**
 * The localized names of the worksheet functions, by the name id of each function (see
 * FormulaFunction.nameId), in the form of the other resource tables.
 */
public class Resources extends RscBase {
   /**
    * Keys in the order of the functions' name ids; protected so the base class and loaded
    * instances can reach them.
    */
   protected static final String[] resourceKeys = {
      "rscABS", "rscACOS", "rscACOSH", "rscADDRESS", "rscAND", "rscAREAS",
      "rscASC", "rscASIN", "rscASINH", "rscATAN", "rscATAN2", "rscATANH",
      "rscAVEDEV", "rscAVERAGE", "rscAVERAGEA", "", "rscBETADIST", "rscBETAINV",
      "rscBINOMDIST", "rscCALL", "rscCEILING", "rscCELL", "rscCHAR", "rscCHIDIST",
      "rscCHIINV", "rscCHITEST", "rscCHOOSE", "rscCLEAN", "rscCODE", "rscCOLUMN",
      "rscCOLUMNS", "rscCOMBIN", "rscCONCATENATE", "rscCONFIDENCE", "rscCORREL", "rscCOS",
      "rscCOSH", "rscCOUNT", "rscCOUNTA", "rscCOUNTBLANK", "rscCOUNTIF", "rscCOVAR",
      "rscCRITBINOM", "rscDATE", "rscDATEDIF", "rscDATEVALUE", "rscDAVERAGE", "rscDAY",
      "rscDAYS360", "rscDB", "rscDBCS", "rscDCOUNT", "rscDCOUNTA", "rscDDB",
      "rscDEGREES", "rscDEVSQ", "rscDGET", "rscDMAX", "rscDMIN", "rscDOLLAR",
      "rscDPRODUCT", "rscDSTDEV", "rscDSTDEVP", "rscDSUM", "rscDVAR", "rscDVARP",
      "rscERROR_TYPE", "rscEVEN", "rscEXACT", "rscEXP", "rscEXPONDIST", "rscFACT",
      "rscFALSE", "rscFDIST", "rscFIND", "rscFINDB", "rscFINV", "rscFISHER",
      "rscFISHERINV", "rscFIXED", "rscFLOOR", "rscFORECAST", "rscFREQUENCY", "rscFTEST",
      "rscFV", "rscGAMMADIST", "rscGAMMAINV", "rscGAMMALN", "rscGEOMEAN", "rscGETPIVOTDATA",
      "rscGROWTH", "rscHARMEAN", "rscHLOOKUP", "rscHOUR", "rscHYPERLINK", "rscHYPGEOMDIST",
      "rscIF", "rscINDEX", "rscINDIRECT", "rscINFO", "rscINT", "rscINTERCEPT",
      "rscIPMT", "rscIRR", "rscISBLANK", "rscISERR", "rscISERROR", "rscISLOGICAL",
      "rscISNA", "rscISNONTEXT", "rscISNUMBER", "rscISREF", "rscISTEXT", "rscKURT",
      "rscLARGE", "rscLEFT", "rscLEFTB", "rscLEN", "rscLENB", "rscLINEST",
      "rscLN", "rscLOG", "rscLOG10", "rscLOGEST", "rscLOGINV", "rscLOGNORMDIST",
      "rscLOOKUP", "rscLOWER", "rscMATCH", "rscMAX", "rscMAXA", "rscMDETERM",
      "rscMEDIAN", "rscMID", "rscMIDB", "rscMIN", "rscMINA", "rscMINUTE",
      "rscMINVERSE", "rscMIRR", "rscMMULT", "rscMOD", "rscMODE", "rscMONTH",
      "rscN", "rscNA", "rscNEGBINOMDIST", "rscNORMDIST", "rscNORMINV", "rscNORMSDIST",
      "rscNORMSINV", "rscNOT", "rscNOW", "rscNPER", "rscNPV", "rscODD",
      "rscOFFSET", "rscOR", "rscPEARSON", "rscPERCENTILE", "rscPERCENTRANK", "rscPERMUT",
      "", "rscPI", "rscPMT", "rscPOISSON", "rscPOWER", "rscPPMT",
      "rscPROB", "rscPRODUCT", "rscPROPER", "rscPV", "rscQUARTILE", "rscRADIANS",
      "rscRAND", "rscRANK", "rscRATE", "rscREGISTER_ID", "rscREPLACE", "rscREPLACEB",
      "rscREPT", "rscRIGHT", "rscRIGHTB", "rscROMAN", "rscROUND", "rscROUNDDOWN",
      "rscROUNDUP", "rscROW", "rscROWS", "rscRSQ", "", "rscSEARCH",
      "rscSEARCHB", "rscSECOND", "rscSIGN", "rscSIN", "rscSINH", "rscSKEW",
      "rscSLN", "rscSLOPE", "rscSMALL", "rscSQRT", "rscSTANDARDIZE", "rscSTDEV",
      "rscSTDEVA", "rscSTDEVP", "rscSTDEVPA", "rscSTEYX", "rscSUBSTITUTE", "rscSUBTOTAL",
      "rscSUM", "rscSUMIF", "rscSUMPRODUCT", "rscSUMSQ", "rscSUMX2MY2", "rscSUMX2PY2",
      "rscSUMXMY2", "rscSYD", "rscT", "rscTAN", "rscTANH", "rscTDIST",
      "rscTEXT", "rscTIME", "rscTIMEVALUE", "rscTINV", "rscTODAY", "rscTRANSPOSE",
      "rscTREND", "rscTRIM", "rscTRIMMEAN", "rscTRUE", "rscTRUNC", "rscTTEST",
      "rscTYPE", "rscUPPER", "rscUSDOLLAR", "rscVALUE", "rscVAR", "rscVARA",
      "rscVARP", "rscVARPA", "rscVDB", "rscVLOOKUP", "rscWEEKDAY", "rscWEIBULL",
      "rscYEAR", "rscZTEST", "rscEDATE", "rscEOMONTH", "", "",
      "rscYEARFRAC", "", "rscBESSELI", "rscBESSELJ", "rscBESSELK", "rscBESSELY",
      "", "", "", "rscCOMPLEX", "", "",
      "", "", "", "rscERF", "rscERFC", "",
      "", "", "", "rscIMABS", "rscIMAGINARY", "rscIMARGUMENT",
      "rscIMCONJUGATE", "rscIMCOS", "rscIMDIV", "rscIMEXP", "rscIMLN", "rscIMLOG10",
      "rscIMLOG2", "rscIMPOWER", "rscIMPRODUCT", "rscIMREAL", "rscIMSIN", "rscIMSQRT",
      "rscIMSUB", "rscIMSUM", "", "", "", "rscACCRINT",
      "rscACCRINTM", "rscAMORDEGRC", "rscAMORLINC", "rscCOUPDAYBS", "rscCOUPDAYS", "rscCOUPDAYSNC",
      "rscCOUPNCD", "rscCOUPNUM", "rscCOUPPCD", "rscCUMIPMT", "rscCUMPRINC", "rscDISC",
      "", "", "rscDURATION", "rscEFFECT", "", "rscINTRATE",
      "rscMDURATION", "rscNOMINAL", "rscODDFPRICE", "rscODDFYIELD", "rscODDLPRICE", "rscODDLYIELD",
      "rscPRICE", "rscPRICEDISC", "rscPRICEMAT", "rscRECEIVED", "rscTBILLEQ", "rscTBILLPRICE",
      "rscTBILLYIELD", "", "", "rscYIELD", "rscYIELDDISC", "rscYIELDMAT",
   };

   /**
    * getResourceData indexes this table by the row getRscIndex returns, bounds-checked there.
    */
   private static final String[] resourceValues = {
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
   };

   /**
    * Type number taken once at class load; it is passed to the base constructor and used to find
    * this kind of object among a Group's locale objects.
    */
   private static int objType = LocaleObj.getNextObjType();
   /**
    * Shared by all groups and guarded by synchronizing on itself, so a locale is loaded once even
    * when several groups ask at the same time.
    */
   private static LocaleObjCache localeCache = new LocaleObjCache(4);
   /**
    * Filled on first use in getResources, so Class.forName runs only once after a successful
    * lookup.
    */
   static Class resourcesClass;

   public String getResourceData(int resName) {
      // Rows below 0 or past the end of resourceValues give null instead of an exception.
      int row = getRscIndex(resName, 1073741824);
      return (row < 0 || row >= resourceValues.length) ? null : resourceValues[row];
   }

   public Resources() {
      super(objType);
   }

   public static Resources getResources(Group group) {
      // A null group passes locale 0, which the two-argument form replaces by the default locale.
      return getResources(group, (group == null) ? 0 : group.getUILocale());
   }

   public static Resources getResources(Group group, int lcidUI) {
      LocaleObj obj = null;
      if (lcidUI == 0) {
         lcidUI = Locale.getDefault();
      }
      // The group's own copy wins; the shared cache is consulted only when the group has none of
      // this type for the locale.
      obj = (group == null) ? null : group.getLocaleObj(objType, 0, lcidUI);
      if (obj == null) {
         synchronized (localeCache) {
            // Lookup and add happen under the same lock, so no second instance is loaded for a
            // locale already being cached.
            obj = localeCache.get(0, lcidUI);
            if (obj == null) {
               Resources rscObj;
               try {
                  rscObj = (Resources)RscBase.rscLoader.load(resourcesClass == null ? (resourcesClass = Class.forName("com.f1j.calc.Resources")) : resourcesClass, lcidUI);
               } catch (Throwable e) {
                  // Any failure while loading, including errors, falls back to a plain instance.
                  // That instance is cached like a loaded one, so the load is not retried for that
                  // locale while it stays in the cache.
                  rscObj = new Resources();
               }
               // Stamped with the locale asked for, also when the fallback instance was made.
               rscObj.m_lcidUI = lcidUI;
               localeCache.add(rscObj);
               obj = rscObj;
            }
         }
         // Registered with the group outside the lock, so the next call for this group and locale
         // finds it at the group lookup.
         if (group != null) {
            group.addLocaleObj(obj);
         }
      }
      return (Resources)obj;
   }
}
