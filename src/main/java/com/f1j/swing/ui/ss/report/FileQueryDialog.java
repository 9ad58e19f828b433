package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataQueryCollection;
import com.f1j.data.DataSourceCollection;
import com.f1j.data.handler.Text;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.FileQuery;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.QueryRow2;
import com.f1j.data.query.QueryValue2;
import com.f1j.data.source.Source;
import com.f1j.data.source.SourceImpl;
import com.f1j.swing.engine.ss.JBook;
import com.quavivan.util.F1Exception;

import java.awt.Component;

/**
 * Base of the dialogs that define a query on a file source. Given no query, the dialog makes one
 * in the source and deletes it again when it is canceled. Its pages may show a preview of the
 * query's first rows in a book of the dialog's own, whose file source reads the same file.
 */
class FileQueryDialog extends ReportDialogBase
{
  private final Source source;
  private DataQuery query;
  private boolean ownsQuery;
  private JBook previewBook;

  FileQueryDialog( Component parent, JBook book, Source source, DataQuery query, int titleId )
  {
    super( parent, book, titleId );
    this.source = source;
    if( query == null )
    {
      DataQueryCollection queries = source.getDataQueryCollection();
      // Tries the prefix with 1, then 2, and so on, and takes the first name not in use; if the
      // prefix plus 1 and 2 both exist, the name ends in 3.
      String prefix = getResourceString( 1073741901 );
      int count = 1;
      String name;
      do
        name = prefix + String.valueOf( count++ );
      while( queries.find( name ) != null );
      try
      {
        query = queries.factory( name );
        ownsQuery = true;
      }
      catch( F1Exception e )
      {
        // When the factory fails, the error is reported, the query stays null and ownsQuery stays
        // false.
        handleError( e );
      }
    }
    this.query = query;
  }

  /** The query defined; null when the dialog made it and was canceled. */
  DataQuery getQuery()
  {
    return query;
  }

  Source getDataSource()
  {
    return source;
  }

  FileQuery getDataQuery()
  {
    return (FileQuery) query;
  }

  protected void releaseResources()
  {
    // Only a query this dialog made is deleted. The fields are cleared afterwards, so a second
    // call deletes nothing.
    if( ownsQuery && query != null )
      source.getDataQueryCollection().delete( query );
    ownsQuery = false;
    query = null;
    super.releaseResources();
  }

  // ---- preview

  /** The book the preview is shown in. */
  JBook createPreviewBook()
  {
    previewBook = new JBook();
    return previewBook;
  }

  /** The preview book is emptied. */
  void resetPreview( JBook book ) throws F1Exception
  {
    book.clearRange( 0, 0, book.getMaxRow(), book.getMaxCol(), (short) 3 );
  }

  /** The preview book's source of the type, made on first use. */
  Source getSourceOfType( int type ) throws F1Exception
  {
    // Reuses the first source of the type in the preview book, and makes one only when none
    // exists.
    DataSourceCollection sources = previewBook.getDataSourceCollection();
    Source[] all = sources.get();
    for( int i = 0; i < all.length; i++ )
      if( all[i].getType() == type )
        return all[i];
    return sources.factory( sources.generateName(), type );
  }

  /** The query of the preview book's file source, handled as the dialog's query is. */
  DataQuery getPreviewQuery() throws F1Exception
  {
    DataQuery preview = ( (SourceImpl) getSourceOfType( 2 ) ).getFirstDataQuery( true );
    // The handler type is copied so the preview parses the file the same way as the dialog's
    // query.
    if( preview.getDataHandlerType() != query.getDataHandlerType() )
      preview.setDataHandlerType( query.getDataHandlerType() );
    return preview;
  }

  /** The preview handler takes the start row and column settings of the query's handler. */
  void initHandler( Text control )
  {
    // If the query's handler is not a Text handler, the control keeps its own settings.
    if( query.getDataHandler() instanceof Text )
      control.copySettings( (Text) query.getDataHandler() );
  }

  /** Shows the field names in the first row of the preview book and the rows below them. */
  void showPreview( JBook book, QueryMetaData metaData, QueryRow2[] rows ) throws F1Exception
  {
    // With no metadata nothing is written and the book is left as it was.
    if( metaData == null )
      return;
    int fields = metaData.getFieldCount();
    for( int col = 0; col < fields; col++ )
      book.setText( 0, col, metaData.getFieldName( col ) );
    // Query row i goes to book row i + 1, because row 0 holds the field names. With null rows only
    // the names are written.
    for( int row = 0; rows != null && row < rows.length; row++ )
    {
      for( int col = 0; col < fields; col++ )
      {
        QueryValue2 value = rows[row].getValue( col );
        // A null value writes nothing, so the cell keeps what it had; resetPreview clears the book
        // first.
        if( value != null && !value.isNull() )
          book.setText( row + 1, col, value.getString() );
      }
    }
  }
}
