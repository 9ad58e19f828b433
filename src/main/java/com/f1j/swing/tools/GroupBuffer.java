package com.f1j.swing.tools;

import javax.swing.JTextField;

/**
 * A text field whose entry is read in the locale of a group; the width is given in columns.
 */
public class GroupBuffer extends JTextField
{
   /**
    * Columns set only the preferred width; the text length is not limited.
    */
   public GroupBuffer(int columns)
   {
      super(columns);
   }
}
