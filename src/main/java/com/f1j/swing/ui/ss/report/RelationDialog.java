package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Relationship;
import com.f1j.stdgui.tools.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Edits how a relation joins its two columns: the kind of join (inner, left or right outer, named
 * by their SQL keywords) and the comparison of the columns (by its SQL operator).
 */
class RelationDialog extends JDialog
{
   /**
    * The relationship stores indexes into these arrays: the join type indexes JOINS and the
    * operator indexes OPERATORS, so operator 1 is "<>".
    */
   static final String[] JOINS = { "INNER", "LEFT", "RIGHT" };
   static final String[] OPERATORS = { "=", "<>", ">", ">=", "<", "<=" };

   private final Relationship relation;
   private final JComboBox joinCombo = new JComboBox(JOINS);
   private final JComboBox operatorCombo = new JComboBox(OPERATORS);

   RelationDialog(JBook book, ReportPanel panel, Relationship relation)
   {
      super(SwingUtilities.getWindowAncestor(panel), ModalityType.APPLICATION_MODAL);
      this.relation = relation;
      // The title shows the relation as it was when the dialog opened; it does not follow the
      // combo boxes.
      setTitle(relation.getLeftColumn() + " " + OPERATORS[relation.getOperator()] + " " + relation.getRightColumn());
      joinCombo.setSelectedIndex(relation.getType());
      operatorCombo.setSelectedIndex(relation.getOperator());
      JPanel fields = new JPanel(new GridLayout(1, 2, 6, 0));
      fields.add(joinCombo);
      fields.add(operatorCombo);
      getContentPane().add(fields, BorderLayout.CENTER);
      // The relation changes only on OK; Cancel and closing the window leave it as it was.
      getContentPane().add(buttons(this, book, () -> {
         relation.setType(joinCombo.getSelectedIndex());
         relation.setOperator(operatorCombo.getSelectedIndex());
      }), BorderLayout.SOUTH);
      pack();
      setLocationRelativeTo(panel);
   }

   /** The OK and Cancel buttons of a designer dialog: OK runs the change, both close it. */
   static JPanel buttons(JDialog dialog, JBook book, Runnable change)
   {
      Resources resources = Resources.getResources(book.getBook().getGroup());
      DialogButton ok = new DialogButton(resources.getString(1073741834));
      DialogButton cancel = new DialogButton(resources.getString(1073741835));
      ok.addActionListener(e -> {
         // The change runs before the dialog closes; if it throws, dispose is never reached and
         // the dialog stays open.
         change.run();
         dialog.dispose();
      });
      cancel.addActionListener(e -> dialog.dispose());
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      panel.add(ok);
      panel.add(cancel);
      return panel;
   }
}
