/*
 * Dialog for a JDBC source that goes through ODBC: it sets the driver and ODBC flag on the source,
 * then adds the name page followed by the JDBC page.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.source.JDBC;
import com.f1j.data.source.Source;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;

public class OdbcSourceDialog extends SourceDialog {
   boolean finished = false;

   public OdbcSourceDialog(Component component, JBook book, Source source) {
      super(component, book, source, 1073741940, 0);
      ((JDBC)this.getSource()).setDriverName("sun.jdbc.odbc.JdbcOdbcDriver");
      ((JDBC)this.getSource()).setODBC(true);
      this.addPage(new SourceNamePage(this));
      this.addPage(new JdbcPage(this));
   }

   /**
    * The flag is set even when closeIfValid keeps the dialog open.
    */
   void finish() {
      this.finished = true;
      this.closeIfValid();
   }

   boolean isFinished() {
      return this.finished;
   }
}
