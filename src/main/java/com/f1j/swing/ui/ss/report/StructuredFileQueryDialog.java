/*
 * Sets up a file query dialog that switches its query to data handler type 4, then adds a single
 * positions page. When loading, the page shows the handler's positions in a text field. When
 * saving, it parses the field back into positions. Both times it casts the handler to
 * PositionalText.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.handler.PositionalText;
import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.swing.engine.ss.JBook;
import com.quavivan.util.StringHelpers;

import java.awt.Component;
import java.util.StringTokenizer;

import javax.swing.JTextField;

/**
 * Defines a query that reads text in fixed positions: its page takes the positions the fields
 * start at, as numbers separated by commas.
 */
class StructuredFileQueryDialog extends FileQueryDialog
{
  StructuredFileQueryDialog( Component parent, JBook book, Source source, DataQuery query )
  {
    super( parent, book, source, query, 1073741948 );
    // Only a query not already of type 4 is changed; if the switch fails, the error goes to
    // handleError and the page is still added.
    if( getQuery() != null && getQuery().getDataHandlerType() != 4 )
    {
      try
      {
        getQuery().setDataHandlerType( 4 );
      }
      catch( Exception e )
      {
        handleError( e );
      }
    }
    addPage( new PositionsPage( this ) );
  }

  /** The page of the positions: built here, not from a template. */
  static class PositionsPage extends QueryPage
  {
    private final JTextField positionsField = new JTextField( 30 );

    PositionsPage( FileQueryDialog host )
    {
      super( host, 0 );
    }

    protected void initControls()
    {
      super.initControls();
      // The page listens to the field's document, so typing in the field is reported to the page.
      add( positionsField );
      positionsField.getDocument().addDocumentListener( this );
    }

    public void loadData() throws Throwable
    {
      int[] positions = ( (PositionalText) getDataQuery().getDataHandler() ).getDataPositions();
      StringBuffer text = new StringBuffer();
      // Null positions give an empty field; for example, {0, 10, 25} becomes "0, 10, 25".
      for( int i = 0; positions != null && i < positions.length; i++ )
        text.append( i > 0 ? ", " : "" ).append( positions[i] );
      positionsField.setText( text.toString() );
    }

    public void saveData() throws Throwable
    {
      String text = StringHelpers.toNullIfPossible( positionsField.getText(), true );
      // Commas, spaces and semicolons all separate numbers, so "0, 10;25" gives {0, 10, 25}; a
      // null text gives no positions.
      StringTokenizer tokens = new StringTokenizer( text == null ? "" : text, ", ;" );
      int[] positions = new int[tokens.countTokens()];
      // A token that is not an integer makes parseInt throw before the handler's positions are
      // changed.
      for( int i = 0; i < positions.length; i++ )
        positions[i] = Integer.parseInt( tokens.nextToken() );
      ( (PositionalText) getDataQuery().getDataHandler() ).setDataPositions( positions );
    }
  }
}
