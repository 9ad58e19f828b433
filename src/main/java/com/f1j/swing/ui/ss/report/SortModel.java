package com.f1j.swing.ui.ss.report;

import com.quavivan.util.StringArray;

/**
 * The measure fields of the report: every field of the query that is not a group field can be
 * chosen; the chosen ones keep their order.
 */
class SortModel
{
  private String[] allNames = new String[0];
  private String[] selectedNames = new String[0];

  SortModel( MetaDataModel metaModel, GroupingModel groupingModel )
  {
    reset( metaModel, groupingModel );
  }

  /**
   * Rebuilds the choosable names from the query's fields less the group fields; a chosen name
   * that is no longer choosable is dropped.
   */
  void reset( MetaDataModel metaModel, GroupingModel groupingModel )
  {
    StringArray names = new StringArray( metaModel == null ? null : metaModel.getFieldNames(), false, false, false );
    String[] groups = groupingModel == null ? null : groupingModel.getGroupFields();
    if( groups != null )
      for( int i = 0; i < groups.length; i++ )
        names.remove( groups[i] );
    allNames = names.getArray();

    StringArray kept = new StringArray();
    // The chosen names keep their old order: with B and A chosen and A now a group field, only B
    // is left.
    for( int i = 0; i < selectedNames.length; i++ )
      if( names.find( selectedNames[i] ) >= 0 )
        kept.add( selectedNames[i] );
    selectedNames = kept.getArray();
  }

  String[] getAllNames()
  {
    return allNames;
  }

  String[] getSelectedNames()
  {
    return selectedNames;
  }

  void setSelectedNames( String[] names )
  {
    // The array is kept as given; it is not checked against the choosable names.
    selectedNames = names == null ? new String[0] : names;
  }
}
