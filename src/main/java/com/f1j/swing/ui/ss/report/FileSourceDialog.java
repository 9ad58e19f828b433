package com.f1j.swing.ui.ss.report;

import com.f1j.data.source.File;
import com.f1j.data.source.Source;
import com.f1j.swing.engine.ss.JBook;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Defines a file data source: its name, and the file it reads (a path, or a URL) with the kind
 * of data in it: delimited text (handler 2), text in fixed positions (4) or XML (5). The kind
 * decides which query dialog the source's queries are made with.
 */
public class FileSourceDialog extends SourceDialog {
   public FileSourceDialog(Component component, JBook book, Source source) {
      super(component, book, source, 1073741940, 2);
      this.addPage(new SourceNamePage(this));
      this.addPage(new FilePage(this));
   }

   /** The file page: built here, not from a template. */
   static class FilePage extends SourcePage {
      /** The kinds of data offered, as handler types, with the file pattern each is known by. */
      private static final int[] TYPES = { 2, 4, 5 };
      /**
       * This array runs parallel to TYPES: combo index i stands for handler TYPES[i]. Both must
       * keep the same order and length, and actionPerformed picks indexes 0 to 2 by file
       * extension.
       */
      private static final String[] PATTERNS = { "*.csv;*.txt", "*.prn", "*.xml" };

      private final JTextField pathField = new JTextField(30);
      private final JButton browseButton = new JButton("...");
      private final JComboBox typeCombo = new JComboBox(PATTERNS);

      FilePage(FileSourceDialog dialog) {
         super(dialog, 0);
      }

      protected void initControls() {
         super.initControls();
         JPanel path = new JPanel(new BorderLayout());
         path.add(pathField, BorderLayout.CENTER);
         path.add(browseButton, BorderLayout.EAST);
         JPanel fields = new JPanel(new GridLayout(2, 1, 0, 6));
         fields.add(path);
         fields.add(typeCombo);
         this.add(fields);
         browseButton.addActionListener(this);
         pathField.getDocument().addDocumentListener(this);
         typeCombo.addActionListener(this);
      }

      public void loadData() throws Throwable {
         super.loadData();
         File file = (File)this.getSource();
         pathField.setText(file.getFilePath() == null ? "" : file.getFilePath());
         // A handler type not in TYPES leaves the combo's selection as it was.
         for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == file.getDataHandlerType()) {
               typeCombo.setSelectedIndex(i);
            }
         }
      }

      public void saveData() throws Throwable {
         super.saveData();
         File file = (File)this.getSource();
         file.setFilePath(ReportDialogBase.getFieldText(pathField));
         // With no selection (-1), the first type, delimited text (2), is saved.
         file.setDefaultDataHandlerType(TYPES[Math.max(0, typeCombo.getSelectedIndex())]);
      }

      public void actionPerformed(ActionEvent event) {
         if (event.getSource() == browseButton) {
            // The chooser opens at the text in the path field.
            JFileChooser chooser = new JFileChooser(pathField.getText());
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
               pathField.setText(chooser.getSelectedFile().getPath());
               String name = chooser.getSelectedFile().getName().toLowerCase();
               // The name is lowercased first, so ".XML" also matches. ".xml" selects index 2
               // (handler 5), ".prn" selects index 1 (handler 4), and anything else selects
               // delimited text.
               typeCombo.setSelectedIndex(name.endsWith(".xml") ? 2 : name.endsWith(".prn") ? 1 : 0);
            }
         }
         // Any action, including a combo change or a canceled browse, marks the page modified.
         this.setModified(true);
         super.actionPerformed(event);
      }
   }
}
