/*
 * Holds a Group with its own new Cell, FormatSections (built with 0 and false) and FormatBuffer;
 * the constructor passes the flags to the base class and then fills these fields once.
 */
package com.f1j.swing.tools;

import com.quavivan.util.FormatBuffer;
import com.quavivan.util.Group;
import com.quavivan.util.Cell;
import com.quavivan.util.FormatSections;

public class FormatGroupBuffer extends GroupBuffer
{
   private Group group;
   private Cell store;
   private FormatSections cache;
   private FormatBuffer formatBuffer;

   public FormatGroupBuffer(Group group, int flags)
   {
      super(flags);
      initFields(group);
   }

   private void initFields(Group group)
   {
      this.group = group;
      store = new Cell();
      cache = new FormatSections(0, false);
      formatBuffer = new FormatBuffer();
   }
}
