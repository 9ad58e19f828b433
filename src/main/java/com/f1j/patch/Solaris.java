/*
 * Its constructor sets Adapter's static colors to a fixed palette and marks child components
 * always active, but only on a Unix-style platform.
 */
package com.f1j.patch;

import com.f1j.swing.common.Adapter;

import java.awt.Color;

public class Solaris
{
  public Solaris()
  {
    // A failure such as a SecurityException from getProperty is swallowed, so the constructor
    // returns normally.
    try
    {
      String fs = System.getProperty("file.separator");
      String ps = System.getProperty("path.separator");
      String ls = System.getProperty("line.separator");

      // Requires '/', ':' and '\n' as the separators; a missing property or other values return
      // early.
      if(fs == null ||
         ps == null ||
         ls == null ||
         !ls.equals("\n") ||
         !ps.equals(":") ||
         !fs.equals("/"))
        return;
      
      Adapter.scWindow = Color.white;
      Adapter.scWindowText = Color.black;
      Adapter.scTextHighlight = new Color(49, 106, 197);
      Adapter.scControl = Color.lightGray;
      Adapter.scControlText = Color.black;
      Adapter.scText = Color.white;
      Adapter.scTextText = Color.black;
      Adapter.scControlHighlight = Color.white;
      Adapter.scControlLtHighlight = new Color(224, 224, 224);
      Adapter.scControlShadow = Color.gray;
      Adapter.scControlDkShadow = Color.black;

      // child components are always active
      Adapter.s_bChildIsAlwaysActive = true;
    }
    catch(Throwable e)
    {
    }
  }
}
