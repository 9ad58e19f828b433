/*
 * Offers every column of the query's shown tables for a new join, skipping columns whose isAll is
 * true. The same names fill both the left and the right combo in the same order. The columns list
 * holds the Column objects in that order, so a combo index maps straight back to its column. The
 * OK action reads the four selections and adds one relationship to the query by column
 * identifiers.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Column;
import com.f1j.data.jdbc.QueryDefinition;
import com.f1j.data.jdbc.Table;
import com.f1j.swing.engine.ss.JBook;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Joins two columns of the tables shown: the left and the right column (as table.column), the
 * kind of join and the comparison. OK adds the relation to the query.
 */
class ColumnDialog extends JDialog
{
   /**
    * Parallel to the items of both column combos: item i in either combo is columns.get(i).
    */
   private final ArrayList columns = new ArrayList();
   private final JComboBox leftCombo = new JComboBox();
   private final JComboBox rightCombo = new JComboBox();
   /**
    * The join and operator indexes are passed unchanged to addRelationshipById.
    */
   private final JComboBox joinCombo = new JComboBox(RelationDialog.JOINS);
   private final JComboBox operatorCombo = new JComboBox(RelationDialog.OPERATORS);

   ColumnDialog(JBook book, ReportPanel panel)
   {
      // Owned by the panel's window and modal across the whole application.
      super(SwingUtilities.getWindowAncestor(panel), ModalityType.APPLICATION_MODAL);
      // Captured by the OK action below, so the relation goes into the same query the combos were
      // filled from.
      final QueryDefinition query = panel.getQueryDefinition();
      for (int t = 0; t < query.getTableCount(); t++)
      {
         Table table = query.getTable(t);
         // Hidden tables add no columns.
         if (!table.isShown())
            continue;
         for (int c = 0; c < table.getColumnCount(); c++)
         {
            Column column = table.getColumn(c);
            if (column.isAll())
               continue;
            columns.add(column);
            // For example, a table orders with a column id is listed as orders.id.
            String name = table.getName() + "." + column.getName();
            leftCombo.addItem(name);
            rightCombo.addItem(name);
         }
      }
      // Two rows: the left and right columns, then the join kind and the operator.
      JPanel fields = new JPanel(new GridLayout(2, 2, 6, 6));
      fields.add(leftCombo);
      fields.add(rightCombo);
      fields.add(joinCombo);
      fields.add(operatorCombo);
      getContentPane().add(fields, BorderLayout.CENTER);
      getContentPane().add(RelationDialog.buttons(this, book, () -> {
         int left = leftCombo.getSelectedIndex();
         int right = rightCombo.getSelectedIndex();
         // An empty combo gives -1, and the same column on both sides (for example 2 and 2) adds
         // no relation.
         if (left >= 0 && right >= 0 && left != right)
            query.addRelationshipById(joinCombo.getSelectedIndex(), ((Column) columns.get(left)).getIdentifier(),
                  ((Column) columns.get(right)).getIdentifier(), operatorCombo.getSelectedIndex());
      }), BorderLayout.SOUTH);
      // Sized after all content is added, then centred on the panel.
      pack();
      setLocationRelativeTo(panel);
   }
}
