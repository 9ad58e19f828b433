package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;

/**
 * Defines a query that reads a delimited text file: its one page sets the delimiters, the text
 * qualifier and the treatment of consecutive delimiters, with a preview of the rows.
 */
class TextFileQueryDialog extends FileQueryDialog
{
  TextFileQueryDialog( Component parent, JBook book, Source source, DataQuery query )
  {
    // The value goes unchanged to FileQueryDialog; XmlFileQueryDialog passes the same one.
    super( parent, book, source, query, 1073741948 );
    addPage( new TextImportDlg( this ) );
  }
}
