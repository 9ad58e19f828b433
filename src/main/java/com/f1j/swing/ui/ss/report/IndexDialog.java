/*
 * Builds a modal dialog with one check box per column of the panel's selected table, each preset
 * from that column's unique flag. The action passed to RelationDialog.buttons copies every box
 * back into its column by index and then repaints that table's frame, so the bold columns update.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Column;
import com.f1j.data.jdbc.Table;
import com.f1j.swing.engine.ss.JBook;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Sets which columns of the selected table are unique (indexed): a check box per column. The
 * unique columns are shown in bold in the column lists.
 */
class IndexDialog extends JDialog
{
   IndexDialog(JBook book, final ReportPanel panel)
   {
      super(SwingUtilities.getWindowAncestor(panel), ModalityType.APPLICATION_MODAL);
      final Table table = panel.getSelectedTable();
      JPanel boxes = new JPanel(new GridLayout(0, 1));
      // With no table selected, count is 0: no boxes are made, no title is set, and the write-back
      // loop does nothing.
      final int count = table == null ? 0 : table.getColumnCount();
      final JCheckBox[] checks = new JCheckBox[count];
      for (int i = 0; i < count; i++)
      {
         Column column = table.getColumn(i);
         checks[i] = new JCheckBox(column.getDisplayName(), column.isUnique());
         // An isAll column's box is disabled, so it keeps its stored flag and is written back
         // unchanged.
         checks[i].setEnabled(!column.isAll());
         boxes.add(checks[i]);
      }
      if (table != null)
         setTitle(table.getName());
      getContentPane().add(new JScrollPane(boxes), BorderLayout.CENTER);
      getContentPane().add(RelationDialog.buttons(this, book, () -> {
         for (int i = 0; i < count; i++)
            table.getColumn(i).setUnique(checks[i].isSelected());
         panel.repaintTableFrame(table);
      }), BorderLayout.SOUTH);
      pack();
      setLocationRelativeTo(panel);
   }
}
