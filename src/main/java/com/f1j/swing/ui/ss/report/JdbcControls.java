package com.f1j.swing.ui.ss.report;

import com.f1j.data.source.JDBC;
import com.quavivan.util.ControlSpec;
import com.quavivan.util.F1Exception;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The connection fields of a JDBC source on its page: the driver and the database URL (each
 * offering the ones used recently, the URLs of the driver chosen), the user and the password.
 * A password left empty keeps the one the source has.
 */
class JdbcControls
{
   private final JdbcPage page;
   private final JComboBox driverCombo = new JComboBox();
   private final JComboBox urlCombo = new JComboBox();
   private final JTextField userField = new JTextField(20);
   private final JPasswordField passwordField = new JPasswordField(20);

   JdbcControls(JdbcPage page) {
      this.page = page;
   }

   /** Puts the fields on the page, under the controls of its template. */
   void createControls() {
      driverCombo.setEditable(true);
      urlCombo.setEditable(true);
      String[] drivers = DataManagerDlg.getSettings().getRecentDrivers();
      for (int i = 0; drivers != null && i < drivers.length; i++) {
         driverCombo.addItem(drivers[i]);
      }
      // The page hears every driver change. actionPerformed here reacts only to events whose
      // source is driverCombo.
      driverCombo.addActionListener(page);
      JPanel panel = new JPanel(new GridBagLayout());
      JComponent[] fields = { driverCombo, urlCombo, userField, passwordField };
      for (int row = 0; row < fields.length; row++) {
         panel.add(fields[row], new GridBagConstraints(0, row, 1, 1, 1, 0, GridBagConstraints.WEST,
               GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
      }
      page.add(panel);
   }

   /** The page's template holds no control of these. */
   JComponent createCustomControl(ControlSpec spec) {
      return null;
   }

   void load(JDBC jdbc) {
      driverCombo.setSelectedItem(jdbc.getDriverName());
      // The list is filled with the driver's URLs before the saved URL is selected, because
      // filling clears the list.
      fillUrls(jdbc.getDriverName());
      urlCombo.setSelectedItem(jdbc.getDatabase());
      userField.setText(jdbc.getUserName());
      // The stored password is never shown. An empty field means keep the source's password, since
      // save only sets a non-empty one.
      passwordField.setText("");
   }

   /** Stores the fields in the source; the driver and URL become recent ones. */
   void save(JDBC jdbc) throws F1Exception {
      // Blank or whitespace-only entries come back as null, so nothing blank is stored or
      // remembered.
      String driver = text(driverCombo.getSelectedItem());
      String url = text(urlCombo.getSelectedItem());
      jdbc.setDriverName(driver);
      jdbc.setDatabase(url);
      jdbc.setUserName(ReportDialogBase.getFieldText(userField));
      if (passwordField.getPassword().length > 0) {
         jdbc.setPassword(new String(passwordField.getPassword()));
      }
      // Recent URLs are kept per driver, so a URL is remembered only together with a non-blank
      // driver.
      if (driver != null) {
         DataManagerDlg.getSettings().addRecentDriver(driver);
         if (url != null) {
            DataManagerDlg.getSettings().addRecentUrl(driver, url);
         }
      }
   }

   /** A driver chosen offers its recent URLs. */
   void actionPerformed(ActionEvent event) {
      if (event.getSource() == driverCombo) {
         // Refilling the list clears the selection. The URL chosen or typed before the driver
         // change is kept and put back.
         Object url = urlCombo.getSelectedItem();
         fillUrls(text(driverCombo.getSelectedItem()));
         urlCombo.setSelectedItem(url);
      }
   }

   private void fillUrls(String driver) {
      urlCombo.removeAllItems();
      String[] urls = null;
      if (driver != null) {
         try {
            urls = DataManagerDlg.getSettings().getRecentUrls(driver);
         } catch (F1Exception e) {
            // a driver not used before has no recent URLs
         }
      }
      for (int i = 0; urls != null && i < urls.length; i++) {
         urlCombo.addItem(urls[i]);
      }
   }

   /**
    * Trims and turns blank into null: "  x  " gives "x", "   " gives null, and a null item gives
    * null.
    */
   private static String text(Object item) {
      if (item == null) {
         return null;
      }
      String s = item.toString().trim();
      return s.length() == 0 ? null : s;
   }
}
