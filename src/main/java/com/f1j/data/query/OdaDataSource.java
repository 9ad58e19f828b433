/*
 * Runs a stored command through a driver connection and loads the result rows into the inherited
 * cache, and holds the settings needed for that: data source name, detail text, command, statement
 * type, public and private properties, result-set metadata and an opaque byte array. finishRefresh
 * gets a connection from the source's driver, prepares the command, binds the book's input report
 * parameters through the setParameter overloads, and hands the result set, statement and
 * connection to a reader that the cache consumes. Most setters skip equal values and otherwise
 * notify the query of the change. write and read must keep the same field order, with the metadata
 * stored as serialized XML.
 */
package com.f1j.data.query;

import com.obvivio.data.design.OdaDrivers;
import com.obvivio.data.design.OdaResultSetMetaData;
import com.obvivio.data.factoryref.AcOdaCallStatement;
import com.obvivio.data.factoryref.AcOdaConnection;
import com.obvivio.data.factoryref.AcOdaException;
import com.obvivio.data.factoryref.AcOdaResultSet;
import com.obvivio.data.factoryref.AcOdaRowSet;
import com.obvivio.data.factoryref.AcOdaStatement;
import com.obvivio.util.OrderedProperties;
import com.obvivio.util.DebugLog;
import com.f1j.data.adapter.AdapterStub;
import com.f1j.data.handler.Handler;
import com.f1j.data.plugin.ParameterCollection;
import com.f1j.data.source.Source;
import com.f1j.data.source.OdaFactoryLoader;
import com.f1j.data.source.PropertiesSource;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.ModelOutput;
import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.ss.report.ReportParameter;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;
import com.quavivan.util.StringHelpers;
import com.quavivan.util.Element2;
import com.quavivan.util.Copyable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Data query that fetches its rows through an ODA driver.
 */
public class OdaDataSource extends CachedDataQuery
{
    /**
     * Driver properties, merged with the private ones by getProperties and handed to the statement
     * in finishRefresh.
     */
    private Properties m_publicProps;

    /**
     * Laid over the public properties by getProperties, so a private value wins when both tables
     * hold the same key.
     */
    private Properties m_privateProps;

    /**
     * Looked up in the driver's data sources when read rebuilds the metadata; setOdaDataSourceName
     * rejects null.
     */
    private String m_odaDataSourceName;

    /**
     * Free-form detail text; changing it calls onDetailChanged rather than onChanged.
     */
    private String m_detail;

    /**
     * Command text passed to prepare in finishRefresh.
     */
    private String m_cmd;

    /**
     * Its fields become the query's fields, and its result-set name picks the result set of a call
     * statement.
     */
    private OdaQueryMetaData m_md;

    /**
     * Opaque bytes, copied on every set and get so no caller holds the stored array; written and
     * read as a count followed by that many bytes.
     */
    private byte[] m_extState;

    /**
     * Statement type passed to createStatement.
     */
    private String m_type;

    /**
     * Construct an ODA data query.
     * 
     * @param name
     *            the name of the data query
     * @param source
     *            the source of the data query
     * @param report
     *            the report the data query will be associated with
     */
    public OdaDataSource( String name, PropertiesSource source, BookImpl report )
        throws F1Exception
    {
        super( name, source, report );
        // Handler type 1 is the only type isDataHandlerTypeValid accepts.
        setDataHandlerType( 1 );
        m_publicProps = new OrderedProperties( );
        m_privateProps = new Properties( );
    }

    /**
     * {@inheritDoc}
     */
    public void init( DataQuery src, CopyInfo copyInfo ) throws F1Exception
    {
        // A source of another type leaves this query untouched; not even the superclass state is
        // copied.
        if ( !( src instanceof OdaDataSource ) )
            return;

        super.init( src, copyInfo );

        OdaDataSource dataSource = (OdaDataSource) src;
        // The getters return clones, so this query and the source never share a property table.
        m_publicProps = dataSource.getPublicProperties( );
        m_privateProps = dataSource.getPrivateProperties( );
        m_odaDataSourceName = dataSource.m_odaDataSourceName;
        m_detail = dataSource.m_detail;
        m_cmd = dataSource.m_cmd;
        // Needs the source's metadata to be set, since it is dereferenced to clone it through
        // copyInfo.
        m_md = (OdaQueryMetaData) dataSource.m_md.clone( copyInfo );
        // The byte array is copied, not shared; null stays null.
        m_extState = dataSource.m_extState != null ? dataSource.m_extState
                .clone( )
                : null;
        m_type = dataSource.m_type;
    }

    /**
     * {@inheritDoc}
     */
    public int compare( Copyable c, CopyInfo copyInfo )
    {
        // The fields here are checked only when the inherited state already matches; any
        // difference gives 1, so the result means equal or not equal, not an ordering.
        int ret = super.compare( c, copyInfo );
        if ( ret == 0 )
        {
            OdaDataSource dataSource = (OdaDataSource) c;
            ret = ObjConst.equal( m_odaDataSourceName,
                    dataSource.m_odaDataSourceName )
                    && ObjConst.equal( m_detail, dataSource.m_detail )
                    && ObjConst.equal( m_cmd, dataSource.m_cmd )
                    && ObjConst.equal( m_type, dataSource.m_type )
                    && ObjConst.equal( m_extState, dataSource.m_extState )
                    && m_md.compare( dataSource.m_md ) == 0
                    && m_publicProps.equals( dataSource.m_publicProps )
                    && m_privateProps.equals( dataSource.m_privateProps )
                    ? 0
                    : 1;
        }
        return ret;
    }

    /**
     * After the superclass reset, every field here goes back to an empty table or null.
     */
    protected void reset( )
    {
        super.reset( );
        m_publicProps = new Properties( );
        m_privateProps = new Properties( );
        m_odaDataSourceName = null;
        m_detail = null;
        m_cmd = null;
        m_md = null;
        m_extState = null;
        m_type = null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValid( ) throws Exception
    {
        // Valid only if the superclass check passes and the metadata exists with at least one
        // field; no metadata or zero fields gives false.
        boolean valid = super.isValid( );
        if ( valid )
        {
            // The metadata is read under the book lock; the finally releases it even if reading
            // throws.
            book.getLock( );
            try
            {
                QueryMetaData q = getRawMetaDataDirect( );
                valid = ( q != null && q.getFieldCount( ) > 0 );
            }
            finally
            {
                book.releaseLock( );
            }
        }
        return valid;
    }

    /**
     * Builds an empty query of this type for copying: a cross-book copy binds it to the target
     * book and source, any other copy to this query's own book and source.
     */
    public Element2 newInstance( CopyInfo copyInfo )
    {
        BookCopyOptions ci = (BookCopyOptions) copyInfo;
        BookImpl book = ci.isCrossBook( ) ? ci.getTargetBook( ) : getBook( );
        Source source = ci.isCrossBook( ) ? ci.getTargetSource( ) : getDataSource( );
        OdaDataSource c = null;
        try
        {
            // If the constructor throws, the catch leaves c null and null is returned.
            c = new OdaDataSource( null, (PropertiesSource) source, book );
        }
        catch ( F1Exception e )
        {
        }
        return c;
    }

    public QueryMetaData getRawMetaDataDirect( )
    {
        return m_md;
    }

    public QueryMetaData[] getAllRawMetaDataDirect( )
    {
        // Always one element, which is null while no metadata is set.
        return new QueryMetaData[]{
            m_md
        };
    }

    /**
     * {@inheritDoc}
     */
    public QueryCacheType getResultType( )
    {
        return QueryCacheType.getH4Type( );
    }

    public void initCache( )
    {
        // Initialising only empties an existing cache.
        clearCache( );
    }

    public void clearCache( )
    {
        // Does nothing when there is no cache.
        if ( cache != null )
            cache.clear( );
    }

    public void setCaching( boolean type )
    {
        // Unlike clearCache, this needs the cache to exist.
        cache.setEnabled( type );
    }

    /**
     * Binds one parameter by name on a row, choosing the setter from the parameter type; booleans
     * go through setInt, currency through setDouble, and any type not matched falls back to its
     * string value.
     */
    private static void setParameter( AcOdaRowSet statement, ReportParameter v )
        throws AcOdaException
    {
        if ( v.getType( ).isString( ) )
        {
            statement.setString( v.getName( ), v.getValue( ) );
        }
        else if ( v.getType( ).isInteger( ) || v.getType( ).isBoolean( ) )
        {
            // The cast truncates toward zero, so 3.9 binds as 3.
            statement.setInt( v.getName( ), (int) v.getValueNumber( ) );
        }
        else if ( v.getType( ).isDouble( ) || v.getType( ).isCurrency( ) )
        {
            statement.setDouble( v.getName( ), v.getValueNumber( ) );
        }
        else if ( v.getType( ).isDate( ) )
        {
            // The SQL date is built from the millisecond value of the parameter's date.
            statement.setDate( v.getName( ), new Date( v.getDate( ).getTime( ) ) );
        }
        else if ( v.getType( ).isTime( ) )
        {
            statement.setTime( v.getName( ), new Time( v.getTime( ).getTime( ) ) );
        }
        else if ( v.getType( ).isTimeStamp( ) )
        {
            statement.setTimestamp( v.getName( ), new Timestamp( v.getTimeStamp( )
                    .getTime( ) ) );
        }
        else if ( v.getType( ).isDecimal( ) )
        {
            // A BigDecimal made from a double keeps the double's exact binary value, so 0.1
            // becomes 0.1000000000000000055511151231257827...
            statement.setBigDecimal( v.getName( ), new BigDecimal( v.getValueNumber( ) ) );
        }
        else
            statement.setString( v.getName( ), v.getValue( ) );
    }

    /**
     * Same type mapping as the single-value overload, but the type comes from column j of the
     * table parameter and the value from its cell at row i, column j.
     */
    private static void setParameter( AcOdaRowSet statement,
            ReportParameter table, int i, int j ) throws AcOdaException
    {
        ReportParameter v = table.getTableParameter( j );
        if ( v.getType( ).isString( ) )
        {
            statement.setString( v.getName( ), table.getTableValue( i, j ) );
        }
        else if ( v.getType( ).isInteger( ) || v.getType( ).isBoolean( ) )
        {
            statement.setInt( v.getName( ), (int) table.getTableValueNumber( i, j ) );
        }
        else if ( v.getType( ).isDouble( ) || v.getType( ).isCurrency( ) )
        {
            statement.setDouble( v.getName( ), table.getTableValueNumber( i, j ) );
        }
        else if ( v.getType( ).isDate( ) )
        {
            statement.setDate( v.getName( ),
                    new Date( table.getTableValueDate( i, j ).getTime( ) ) );
        }
        else if ( v.getType( ).isTime( ) )
        {
            statement.setTime( v.getName( ),
                    new Time( table.getTableValueTime( i, j ).getTime( ) ) );
        }
        else if ( v.getType( ).isTimeStamp( ) )
        {
            statement.setTimestamp( v.getName( ),
                    new Timestamp( table.getTableValueTimeStamp( i, j ).getTime( ) ) );
        }
        else if ( v.getType( ).isDecimal( ) )
        {
            statement.setBigDecimal( v.getName( ),
                    new BigDecimal( table.getTableValueNumber( i, j ) ) );
        }
        else
            statement.setString( v.getName( ), table.getTableValue( i, j ) );
    }

    /**
     * Besides scalar types, a struct parameter becomes a new row filled field by field and a table
     * parameter a new row set filled row by row, both only on a call statement; on a plain
     * statement those two, and any type not matched here, bind nothing.
     */
    private static void setParameter( AcOdaStatement statement, ReportParameter v )
        throws AcOdaException
    {
        if ( v.getType( ).isString( ) )
        {
            statement.setString( v.getName( ), v.getValue( ) );
        }
        else if ( v.getType( ).isInteger( ) || v.getType( ).isBoolean( ) )
        {
            statement.setInt( v.getName( ), (int) v.getValueNumber( ) );
        }
        else if ( v.getType( ).isDouble( ) || v.getType( ).isCurrency( ) )
        {
            statement.setDouble( v.getName( ), v.getValueNumber( ) );
        }
        else if ( v.getType( ).isDate( ) )
        {
            statement.setDate( v.getName( ), new Date( v.getDate( ).getTime( ) ) );
        }
        else if ( v.getType( ).isTime( ) )
        {
            statement.setTime( v.getName( ), new Time( v.getTime( ).getTime( ) ) );
        }
        else if ( v.getType( ).isTimeStamp( ) )
        {
            statement.setTimestamp( v.getName( ), new Timestamp( v.getTimeStamp( )
                    .getTime( ) ) );
        }
        else if ( v.getType( ).isDecimal( ) )
        {
            statement.setBigDecimal( v.getName( ), new BigDecimal( v.getValueNumber( ) ) );
        }
        else if ( v.getType( ).isStruct( ) && statement instanceof AcOdaCallStatement )
        {
            AcOdaCallStatement callStatement = (AcOdaCallStatement) statement;
            // The struct's fields go through the row overload, which has no struct or table
            // branch, so nested values bind as scalars or fall back to strings.
            AcOdaRowSet row = callStatement.setNewRow( v.getName( ) );
            for ( int i = 0; i < v.getStructCount( ); ++i )
            {
                setParameter( row, v.getStructParameter( i ) );
            }
        }
        else if ( v.getType( ).isTable( ) && statement instanceof AcOdaCallStatement )
        {
            AcOdaCallStatement callStatement = (AcOdaCallStatement) statement;
            AcOdaRowSet rowset = callStatement.setNewRowSet( v.getName( ) );
            for ( int i = 0; i < v.getTableRowCount( ); ++i )
            {
                // One row is added for each table row, before that row's columns are bound.
                rowset.add( );
                for ( int j = 0; j < v.getTableColumnCount( ); ++j )
                {
                    setParameter( rowset, v, i, j );
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void finishRefresh( AdapterStub context ) throws Exception
    {
        // A cancelled refresh, or one with no data handler, loads nothing.
        if ( !isCancelled( ) )
        {
            Handler h = getDataHandler( );
            if ( h != null )
            {
                DebugLog.passThrough( h.getType( ) == 1 );
                PropertiesSource s = (PropertiesSource) getDataSource( );
                // The connection factory is chosen by the source's driver name and the book's UI
                // locale; the xml driver asks for a named connection class, and every other driver
                // passes null.
                AcOdaConnection conn = OdaFactoryLoader.getConnectionFactory( s.getDriverName( ),
                        book.getGroup( ).getJavaUILocale( ) )
                        .getConnection( s.getDriverName( ).equals( "xml" )
                                ? "AcXMLConnection"
                                : null );
                // cp, the source's merged properties, opens the connection; sp, this query's
                // properties, configures the statement; setServerOdaProperties may add entries to
                // both first.
                Properties cp = s.getMergedProperties( );
                Properties sp = getProperties( );
                setServerOdaProperties( cp, sp );
                conn.open( cp );
                AcOdaStatement stmt = null;
                AcOdaResultSetReader r;
                try
                {
                    // Order matters: create the statement with the type, give it the properties,
                    // prepare the command, then bind parameters and execute.
                    stmt = conn.createStatement( m_type );
                    stmt.setPropertyInfo( sp );
                    stmt.prepare( m_cmd );

                    Iterator itor = book.getReportParameterCollection( )
                            .getAssociatedParameters( this );
                    while ( itor.hasNext( ) )
                    {
                        ReportParameter p = (ReportParameter) itor.next( );
                        // Output parameters are skipped; only inputs are bound.
                        if ( !p.isOutput( ) )
                        {
                            setParameter( stmt, p );
                        }
                    }
                    // A false result from execute is raised as an F1Exception, which the catch
                    // below turns into closing the statement and connection.
                    if ( !stmt.execute( ) )
                    {
                        throw new F1Exception( (short) 76 );
                    }
                    // A call statement's result set is picked by the name stored in the metadata;
                    // any other statement supplies its own result set.
                    AcOdaResultSet rs = stmt instanceof AcOdaCallStatement
                            ? ( (AcOdaCallStatement) stmt ).getResultSet( m_md
                                    .getOdaResultSetMetaData( )
                                    .getName( ) ) : stmt.getResultSet( );
                    r = new AcOdaResultSetReader( rs,
                            m_md,
                            stmt,
                            conn );
                }
                catch ( Exception e )
                {
                    // Until the reader has them, the statement and connection are closed here.
                    if ( stmt != null )
                    {
                        stmt.close( );
                    }
                    conn.close( );
                    throw e;
                }
                // Loading runs outside the try, so a failure here is not caught by it and the
                // statement and connection are not closed here.
                cache.load( r );
            }
        }
    }

    /**
     * Acts only when the connection property UseServerAuthId parses as true, case-insensitively; a
     * missing property parses as false and nothing is added.
     */
    protected void setServerOdaProperties( Properties cp, Properties sp )
    {
        if ( Boolean.valueOf( cp.getProperty( "UseServerAuthId" ) ) //$NON-NLS-1$
                .booleanValue( ) )
        {
            ParameterCollection pc = this.book.getReportParameterCollection( );
            ReportParameter paramAuthId = pc.findParameter( "AC_SERVER_AUTH_ID" ); //$NON-NLS-1$
            ReportParameter paramRequestId = pc.findParameter( "AC_SERVER_REQ_ID" ); //$NON-NLS-1$
            // The auth id goes into the connection properties and the request id into the
            // statement properties, and only when both parameters exist.
            if ( paramAuthId != null && paramRequestId != null )
            {
                cp.setProperty( "ServerAuthId", //$NON-NLS-1$
                        paramAuthId.getValue( ) );
                sp.setProperty( "ServerRequestId", //$NON-NLS-1$
                        paramRequestId.getValue( ) );
            }

            ReportParameter paramIp = pc.findParameter( "AC_SERVERSOAP_IPADDRESS" ); //$NON-NLS-1$
            ReportParameter paramPort = pc.findParameter( "AC_SERVERSOAP_PORTNUMBER" ); //$NON-NLS-1$
            try
            {
                String ipStr = paramIp != null ? paramIp.getValue( ) : null;
                ipStr = StringHelpers.toNullIfPossible( ipStr, true );
                String portStr = paramPort != null ? paramPort.getValue( ) : null;
                portStr = StringHelpers.toNullIfPossible( portStr, true );
                // parseInt throws NumberFormatException on null or non-numeric text, including a
                // missing port parameter, and the catch below then leaves the URI unset.
                int port = Integer.parseInt( portStr );
                // No IP, or a port of zero or less, also leaves LocalServerUri unset.
                if ( ipStr != null && port > 0 )
                {
                    cp.setProperty( "LocalServerUri", //$NON-NLS-1$
                            "http://" + ipStr + ":" + port ); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            catch ( NumberFormatException e )
            {
                // ignore invalid port
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    protected boolean isDataHandlerTypeValid( int type )
    {
        // Accepts only the type the constructor sets.
        return type == 1;
    }

    public String getType( )
    {
        return m_type;
    }

    public void setType( String type )
    {
        // An equal value, including null for null, changes nothing and sends no notification.
        if ( ObjConst.equal( (Object) type, (Object) m_type ) )
            return;
        m_type = type;
        onChanged( );
    }

    public String getDetailString( )
    {
        return m_detail;
    }

    public void setDetailString( String detail )
    {
        if ( ObjConst.equal( (Object) detail, (Object) m_detail ) )
            return;
        m_detail = detail;
        onDetailChanged( );
    }

    public Properties getPublicProperties( )
    {
        // A copy, so changes by the caller never reach this query.
        return (Properties) m_publicProps.clone( );
    }

    public void setPublicProperties( Properties props )
    {
        // Compared as whole tables; the stored value is a copy, and null becomes an empty table.
        if ( ObjConst.equal( props, m_publicProps ) )
            return;
        m_publicProps = props != null ? (Properties) props.clone( )
                : new Properties( );
        onChanged( );
    }

    public Properties getPrivateProperties( )
    {
        return (Properties) m_privateProps.clone( );
    }

    public void setPrivateProperties( Properties props )
    {
        if ( ObjConst.equal( props, m_privateProps ) )
            return;
        m_privateProps = props != null ? (Properties) props.clone( )
                : new Properties( );
        onChanged( );
    }

    public Properties getProperties( )
    {
        Properties p = getPublicProperties( );
        // Private entries overwrite public ones with the same key: public user=a and private
        // user=b give user=b.
        p.putAll( m_privateProps );
        return p;
    }

    public void setCommand( String cmd )
    {
        if ( ObjConst.equal( (Object) cmd, (Object) m_cmd ) )
            return;
        m_cmd = cmd;

        onChanged( );
    }

    public String getCommand( )
    {
        return m_cmd;
    }

    public String getDataSourceName( )
    {
        return m_odaDataSourceName;
    }

    public void setMetaData( OdaQueryMetaData metaData )
    {
        // The metadata is stored as given, not copied.
        if ( ObjConst.equal( metaData, this.m_md ) )
            return;
        m_md = metaData;

        onChanged( );
    }

    public void setOdaDataSourceName( String odaDataSourceName )
    {
        // Null is rejected with IllegalArgumentException rather than stored.
        if ( odaDataSourceName == null )
            throw new IllegalArgumentException( );

        if ( odaDataSourceName.equals( m_odaDataSourceName ) )
            return;

        m_odaDataSourceName = odaDataSourceName;

        onChanged( );
    }

    public void setExternalState( byte[] state )
    {
        // Unlike the other setters, this one sends no change notification.
        m_extState = state != null ? state.clone( ) : null;
    }

    public byte[] getExternalState( )
    {
        return m_extState != null ? m_extState.clone( ) : null;
    }

    /**
     * After the superclass data: four strings (name, detail, command, type), a count and key/value
     * strings for each property table, a count and the metadata's XML bytes, then a count and the
     * external state; read consumes the same order.
     */
    public void write( ModelOutput out ) throws Exception
    {
        super.write( out );
        out.writeString( m_odaDataSourceName );
        out.writeString( m_detail );
        out.writeString( m_cmd );
        out.writeString( m_type );
        out.writeCount( m_publicProps.size( ) );
        for ( Iterator itor = m_publicProps.keySet( ).iterator( ); itor.hasNext( ); )
        {
            String k = (String) itor.next( );
            out.writeString( k );
            out.writeString( m_publicProps.getProperty( k ) );
        }

        out.writeCount( m_privateProps.size( ) );
        for ( Iterator itor = m_privateProps.keySet( ).iterator( ); itor.hasNext( ); )
        {
            String k = (String) itor.next( );
            out.writeString( k );
            out.writeString( m_privateProps.getProperty( k ) );
        }

        // The metadata is written as a fragment under a root element, so m_md must be set before
        // writing.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance( );
        DocumentBuilder builder = factory.newDocumentBuilder( );
        Document doc = builder.newDocument( );
        Element root = doc.createElement( "root" ); //$NON-NLS-1$
        doc.appendChild( root );
        org.w3c.dom.DocumentFragment rsmd = m_md.getOdaResultSetMetaData( ).toXml( doc );
        root.appendChild( rsmd );

        byte[] data = serializeDom( doc );
        out.writeCount( data.length );
        for ( int i = 0; i < data.length; i++ )
            out.writeByte( data[i] );

        // A null external state is written as a zero count, which read skips, leaving its field as
        // it was.
        int n = m_extState != null ? m_extState.length : 0;
        out.writeCount( n );
        for ( int i = 0; i < n; i++ )
        {
            out.writeByte( m_extState[i] );
        }
    }

    /**
     * The identity transformer writes the DOM out as XML bytes with default output settings.
     */
    private byte[] serializeDom( Document document ) throws Exception
    {
        TransformerFactory factory = TransformerFactory.newInstance( );
        Transformer transformer;
        transformer = factory.newTransformer( );
        ByteArrayOutputStream out = new ByteArrayOutputStream( );
        DOMSource source = new DOMSource( document );
        StreamResult result = new StreamResult( out );
        transformer.transform( source, result );
        return out.toByteArray( );
    }

    protected void read( QueryMetaData[] md, BiffSheetReader in )
            throws Exception
    {
        // The md argument only reaches the superclass; the metadata here is rebuilt from the
        // stored XML.
        super.read( md, in );

        // The existing tables are emptied in place before the stored pairs are added.
        m_publicProps.clear( );
        m_privateProps.clear( );
        m_odaDataSourceName = in.readString( );
        m_detail = in.readString( );
        m_cmd = in.readString( );
        m_type = in.readString( );

        int n = in.readCount( );
        for ( ; n-- > 0; )
        {
            String k = in.readString( );
            String v = in.readString( );
            m_publicProps.setProperty( k, v );
        }

        n = in.readCount( );
        for ( ; n-- > 0; )
        {
            String k = in.readString( );
            String v = in.readString( );
            m_privateProps.setProperty( k, v );
        }

        // A zero count means no metadata was stored, and m_md keeps its current value.
        n = in.readCount( );
        if ( n > 0 )
        {
            byte[] b = new byte[n];
            for ( int i = 0; i < n; i++ )
                b[i] = (byte) in.readByte( );

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance( );
            // the stored metadata never has a DOCTYPE; refusing one keeps external entities out
            factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true ); //$NON-NLS-1$
            DocumentBuilder builder = factory.newDocumentBuilder( );
            ByteArrayInputStream is = new ByteArrayInputStream( b );
            Document document = builder.parse( is );
            // The rebuild needs the source's driver name and the data source name read above, so
            // the strings must be read first.
            String driverName = ( (PropertiesSource) getDataSource( ) ).getDriverName( );
            com.obvivio.data.design.OdaDataSource ods = OdaDrivers.get( )
                    .getDriver( driverName )
                    .getDataSource( this.m_odaDataSourceName );
            // The XML root element and the data source's type namespace rebuild the result-set
            // metadata, and the new OdaQueryMetaData derives the fields from it.
            OdaResultSetMetaData rsmd = new OdaResultSetMetaData( document.getDocumentElement( ),
                    ods.getDataTypeNamespace( ) );
            this.m_md = new OdaQueryMetaData( rsmd, ods );
        }

        // The external state is replaced only when a nonzero count was stored.
        n = in.readCount( );
        if ( n > 0 )
        {
            m_extState = new byte[n];
            for ( int i = 0; i < n; i++ )
                m_extState[i] = (byte) in.readByte( );
        }
    }
}
