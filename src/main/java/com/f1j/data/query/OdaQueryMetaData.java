/*
 * Turns a driver's result-set description into the query's field list: each column's native type
 * is resolved to a data type by the data source, then to a field type code through a static table,
 * and the group list is always empty. Copies clone the result-set metadata but share the data
 * source object, and comparison looks only at the result-set metadata.
 */
package com.f1j.data.query;

import com.obvivio.data.design.Column;
import com.obvivio.data.design.OdaResultSetMetaData;
import com.obvivio.util.AcDataType;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OdaQueryMetaData extends FieldSet
{
    private OdaResultSetMetaData m_rsmd;

    private com.obvivio.data.design.OdaDataSource m_odaDataSource;

    // maps each ODA data type to the field type flags
    private static final Map map = new HashMap( );

    static
    {
        map.put( AcDataType.DATE, new Integer( QueryMetaData.kTypeDate ) );
        map.put( AcDataType.DOUBLE, new Integer( QueryMetaData.kTypeDouble ) );
        map.put( AcDataType.INTEGER, new Integer( QueryMetaData.kTypeInteger ) );
        map.put( AcDataType.STRING, new Integer( QueryMetaData.kTypeText ) );
        map.put( AcDataType.TIME, new Integer( QueryMetaData.kTypeTime ) );
        map.put( AcDataType.TIMESTAMP,
                new Integer( QueryMetaData.kTypeTimeStamp ) );
        // Decimal columns share the double field type, so they appear as double fields.
        map.put( AcDataType.DECIMAL, new Integer( QueryMetaData.kTypeDouble ) );
        map.put( AcDataType.BOOLEAN, new Integer( QueryMetaData.kTypeBoolean ) );
    }

    public OdaQueryMetaData( OdaResultSetMetaData rsmd,
            com.obvivio.data.design.OdaDataSource ods )
    {
        // The superclass starts with null fields and groups; both are set right after.
        super( null, null );
        m_rsmd = rsmd;
        m_odaDataSource = ods;
        createQueryFields( );
        createGroups( );
    }

    private void createQueryFields( )
    {
        List fields = new LinkedList( );
        for ( Iterator itor = m_rsmd.getColumnIterator( ); itor.hasNext( ); )
        {
            Column column = (Column) itor.next( );
            AcDataType adt = m_odaDataSource.getAcDataType( column.getNativeDataType( ) );
            int t = ( (Integer) map.get( adt ) ).intValue( );
            // The column name fills both of the first two arguments.
            fields.add( new FieldInfo( column.getName( ), column.getName( ), t, -1 ) );
        }
        this.fields = (FieldInfo2[]) fields.toArray( new FieldInfo2[fields.size( )] );
    }

    private void createGroups( )
    {
        this.groups = new QueryElement[0];
    }

    public OdaResultSetMetaData getOdaResultSetMetaData( )
    {
        return m_rsmd;
    }

    public void copy( Copyable src, CopyInfo info )
    {
        super.copy( src, info );
        // Only the result-set metadata is replaced, with a clone of the source's; the data source
        // reference stays as it was.
        m_rsmd = (OdaResultSetMetaData) ( (OdaQueryMetaData) src ).m_rsmd.clone( );
    }

    public Copyable clone( CopyInfo info )
    {
        // The info argument is not used; the fields are rebuilt from the cloned metadata and the
        // data source object is shared.
        return new OdaQueryMetaData( (OdaResultSetMetaData) m_rsmd.clone( ),
                m_odaDataSource );
    }

    public int compare( Copyable src )
    {
        if ( !( src instanceof OdaQueryMetaData ) )
            return 1;
        OdaQueryMetaData md = (OdaQueryMetaData) src;
        // Returns 0 when the result-set metadata are equal and 1 otherwise, also when src is not
        // OdaQueryMetaData.
        return m_rsmd.equals( md.m_rsmd ) ? 0 : 1;
    }
}
