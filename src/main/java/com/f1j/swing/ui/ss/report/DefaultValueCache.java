/*
 * Holds the chosen report style name; if none has been set, the first read falls back to the first
 * StyleLayoutCatalog.loadStyleNames entry for the group.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.wizard.StyleLayoutCatalog;
import com.quavivan.util.Group;

class DefaultValueCache
{
  private Group group;
  private String value;

  DefaultValueCache( Group g )
  {
    group = g;
  }

  void setValue( String str )
  {
    value = str;
  }

  String getValue()
  {
    if( value == null )
    {
      value = StyleLayoutCatalog.loadStyleNames( group )[0];
    }

    return value;
  }
}
