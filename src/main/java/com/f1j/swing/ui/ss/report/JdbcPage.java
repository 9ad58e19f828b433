/*
 * Page of the ODBC source dialog that hands its JDBC-specific controls to a JdbcControls helper.
 * The helper builds them, gets first chance at custom controls and action events, and loads and
 * saves them against the dialog's source cast to JDBC. Its extra button finishes the dialog, and
 * that button is hidden when the dialog created the source itself.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.source.JDBC;
import com.quavivan.util.ControlSpec;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;

public class JdbcPage extends SourcePage {
   private JdbcControls customControls = new JdbcControls(this);
   private JButton testButton;

   public JdbcPage(OdbcSourceDialog dialog) {
      super(dialog, 1073741932);
   }

   protected void initControls() {
      super.initControls();
      this.customControls.createControls();
      this.testButton = super.getButton(1073872974);
      if (this.getDialog().isOwnsSource()) {
         this.testButton.setVisible(false);
      }

   }

   public JComponent createCustomControl(ControlSpec spec) {
      JComponent control = this.customControls.createCustomControl(spec);
      return control == null ? super.createCustomControl(spec) : control;
   }

   public void loadData() throws Throwable {
      super.loadData();
      this.customControls.load((JDBC)this.getSource());
   }

   public void saveData() throws Throwable {
      this.customControls.save((JDBC)this.getSource());
   }

   public void actionPerformed(ActionEvent event) {
      this.customControls.actionPerformed(event);
      super.actionPerformed(event);
      // The helper and the base see the click first; only then does finish mark the dialog and try
      // to close it.
      if (event.getSource() == this.testButton) {
         ((OdbcSourceDialog)super.getDialog()).finish();
      }

   }
}
