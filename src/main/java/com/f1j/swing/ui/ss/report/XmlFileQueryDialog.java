package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.source.Source;
import com.f1j.swing.engine.ss.JBook;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Defines a query that reads an XML file: its page lists the fields the file's rows have, as the
 * XML handler reads them.
 */
class XmlFileQueryDialog extends FileQueryDialog
{
  XmlFileQueryDialog( Component parent, JBook book, Source source, DataQuery query )
  {
    super( parent, book, source, query, 1073741948 );
    // The handler type is set only when a query exists and holds another type. A failure is
    // reported, and the page is still added.
    if( getQuery() != null && getQuery().getDataHandlerType() != 5 )
    {
      try
      {
        getQuery().setDataHandlerType( 5 );
      }
      catch( Exception e )
      {
        handleError( e );
      }
    }
    addPage( new FieldsPage( this ) );
  }

  /** The page of the fields: built here, not from a template. */
  static class FieldsPage extends QueryPage
  {
    private final DefaultListModel fields = new DefaultListModel();

    FieldsPage( FileQueryDialog host )
    {
      super( host, 0 );
    }

    protected void initControls()
    {
      // The layout and the list are set after the base controls are built.
      super.initControls();
      setLayout( new BorderLayout() );
      add( new JScrollPane( new JList( fields ) ), BorderLayout.CENTER );
    }

    public void loadData() throws Throwable
    {
      // The list is cleared first so that loading again does not repeat fields. Null metadata
      // leaves the list empty.
      fields.clear();
      QueryMetaData metaData = getDataQuery().getMetaData( true );
      for( int i = 0; metaData != null && i < metaData.getFieldCount(); i++ )
        fields.addElement( metaData.getFieldName( i ) );
    }
  }
}
