/*
 * Wizard page where the user picks a named format and a cell number format for each measure
 * column, and chooses an ascending or descending sort order. createCustomControl builds a
 * three-column table on a ColumnFormatTableModel, with combo editors on columns 1 and 2. When the
 * page needs a reload, onShow fills one row per measure name from the builder's ColumnModel. apply
 * clears that model's formats and writes each row back, parsing cell formats under the book lock,
 * then stores the sort direction. createCustomControl must run before onShow, because onShow uses
 * the table and tableModel it creates.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.ToggleState;
import com.quavivan.util.FormatSections;
import com.quavivan.util.Group;
import com.quavivan.util.StringHelpers;
import com.quavivan.util.ControlSpec;

import java.awt.FontMetrics;

import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

class ColumnFormatPanel extends ReportPage
{
  //table model
  private ColumnFormatTableModel tableModel;

  private BaseTable table = null;
  private JRadioButton descRadio;
  private JRadioButton ascRadio;

  /**
   * Fetched from the report builder on every onShow; apply writes into it, so apply relies on
   * onShow having run first.
   */
  private ColumnModel columnModel;
  /**
   * Value format strings from the book; the column 2 combo editor offers them and they set that
   * column's width.
   */
  private String formats[];
  /**
   * Named formats padded to 12 entries; entry 0 goes to the table model as its default format, and
   * indexOfFormat returns positions in this array.
   */
  private String formatNames[];
  /**
   * Width of the column 0 header plus 10 pixels; onShow uses it as the floor when widening column
   * 0 for long measure names.
   */
  private int columnWidth;

  ColumnFormatPanel( DialogHost d )
  {
    super( d, 1073742093 );
    setFinishAllowed( true );
  }

  protected void initControls()
  {
    super.initControls();
    ascRadio = getRadioButton( 1073873131 );
    descRadio = getRadioButton( 1073873132 );
  }

  /**
   * Creates custom control for the given specification.
   *
   * @param spec
   *            specification from control list.
   * @return control to use
   */
  public JComponent createCustomControl( ControlSpec spec )
  {
    switch( spec.id )
    {
    case 1073873130:
      // Value formats are read for the book group's basic locale.
      formats = getBookModel().getBook().getValueFormats( 0,
        getBookModel().getBook().getGroup().getBasicLocaleInfo() );
      formatNames = ReportDialogBase.padArray(
        splitItems( getText( 1073742095 ) )
        , 12, 0 ); // pad array to 12 entries
        String[] columnNames =
        splitItems( getText( 1073742094 ) );

      tableModel = new ColumnFormatTableModel( this,
          columnNames, formatNames[0]);

      table = new BaseTable( tableModel, false );
      // set up combo box editors for the format columns
      table.setColumnEditor( createComboEditor( formatNames, false ),
        1 );
      table.setColumnEditor( createFormatComboEditor( formats, true, false ),
        2 );

      // set row height
      int rowHeight = getRowHeight();
      table.setRowHeight( rowHeight );

      FontMetrics fontMetrics = table.getFontMetrics( table.getFont() );

      // Each column width is the text width plus 10 pixels; combo entries also add the row height.
      // Example: a 60-pixel header gives a width of 70.
      columnWidth = fontMetrics.stringWidth( columnNames[0] ) + 10;
      table.setColumnMinWidth( 0, columnWidth );
      table.setColumnPreferredWidth( 0, columnWidth );

      int fontWidth = fontMetrics.stringWidth( columnNames[1] ) + 10;
      table.setColumnMinWidth( 1, fontWidth );
      // set column width
      for( int i = 0; i < formatNames.length; i++ )
      {
        int width = fontMetrics.stringWidth( formatNames[i] ) +
          rowHeight + 10;
        if( width > fontWidth )
            fontWidth = width;
      }
      // Column 1 is capped at its widest entry, while column 2 gets only a minimum and a preferred
      // width, so only column 2 can grow past its content.
      table.setColumnMaxWidth( 1, fontWidth );
      table.setColumnPreferredWidth( 1, fontWidth );

      fontWidth = fontMetrics.stringWidth( columnNames[2] ) + 10;
      table.setColumnMinWidth( 2, fontWidth );

      for( int i = 0; i < formats.length; i++ )
      {
        int width = fontMetrics.stringWidth( formats[i] ) + rowHeight + 10;

        if( width > fontWidth )
          fontWidth = width;
      }
      table.setColumnPreferredWidth( 2, fontWidth );

      JScrollPane scrollPane = new JScrollPane( table );
      // The table is attached to its scroll pane before its layout is updated.
      table.attachScrollPane( scrollPane );
      table.updateLayout();

      return scrollPane;
    default:
      return super.createCustomControl( spec );
    }
  }

  protected void focusFirstControl()
  {
    // Starts editing the named-format cell of row 0.
    table.editCellAt( 0, 1 );
  }

  protected void onShow( ToggleState direction ) throws Throwable
  {
    super.onShow( direction );
    columnModel = getReportBuilder().getColumnModel();

    
    // Rows are rebuilt only when the page needs a reload; otherwise the user's edits from an
    // earlier visit stay.
    if( needsReload() )
    {
      tableModel.removeAllRows();

      String[] measureNames = columnModel.getMeasureNames();

      if( measureNames != null )
      {
        // A single row array is filled and passed to appendRow for each measure.
        Object[] row = new Object[tableModel.getColumnCount()];

        //get stringwidth here
        FontMetrics fontMetrics = table.getFontMetrics( table.getFont() );
        int maxWidth = columnWidth;

        for( int i = 0; i < measureNames.length; i++ )
        {
          row[0] = measureNames[i];

          // set custom block format
          int index = columnModel.getFormatIndex( measureNames[i] );

          // A negative format index leaves the named-format cell empty; otherwise it shows the
          // name at that index, so index 2 shows formatNames[2].
          row[1] = new CellText(
            formatNames, index < 0 ? "" : formatNames[index] );

          // get cell format
          String cellFormat = columnModel.getCellFormat( measureNames[i] );
          // A measure with no cell format gets an empty cell.
          row[2] = new CellText( formats, cellFormat == null ? "" : cellFormat );

          // append row
          tableModel.appendRow( row );

          int curWidth = fontMetrics.stringWidth( measureNames[i] ) + 10 ;
          if( curWidth > maxWidth )
            maxWidth = curWidth;
        }

        table.setColumnMinWidth(0, maxWidth);
        table.setColumnPreferredWidth(0, maxWidth);
        table.updateLayout();
      }

      // The two radio buttons always end up opposite, following the model's ascending flag.
      ascRadio.setSelected( columnModel.isAscending() );
      descRadio.setSelected( !columnModel.isAscending() );
    }
  }

  /**
   * Returns the position of formatName in formatNames, ignoring case; a null or unknown name gives
   * 0, the same as the first entry.
   */
  private int indexOfFormat( String formatName )
  {
    if( formatName != null )
    {
      for( int i = 0; i < formatNames.length; i++ )
        if( formatName.equalsIgnoreCase( formatNames[i] ) )
          return i;

      return 0;
    }

    return 0; // not found
  }

  /**
   * Parses a user-entered format string with the book group's parser and locale and returns it
   * re-rendered by FormatSections. A null value returns null, and an unparsable string throws a
   * Throwable carrying resource text 16.
   */
  private String parseValue( String value ) throws Throwable
  {
    if( value != null )
    {
      // The lock is held while the group is used and is released in finally, even when parsing
      // throws.
      getBookModel().getLock();

      try
      {
        Group group = getBookModel().getBook().getGroup();

        FormatSections fs = new FormatSections( 0, false );
        if( fs.parse( group,
          group.getStringParser( value ), null,
          group.getBasicLocaleInfo() ) )
        {
          return fs.format( group );
        }
        else
        {
          throw new Throwable( getText( 16 ) );
        }
      }
      finally
      {
        getBookModel().releaseLock();
      }
    }

    return null;
  }

  protected boolean apply() throws Throwable
  {
    if( !super.apply() )
      return false;

    // apply format for all columns
    int rows = tableModel.getRowCount();
    
    // Formats are cleared first, so a row without a column name or format name is left with no
    // format.
    columnModel.clearFormats();

    for( int i = 0; i < rows; i++ )
    {
      String columnName = tableModel.getCellString( i, 0 );
      if( !StringHelpers.isNullOrEmpty( columnName, true ) )
      {
        // update column name format
        String formatName = tableModel.getCellString( i, 1 );
        if( !StringHelpers.isNullOrEmpty( formatName, true ) )
        {
          int index = indexOfFormat( formatName );
          // A cell format is parsed and stored only when the index is above 0; index 0, meaning
          // the default or an unknown name, stores null.
          columnModel.setFormat( columnName, index, 
            index>0 ? parseValue( tableModel.getCellString(i, 2) ) : null );
        }
      }
    }

    // update sort order
    if( ascRadio.isSelected() )
    {
      // Both branches set sorted to true; only the direction follows the radio buttons.
      columnModel.setAscending( true );
      columnModel.setSorted( true );
    }
    else
    {
      columnModel.setAscending( false );
      columnModel.setSorted( true );
    }

    return true;
  }

  protected boolean finish() throws Throwable
  {
    // The result of apply is ignored here, but a Throwable from parseValue still propagates and
    // stops finish.
    apply();
    return super.finish();
  }
}
