package com.f1j.swing.ui.ss.report;

import com.f1j.data.source.JDBC;
import com.f1j.data.source.Source;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;

/**
 * Source dialog for a JDBC database connection: the ODBC dialog's name and JDBC pages, for a
 * source that names its own driver instead of the JDBC-ODBC bridge.
 */
public class JdbcSourceDialog extends OdbcSourceDialog {
   public JdbcSourceDialog(Component component, JBook book, Source source) {
      // The source's driver name is read before the ODBC constructor runs, because that
      // constructor sets the bridge driver. A source that is not JDBC gives null.
      this(component, book, source, source instanceof JDBC ? ((JDBC)source).getDriverName() : null);
   }

   private JdbcSourceDialog(Component component, JBook book, Source source, String driverName) {
      super(component, book, source);
      // The ODBC dialog set the bridge driver; the source keeps the driver it had (none when new).
      JDBC jdbc = (JDBC)this.getSource();
      // The ODBC flag is cleared before the driver is restored.
      jdbc.setODBC(false);
      jdbc.setDriverName(driverName);
   }
}
