package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.data.query.ESortType;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoImpl;
import com.f1j.data.query.JdbcQuery;
import com.quavivan.util.InvalidNameException;

import java.util.ArrayList;

/**
 * The groups of the report the wizard builds: the fields grouped on, outer first, each with its
 * sort order and its check (condition) flag. A query the database sorts may leave a group
 * unsorted; the rows of any other query must come sorted on the group fields, so its groups
 * always sort (the sort types are constrained).
 */
class GroupingModel
{
  private MetaDataModel metaModel;
  private boolean sortConstrained;
  /**
   * Three parallel lists: index i in each describes the same group, so every add, remove or clear
   * must touch all three.
   */
  private final ArrayList fields = new ArrayList();
  private final ArrayList sortOrders = new ArrayList();
  private final ArrayList conditions = new ArrayList();

  GroupingModel( DataQuery query, MetaDataModel metaModel )
  {
    reset( query, metaModel );
  }

  /**
   * Takes the new query's fields; groups on fields the query no longer has are dropped.
   */
  void reset( DataQuery query, MetaDataModel metaModel )
  {
    this.metaModel = metaModel;
    // Only a JdbcQuery leaves groups free to be unsorted.
    sortConstrained = !( query instanceof JdbcQuery );
    // Walks backwards so a removal does not shift the indexes still to be visited.
    for( int i = fields.size(); i-- > 0; )
    {
      // With no metadata, every group is dropped.
      if( metaModel == null || metaModel.findField( (String) fields.get( i ) ) < 0 )
      {
        fields.remove( i );
        sortOrders.remove( i );
        conditions.remove( i );
      }
    }
  }

  String[] getAvailableFields()
  {
    return metaModel == null ? new String[0] : metaModel.getFieldNames();
  }

  String[] getGroupFields()
  {
    return (String[]) fields.toArray( new String[fields.size()] );
  }

  ESortType[] getSortOrders()
  {
    return (ESortType[]) sortOrders.toArray( new ESortType[sortOrders.size()] );
  }

  boolean[] getConditions()
  {
    boolean[] result = new boolean[conditions.size()];
    for( int i = 0; i < result.length; i++ )
      result[i] = ( (Boolean) conditions.get( i ) ).booleanValue();
    return result;
  }

  /**
   * The group fields whose condition is checked.
   */
  String[] getConditionalFields()
  {
    ArrayList result = new ArrayList();
    for( int i = 0; i < fields.size(); i++ )
      if( ( (Boolean) conditions.get( i ) ).booleanValue() )
        result.add( fields.get( i ) );
    return (String[]) result.toArray( new String[result.size()] );
  }

  /**
   * True when the checked fields are no longer those given.
   */
  boolean conditionsChanged( String[] oldConditionalFields )
  {
    String[] now = getConditionalFields();
    // With no previous list, the conditions count as changed only when some field is checked now.
    if( oldConditionalFields == null )
      return now.length > 0;
    if( now.length != oldConditionalFields.length )
      return true;
    // Order counts but case does not: "a","B" matches "A","b", while "B","A" does not.
    for( int i = 0; i < now.length; i++ )
      if( !now[i].equalsIgnoreCase( oldConditionalFields[i] ) )
        return true;
    return false;
  }

  void clearFields()
  {
    fields.clear();
    sortOrders.clear();
    conditions.clear();
  }

  void addField( String name, ESortType sortType, boolean condition )
  {
    fields.add( name );
    // A null sort type is stored as None, so the sort list holds no nulls.
    sortOrders.add( sortType == null ? ESortType.None : sortType );
    conditions.add( Boolean.valueOf( condition ) );
  }

  boolean hasSortConstraints()
  {
    return sortConstrained;
  }

  /**
   * Under the constraint a group must sort: the row keeps its own direction, an unsorted row
   * sorts ascending.
   */
  ESortType computeSortType( String[] names, ESortType[] sorts, int row )
  {
    // A row past the end of sorts, or null sorts, counts as unsorted.
    ESortType sort = sorts != null && row < sorts.length ? sorts[row] : null;
    if( !sortConstrained )
      return sort == null ? ESortType.None : sort;
    // Under the constraint, None becomes Ascending while Descending is kept.
    return sort != null && sort.isSorting() ? sort : ESortType.Ascending;
  }

  ESortType[] computeSortTypes( String[] names, ESortType[] sorts )
  {
    ESortType[] result = new ESortType[names == null ? 0 : names.length];
    for( int i = 0; i < result.length; i++ )
      result[i] = computeSortType( names, sorts, i );
    return result;
  }

  /**
   * The fields the rows break on: the group fields, outer first.
   */
  String[] getSortFields()
  {
    return getGroupFields();
  }

  ESortType[] getSortTypes()
  {
    return computeSortTypes( getGroupFields(), getSortOrders() );
  }

  /**
   * Writes the groups, outer first, into the report's grouping info.
   */
  void fillGroupingModelInfo( GroupingModelInfo info ) throws InvalidNameException
  {
    info.clear();
    // The sort types line up with the fields by index.
    ESortType[] sorts = getSortTypes();
    for( int i = 0; i < fields.size(); i++ )
      ( (GroupingModelInfoImpl) info ).add( new GroupingModelInfoImpl.GroupInfoImpl( (String) fields.get( i ), sorts[i] ) );
  }
}
