package com.f1j.swing.ui.ss.report;

import java.util.HashMap;

/**
 * The measure columns of the report the wizard builds: the chosen measures in their order, each
 * with its summary (the index of the block format chosen for it, 0 the default, -1 none chosen)
 * and the number format of its cells, and the direction the detail rows sort in.
 */
class ColumnModel
{
  private String[] measureNames = new String[0];
  private final HashMap formatIndexes = new HashMap();
  private final HashMap cellFormats = new HashMap();
  private boolean ascending = true;
  private boolean sorted;

  ColumnModel( MetaDataModel metaModel, SortModel sortModel, GroupingModel groupingModel )
  {
    reset( metaModel, sortModel, groupingModel );
  }

  /**
   * The measures are the names chosen in the sort model; formats of measures no longer chosen
   * are forgotten.
   */
  void reset( MetaDataModel metaModel, SortModel sortModel, GroupingModel groupingModel )
  {
    // A null sort model gives no measures, so every format is dropped.
    measureNames = sortModel == null ? new String[0] : sortModel.getSelectedNames();
    HashMap keptIndexes = new HashMap();
    HashMap keptFormats = new HashMap();
    for( int i = 0; i < measureNames.length; i++ )
    {
      // Keys are lower case, so "Sales" and "SALES" share one format and one cell format.
      String key = measureNames[i].toLowerCase();
      if( formatIndexes.containsKey( key ) )
        keptIndexes.put( key, formatIndexes.get( key ) );
      if( cellFormats.containsKey( key ) )
        keptFormats.put( key, cellFormats.get( key ) );
    }
    // Both maps are rebuilt from only the kept entries.
    formatIndexes.clear();
    formatIndexes.putAll( keptIndexes );
    cellFormats.clear();
    cellFormats.putAll( keptFormats );
  }

  String[] getMeasureNames()
  {
    return measureNames;
  }

  /**
   * Returns the same array as getMeasureNames, not a copy.
   */
  String[] getColumnFields()
  {
    return measureNames;
  }

  int getFormatIndex( String measureName )
  {
    // The measure name must not be null; -1 means no format was chosen.
    Integer index = (Integer) formatIndexes.get( measureName.toLowerCase() );
    return index == null ? -1 : index.intValue();
  }

  String getCellFormat( String measureName )
  {
    return (String) cellFormats.get( measureName.toLowerCase() );
  }

  void clearFormats()
  {
    formatIndexes.clear();
    cellFormats.clear();
  }

  void setFormat( String measureName, int formatIndex, String cellFormat )
  {
    String key = measureName.toLowerCase();
    formatIndexes.put( key, Integer.valueOf( formatIndex ) );
    // A null cell format removes the entry, so the measure keeps its own number format.
    if( cellFormat == null )
      cellFormats.remove( key );
    else
      cellFormats.put( key, cellFormat );
  }

  /**
   * The summary of each column, in column order; a column with none chosen has the default, 0.
   */
  int[] getAggregateTypes()
  {
    int[] types = new int[measureNames.length];
    for( int i = 0; i < types.length; i++ )
      types[i] = Math.max( 0, getFormatIndex( measureNames[i] ) );
    return types;
  }

  /**
   * The number format of each column's cells, in column order; null keeps the measure's own.
   */
  String[] getCustomFormats()
  {
    String[] formats = new String[measureNames.length];
    for( int i = 0; i < formats.length; i++ )
      formats[i] = getCellFormat( measureNames[i] );
    return formats;
  }

  boolean isAscending()
  {
    return ascending;
  }

  void setAscending( boolean ascending )
  {
    this.ascending = ascending;
  }

  boolean isSorted()
  {
    return sorted;
  }

  void setSorted( boolean sorted )
  {
    this.sorted = sorted;
  }
}
