/*
 * Holds the chosen report layout name; when none has been set, it falls back lazily to the first
 * name from StyleLayoutCatalog.loadLayoutNames for the group.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.wizard.StyleLayoutCatalog;
import com.quavivan.util.Group;

class DefaultChoiceCache
{
  private Group group;
  private String value = null;

  DefaultChoiceCache( Group g )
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
      value = StyleLayoutCatalog.loadLayoutNames( group )[0];
    }

    return value;
  }
}
