package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.data.query.ESortType;
import com.f1j.data.query.JdbcQuery;

/**
 * The sort a group gets when none is chosen. A database query can leave a group unsorted; the
 * rows of any other query must come sorted on the group's field, so its groups sort ascending.
 */
class SortTypeResolver
{
  private final boolean constrained;
  private final MetaDataModel metaData;

  SortTypeResolver( DataQuery query, MetaDataModel metaData )
  {
    // Only a database query may leave a group unsorted.
    this.constrained = !( query instanceof JdbcQuery );
    this.metaData = metaData;
  }

  /** The default sort of a group on the field (a display name); none for a name no field has. */
  ESortType getSortType( String fieldName )
  {
    // A database query, or a name no field has (findField below 0), gets no sort.
    if( !constrained || metaData.findField( fieldName ) < 0 )
      return ESortType.None;
    return ESortType.Ascending;
  }
}
