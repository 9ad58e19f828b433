package com.f1j.swing.ui.ss.report;

import com.quavivan.util.StringHelpers;

/** RowTableModel for the column format table
 *   column 1 has custom column format names
 *   column 2 has column cell format
 */
public class ColumnFormatTableModel extends RowTableModel
{
  private String defaultFormat;
  private final ColumnFormatPanel panel;

  public ColumnFormatTableModel(ColumnFormatPanel panel, String[] columnNames)
  {
    super(columnNames);
    this.panel = panel;
  }

  public ColumnFormatTableModel(ColumnFormatPanel panel, String[] columnNames, String defaultFormatName)
  {
    this(panel, columnNames);
    defaultFormat = defaultFormatName;
  }

  /**
   * Check is cell editable
   * column 1 for custom format is editable always
   * column 2 for block format is editable only if custom format is set and not the default one
   * columns other than 1 and 2 are not editable
   *
   * @param  row     row number
   * @param  column  column number
   * @return         true if cell is editable or false otherwise
   */
  public boolean isCellEditable( int row, int column )
  {
    boolean editable;

    switch( column )
    {
      case 1: // custom column format
        editable = true;
        break;

      // A cell format is editable only while the row has a custom format other than the default.
      case 2: // column format

        // don't enable format editor for cells with default format
        String name = ((CellText) getValueAt( row, 1 ) ).getText();
        editable = !StringHelpers.isNullOrEmpty( name ) &&
          !name.equalsIgnoreCase( defaultFormat );

        break;

        default:
          editable = false;
    }

    return editable;
  }
  
  /**
   * Set value for column cell
   *
   * @param aValue  new cell value
   * @param row  row number
   * @param column   column number
   */
  public void setValueAt( Object aValue, int row, int column )
  {
    switch( column )
    {
      case 1:
      case 2:
        // for cellText
        setCellValue( row, column, aValue );
        
        fireTableRowsUpdated( row, row );
        break;

      default:
        super.setValueAt( aValue, row, column );
    }
    
    // Assumes defaultFormat is non-null and that a column 1 value is a String. Picking the default
    // format blanks the cell format.
    if( column == 1 && defaultFormat.equalsIgnoreCase( (String) aValue ))
    {
      // when set to default format, clear column format
      setValueAt( "", row, 2 );
    }
  }

  /**
   * The text of a cell: the value of a choice cell, the text of any other; null for an empty
   * cell.
   */
  String getCellString( int row, int column )
  {
    Object value = getValueAt( row, column );
    if( value instanceof CellText )
      return ( (CellText) value ).getValue();
    return value == null ? null : value.toString();
  }
}
