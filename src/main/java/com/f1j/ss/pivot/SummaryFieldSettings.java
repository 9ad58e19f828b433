package com.f1j.ss.pivot;

/**
 * Settings of a data (summary) field: a data field summarises the values of a source field.
 */
public interface SummaryFieldSettings extends BaseFieldSettings {
   /** The function the values are summarised with. */
   BaseFieldSettings.EFunctionType getFunctionType();

   /**
    * Changes only these settings; the data field takes the new function when the settings are
    * handed back to it.
    */
   void setFunctionType( BaseFieldSettings.EFunctionType functionType );
}
