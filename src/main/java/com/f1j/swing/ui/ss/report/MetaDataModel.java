package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.QueryMetaData;

/**
 * The fields of the chosen query as the report pages show them: each field's display name, and
 * its qualified name, which the report definition takes.
 */
class MetaDataModel
{
  private QueryMetaData metaData;

  MetaDataModel( QueryMetaData metaData )
  {
    this.metaData = metaData;
  }

  void setMetaData( QueryMetaData metaData )
  {
    this.metaData = metaData;
  }

  QueryMetaData getMetaData()
  {
    return metaData;
  }

  /** The display names of all fields, in query order. */
  String[] getFieldNames()
  {
    // Every method here except the accessors needs metaData to be non-null.
    String[] names = new String[metaData.getFieldCount()];
    for( int i = 0; i < names.length; i++ )
      names[i] = metaData.getFieldName( i );
    return names;
  }

  /** Index of the field with this display name, or -1. */
  int findField( String name )
  {
    for( int i = 0; i < metaData.getFieldCount(); i++ )
      if( metaData.getFieldName( i ).equals( name ) )
        return i;
    return -1;
  }

  /**
   * Maps display names to qualified names; a name that is no field of the query is kept as it is.
   * A null array gives an empty one.
   */
  String[] resolveFieldNames( String[] names )
  {
    if( names == null )
      return new String[0];
    String[] resolved = new String[names.length];
    for( int i = 0; i < names.length; i++ )
    {
      int index = findField( names[i] );
      // An unknown name passes through unchanged, so a name the query doesn't have is kept rather
      // than dropped.
      resolved[i] = index < 0 ? names[i] : metaData.getQualifiedFieldName( index );
    }
    return resolved;
  }

  /** The display name of the field with this qualified (or display) name; other names as given. */
  String toDisplayName( String keyName )
  {
    if( keyName != null )
      for( int i = 0; i < metaData.getFieldCount(); i++ )
        if( keyName.equals( metaData.getQualifiedFieldName( i ) ) || keyName.equals( metaData.getFieldName( i ) ) )
          return metaData.getFieldName( i );
    return keyName;
  }

  /** The qualified name of the field with this display name; other names as given. */
  String toKeyName( String displayName )
  {
    // A null name gives null.
    int index = displayName == null ? -1 : findField( displayName );
    return index < 0 ? displayName : metaData.getQualifiedFieldName( index );
  }
}
