/*
 * Configures a spreadsheet book's data sources, database queries, data ranges and report
 * parameters from a flat set of dotted property keys. loadConfig first scans every key and pulls
 * out the source, query, range and ssparam name segments, grouping them per source without regard
 * to case. It then creates or updates report parameters. For each source it calls configureSource,
 * then configureQuery for each of its queries, then configureDataRange for each of its ranges;
 * this order matters because each step looks up the object the previous step made. loadProperties
 * reads the key set from a URL or local file, replacePlaceholder substitutes {name} tokens, and
 * small parsers turn text values into handler, code page, SQL type and mode codes.
 */
package com.f1j.data;

import com.f1j.data.PropertyReader.RangePropertyReader;
import com.f1j.data.handler.DelimitedText;
import com.f1j.data.handler.Handler;
import com.f1j.data.handler.PositionalText;
import com.f1j.data.handler.Text;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DatabaseQueryParamCollection;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.File;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.Source;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.spreadsheet.RangeSelection;
import com.f1j.ss.report.ReportParameter;
import com.f1j.ss.report.ReportParameterCollection;
import com.f1j.ss.report.ReportRange;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Holds only static members; the one static field is the lazily cached java.sql.Types class.
 */
public final class DataPropertiesLoader
{
    /**
     * Names are collected before anything is built, so the arbitrary enumeration order of
     * Properties cannot make a range be configured before its query or source exists.
     */
    public static final void loadConfig( Properties properties, BookImpl book) throws Exception
    {     
        // Distinct report parameter names; duplicates differing only in case are dropped by
        // containsName.
        java.util.List sswparamlist = new ArrayList();
        // Maps each source name, spelled as first seen, to its queries and ranges; lookups go
        // through containsName and findMapValue, so "Sales" and "sales" share one group.
        Map dataSourceGroupDictionary = new Hashtable();
        DataSourceCollection dataSourceCollection = book.getDataSourceCollection();
        
        for( Enumeration e = properties.propertyNames(); e.hasMoreElements(); )
        {
            String key = (String)e.nextElement();
 
            // For "datasource.sales.dataquery.q1.datarange.r1.location" these four give "sales",
            // "q1", "r1" and null; for "datasource.sales.driver" only dataSourceKey is set.
            String dataSourceKey = extractNameSegment( key, "datasource" );
            String queryKey = extractNameSegment( key, "dataquery" );
            String rangeKey = extractNameSegment( key, "datarange" );
            String ssParamKey = extractNameSegment( key, "ssparam" );

            // A key that names a source is never also read as a report parameter, even if it
            // contains "ssparam".
            if( dataSourceKey != null )
            {
                DataSourceGroup dsGroup;

                // containsName and findMapValue both compare case-insensitively, so an existing
                // group is reused even when the key's spelling differs in case.
                if( containsName( book.getGroup(), dataSourceGroupDictionary.keySet().iterator(), dataSourceKey) )
                    dsGroup = (DataSourceGroup)findMapValue( book.getGroup(), dataSourceGroupDictionary, dataSourceKey );
                else
                {
                    dsGroup = new DataSourceGroup();
                    dataSourceGroupDictionary.put( dataSourceKey, dsGroup );
                }

                // A key without a dataquery segment adds no query, but it still makes sure the
                // source itself gets configured.
                if( queryKey != null && !containsName( book.getGroup(), dsGroup.queries.iterator(), queryKey))
                    dsGroup.queries.add( queryKey );
                
                // A range entry is unique per range, query and source; a range written directly
                // under a source carries a null query name.
                if( rangeKey != null && !matchesDataRange( book.getGroup(), dsGroup.dataRanges.iterator(), rangeKey, queryKey, dataSourceKey ) )
                    dsGroup.dataRanges.add( new DataRangeEntry( rangeKey, queryKey, dataSourceKey) );
            }
            else if ( ssParamKey != null && !containsName( book.getGroup(), sswparamlist.iterator(), ssParamKey )  )
            {
                // "ssparam.region" alone yields no name because no second dot follows it, so a
                // parameter is registered only when a sub-key such as "ssparam.region.type"
                // exists.
                sswparamlist.add(ssParamKey);
            }
        }

        for(Iterator s = sswparamlist.iterator(); s.hasNext();)
        {
            String ssParamName = (String)s.next();
            // Prefix for the parameter's sub-keys, for example "ssparam.region.type".
            String ssParamKey = "ssparam." + ssParamName + '.';
            
            // The value itself is stored under the bare key without a trailing dot, and defaults
            // to empty.
            String ssParamVal =properties.getProperty("ssparam." + ssParamName, "");
            String ssParamType = properties.getProperty(ssParamKey + "type");
            // Only the presence of the strip key matters; its value is never read.
            String ssParamStrip = properties.getProperty(ssParamKey + "strip");
            
            // An F1Exception from creating or updating one parameter is swallowed, so the
            // remaining parameters and all data sources are still processed.
            try {
                ReportParameterCollection col = book.getReportParameterCollection();
                ReportParameter param = col.findParameter(ssParamName);
                // A new parameter takes its type from parseParamType; an existing one keeps its
                // type and only its local value is replaced.
                if (null == param) {
                    col.factory(ssParamName, ReportParameter.EType.getType(parseParamType(ssParamType)), ssParamVal, false, false, (null != ssParamStrip), true);
                } else {
                    param.setValueLocal(ssParamVal);
                }
            } catch (F1Exception e) {}
        }

        // Sources are visited in Hashtable order, which is unspecified, but within one source the
        // source, query and range steps keep their fixed order.
        for( Iterator it = dataSourceGroupDictionary.keySet().iterator(); it.hasNext(); )
        {
            String datasourceName = (String)it.next();

            // Must run first: configureQuery and configureDataRange both return silently when the
            // source cannot be found.
            DataPropertiesLoader.configureSource( datasourceName, properties, dataSourceCollection  );

            DataSourceGroup dsGroup = (DataSourceGroup)dataSourceGroupDictionary.get( datasourceName );

            for( Iterator q = dsGroup.queries.iterator(); q.hasNext(); )
            {
                String queryName = (String)q.next();

                DataPropertiesLoader.configureQuery( queryName, datasourceName, properties, dataSourceCollection );
            }

            for( Iterator r = dsGroup.dataRanges.iterator(); r.hasNext(); )
            {
                DataPropertiesLoader.DataRangeEntry ent = (DataPropertiesLoader.DataRangeEntry)r.next();
                // Needs the query made just above, because configureDataRange returns without
                // effect when the query is missing.
                DataPropertiesLoader.configureDataRange( ent.rangeName, ent.queryName, ent.sourceName, properties, dataSourceCollection, book );
            }
        }
    }


    /**
     * One requested data range, identified by range, query and source name; a null queryName means
     * the range is bound to a query named after the source.
     */
    private static final class DataRangeEntry
    {
        DataRangeEntry( String rangeName, String queryName, String sourceName )
        {
            this.rangeName = rangeName;
            this.queryName = queryName;
            this.sourceName = sourceName;
        }

        public String rangeName;
        public String queryName;
        public String sourceName;
    }


    /**
     * Per-source lists collected by loadConfig: query names as Strings and ranges as
     * DataRangeEntry objects.
     */
    private static final class DataSourceGroup
    {
        public List dataRanges;
        public List queries;

        DataSourceGroup()
        {
            dataRanges = new ArrayList();
            queries = new ArrayList();
        }
    }
  
    /**
     * Reads the text first as a URL and falls back to a local file path, so both "file:..." or
     * "http:..." forms and plain paths work.
     */
    public static final Properties loadProperties( String filePath ) throws IOException
    {
        // parse the properties file into the properties object
        Properties properties = new Properties();

        // Set when anything in the URL attempt fails, including a path that is not a valid URL.
        boolean tryLocalFile = false;

        InputStream is = null;

        try
        {
            // A plain path such as "conf/data.properties" has no protocol, so the URL constructor
            // throws MalformedURLException and control moves to the file branch.
            URL url = new URL( filePath );

            is =  url.openStream();
            properties.load(is);
        }
        catch( Exception e )
        {
            // will try to load as file
            tryLocalFile = true;
        }

        // Keys from a load that failed partway are cleared so the file's contents are not mixed
        // with them.
        if( tryLocalFile )
        {
            // erase any existing keys
            properties.clear();

            is = new FileInputStream( filePath );
            // A missing file throws FileNotFoundException, an IOException, which propagates to the
            // caller.
            properties.load( is );
        }
        
        // Closes whichever stream was opened last; on the fallback path this is the file stream.
        if(is != null) is.close();

        return properties;
    }
    

    /**
     * Replaces the first "{placeholder}" in every property value, matching without regard to case;
     * with placeholder "dir" and replacement "/tmp", "a{DIR}/b{dir}" becomes "a/tmp/b{dir}".
     */
    public static final void replacePlaceholder(Properties collection, String replacement, String placeholder)
    {
        // Lowercased once so that it can be compared with a lowercased copy of each value.
        String p = new StringBuffer().append('{').append(placeholder).append('}').toString().toLowerCase();
        
        for (Enumeration<?> e = collection.propertyNames(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            TextBuffer text = new TextBuffer(collection.getProperty(key));
            int index = -1;
            // The index is found in the lowercased copy but applied to the original text, so the
            // rest of the value keeps its case.
            if ((index = text.toString().toLowerCase().indexOf(p)) != -1)
            {
                text.replaceRange(index, index + p.length(), new TextBuffer(replacement));
                // The value is written back only when a token was found; other properties are left
                // untouched.
                collection.put(key, text.toString());
            }            
        }
    }
    

    /**
     * Places or updates one data range on the sheet given by its location property and binds it to
     * its query.
     */
    private static final void configureDataRange( String rangeName, String queryName, String datasourceName, Properties properties, DataSourceCollection dataSourceCollection, BookImpl book )
                                                throws Exception
    {
        // For source "s", query "q" and range "r" this gives
        // "datasource.s.dataquery.q.datarange.r."; without a query the dataquery part is left out.
        String rangeKey = "datasource." + datasourceName + ( (queryName != null) ? ".dataquery." + queryName : "") + ".datarange." + rangeName + '.';

        // Ranges written directly under a source use the query named after that source.
        if( queryName == null )
            queryName = datasourceName;

        // A missing source or query ends the method silently; an invalid configureSource or
        // configureQuery step leads here.
        com.f1j.data.source.Source source = dataSourceCollection.find( datasourceName );

        if( source == null )
            return;

        DataQuery query = source.getDataQueryCollection().find( queryName );

        if( query == null )
            return;

        // All range settings are read relative to rangeKey through this reader.
        PropertyReader.RangePropertyReader propReader = new PropertyReader.RangePropertyReader( properties, rangeKey );

        int	row = -1;
        int col = -1;

        SheetImpl sheet = null;

        boolean validAddress = false;

        // The location text is evaluated as a formula relative to the first sheet, and only the
        // top-left cell and the sheet of the result are used.
        if (RangePropertyReader.getLocation( propReader ) != null)
        {
            RangeSelection selection = book.getFormulaEngine().evaluate
                                        (
                                            RangePropertyReader.getLocation(propReader),
                                            book.getSheet(0),
                                            0,
                                            0,
                                            true,
                                            book.getGroup().getBasicLocaleInfo()
                                        );

            sheet = selection.getSheet();
            row = selection.getRow1();
            col = selection.getCol1();

            // A row or column of -1 marks an address that could not be resolved, and the range is
            // then skipped.
            validAddress = (row != -1 && col != -1);
        }

        if( !validAddress )
            return;

        // May add a suffix so the same range name can be used on several sheets.
        rangeName = resolveRangeName( query, book, rangeName, sheet );

        DataRangeCollection rangeCollection = sheet.getDataRangeCollection();

        DataRange range = rangeCollection.find( rangeName );

        // Only an existing report range is updated in place; a missing range or a plain range goes
        // through applyPlainRange.
        if( ( range != null ) ? range.isReportRange() : false )
        {
            applyReportRange( range, rangeCollection, rangeName, row, col, propReader, query );
        }
        else
        {
            applyPlainRange( range, rangeCollection, rangeName, row, col, propReader, query  );
        }
    }


    /**
     * Keeps an existing report range, moving it if its top-left corner changed, and reapplies
     * insert mode, column width and XSLT settings.
     */
    private static void applyReportRange( DataRange range, DataRangeCollection rangeCollection, String rangeName, int	row, int col, PropertyReader.RangePropertyReader propReader, DataQuery query ) throws F1Exception, MalformedURLException
    {
        if( range == null )
        {
            // Only a newly created report range is bound to the query here; an existing one keeps
            // the query it already has.
            range = rangeCollection.createReportRange( rangeName, row, col );
            rangeCollection.setDataQuery( range, query );
        }
        else
        {
            if( range.getRange().getRow1() != row || range.getRange().getCol1() != col )
                range.move( row, col );
        }

        range.setInsertMode( RangePropertyReader.getInsertMode( propReader ) );
        range.setAdjustColWidth( RangePropertyReader.isColumnWidth( propReader ));
        applyDocument(range, propReader);

    }


    /**
     * Deletes any range of that name and builds a new one, so settings from the old range are not
     * carried over.
     */
    private static void applyPlainRange( DataRange range, DataRangeCollection rangeCollection, String rangeName, int	row, int col, PropertyReader.RangePropertyReader propReader, DataQuery query ) throws F1Exception, MalformedURLException
    {
        if( range != null )
            rangeCollection.delete( range );

        range = rangeCollection.factory( rangeName, row, col );

        range.setCellFormattingMode( RangePropertyReader.getFormatMode( propReader ) );
        range.setInsertMode( RangePropertyReader.getInsertMode( propReader ) );
        range.setAdjustColWidth( RangePropertyReader.isColumnWidth( propReader ) );
        range.setFillDownFormulasAdjacentToRange( RangePropertyReader.isFillDown( propReader ));
        range.setIncludeFieldNames( RangePropertyReader.isFieldNames( propReader ));
        range.setIncludeRowNumbers( RangePropertyReader.isRowNumbers( propReader ));
        
        applyDocument(range, propReader);

        // The query is bound only after every setting has been applied to the new range.
        rangeCollection.setDataQuery( range, query );
    }    

    /**
     * Loads the XSLT source into the range's document; a file path wins over an inline document,
     * and a report range is switched to use XSLT only when one of them is given.
     */
    private static void applyDocument(DataRange range, RangePropertyReader propReader) throws MalformedURLException
    {
        XSLTDocument document = range.getXSLTDocument();
        if (RangePropertyReader.getXsltFile(propReader) != null)  // If uses xslt file
        {
            document.setDocumentPath(RangePropertyReader.getXsltFile(propReader));
            if (range.isReportRange())((ReportRange)range).setUseXslt(true);
        }
        else if (RangePropertyReader.getXsltDocument(propReader) != null)
        {
            document.setDocument(RangePropertyReader.getXsltDocument(propReader)); 
            if (range.isReportRange()) ((ReportRange)range).setUseXslt(true);
        }
        // The log path is applied independently of whether an XSLT source was set.
        if (RangePropertyReader.getXsltLogFile(propReader) != null) document.setLogFilePath(RangePropertyReader.getXsltLogFile(propReader)); 

    }


    /**
     * Returns the name unchanged unless the query already owns a range with that name, compared
     * without regard to case, on a different sheet.
     */
    private static String resolveRangeName( DataQuery query, BookImpl book, String rangeName, SheetImpl sheet )
    {
        DataRange[] dataRanges = query.getDataRanges();

        if ( dataRanges != null )
        {
            for ( int i = 0; i < dataRanges.length; ++i )
            {
                DataRange existingRange = dataRanges[i];

                if ( book.getGroup().equalsIgnoreCase(  existingRange.getName(), rangeName ) && existingRange.getSheet() != sheet )
                {
                    // For range "r1", query "q1" and sheet number 2 this yields
                    // "r1__query_q1_sheet2"; only the first such match adds a suffix.
                    rangeName += "__query_" + query.getName() + "_sheet" + sheet.getSheetNumber();
                    break;
                }
            }
        }

        return rangeName;
    }


    /**
     * Creates or resets one database query from its properties, picks its result handler and adds
     * its parameters.
     */
    private static final void configureQuery(String queryName, String datasourceName, Properties properties, DataSourceCollection dataSourceCollection) throws Exception
    {
        String queryKey = "datasource." + datasourceName + ".dataquery." + queryName + '.';

        com.f1j.data.source.Source source = dataSourceCollection.find( datasourceName );

        // queries are only configured on database sources
        if( source == null || source.getType() != 0 )
            return;

        // Without a query string the configuration is invalid and nothing is changed.
        String queryString = properties.getProperty( queryKey + "query" );
        boolean isSP = Boolean.valueOf(properties.getProperty( queryKey + "storedprocedure", "false" )).booleanValue();
        // Defaults to "JDBC", so the null check below always passes.
        String resultSet =  properties.getProperty( queryKey + "result", "JDBC");
        // A non-numeric or out-of-range fetch size or refresh index throws NumberFormatException,
        // which ends the whole loadConfig run.
        short fetchSize = Short.parseShort( properties.getProperty( queryKey + "fetchsize", "0" ));
        int refreshRate = Integer.parseInt( properties.getProperty( queryKey + "refreshindex", "-1" ));
        // Unknown code page names fall back to 0, the same as ANSI.
        String codePageName = properties.getProperty( queryKey + "codepage", "ANSI" );
        short codePage = parseCodePage( codePageName );

        Properties intrXmlOptions = subProperties( properties, queryKey + "intrxmlopt." );

        // The cast holds because only database sources, type 0, get this far.
        JdbcQuery query = (JdbcQuery)source.getDataQueryCollection().find( queryName );

        int handlerType = -1;

        if( resultSet != null )
        {
            // Result names match without regard to case; TEXT becomes positional when a
            // columnpositions key exists and delimited otherwise.
            if("JDBC".equalsIgnoreCase( resultSet ))
                handlerType = 0; // JDBC handler
            else if("XML".equalsIgnoreCase( resultSet ))
                handlerType = 3; // XML handler
            else if("TEXT".equalsIgnoreCase( resultSet ))
            {
                if( hasColumnPositions( properties, queryKey ) )
                    handlerType = 4; // positional text handler
                else
                    handlerType = 2; // delimited text handler
            }
        }

        boolean validConfig = false;

        // Positional text also needs column positions that parse as integers, which
        // isHandlerTypeValid checks.
        if( queryString != null && handlerType != -1)
            validConfig = isHandlerTypeValid( properties, queryKey, (short)handlerType );
        
        if( validConfig )
        {
            // An existing query is reset and reused instead of replaced.
            if( query != null )
                query.reset();
            else
                query = (JdbcQuery) source.getDataQueryCollection().factory( queryName );

            query.setQuery( queryString, isSP );
            query.setFetchSize( fetchSize );
            query.setRefreshIndex( refreshRate );
            query.setDataHandlerType( handlerType );

            if( intrXmlOptions != null )
            {
                for (Enumeration en = intrXmlOptions.propertyNames(); en.hasMoreElements();)
                {
                    String key = (String) en.nextElement();
                    
                    query.setIntermediateXmlOption(key, intrXmlOptions.getProperty(key));
                }
            }

            Handler handler = query.getDataHandler();
            // The code page is set before configureHandler applies the text-specific settings to
            // the same handler.
            handler.setCodePage( codePage );

            configureHandler(handler, properties, queryKey);

            List paramlist = new ArrayList();

            // Parameter names are gathered from every key in the set that has a "parameter"
            // segment, without duplicates and without regard to case.
            for( Enumeration paramEnum = properties.propertyNames(); paramEnum.hasMoreElements(); )
            {
                String key = (String)paramEnum.nextElement();
                String paramKey = extractNameSegment(key, "parameter");

                if( paramKey != null && !containsName( source.getGroup(), paramlist.iterator(), paramKey ))
                    paramlist.add( paramKey );

            }

            if( !paramlist.isEmpty() )
            {
                DatabaseQueryParamCollection paramCol = query.getParameterCollection();

                for( int i = 0, imax = paramlist.size(); i < imax; i++ )
                {
                    String paramName = (String)paramlist.get(i);

                    String paramKey = queryKey + "parameter." + paramName + '.';

                    // An explicit index wins over a name made only of digits; a non-numeric index
                    // throws NumberFormatException.
                    String indexstr = properties.getProperty( paramKey + "index", "" ).trim();
 
                    int index = -1;

                    if( indexstr.length() > 0 )
                        index = Integer.parseInt( indexstr );
                    else if( paramName != null )
                        index = parseIndex(paramName);

                    // Once an index is known the parameter is passed by position with a null name;
                    // otherwise it is passed by name with index -1.
                    if( index >= 0 ) paramName = null;

                    String value = properties.getProperty( paramKey + "value");
                    String type = properties.getProperty( paramKey + "iType");
                    boolean isOutput = Boolean.valueOf(properties.getProperty( paramKey + "outparam", "false" )).booleanValue();

                    // This default code is used when no iType sub-key is given.
                    int sqlType = 16385;

                    if( type != null )
                        sqlType = parseSqlType( type );

                    // Input parameters carry a value; output parameters record only index, type
                    // and name.
                    if( !isOutput )
                        paramCol.addInputParameter( index, sqlType, value, paramName );
                    else
                        paramCol.setOutputParameterInfo( index, sqlType, paramName );
                }
            }
        }
    }


    /**
     * Creates or resets one file or database source from its properties, leaving an existing
     * source of a different type untouched.
     */
    private static final void configureSource( String sourceName, Properties properties, DataSourceCollection dataSourceCollection ) throws Exception
    {
        String sourceKey = "datasource." + sourceName + '.';

        String driver = properties.getProperty(sourceKey + "driver");
        String database = properties.getProperty(sourceKey + "database");
        String user = properties.getProperty(sourceKey + "user");
        String password = properties.getProperty(sourceKey + "password");
        String jndiName = properties.getProperty(sourceKey + "jndi.name");
        String file = properties.getProperty(sourceKey + "file");
        String fileType = properties.getProperty(sourceKey + "filetype");
        String codePageName = properties.getProperty(sourceKey + "codepage", "ANSI");
        short codePage = parseCodePage(codePageName);
        int refreshRate = Integer.parseInt(properties.getProperty(sourceKey + "refreshindex", "-1"));
        boolean removeSource = Boolean.valueOf(properties.getProperty(sourceKey + "removebeforesave", "false")).booleanValue();

        Properties intrXmlOptions = subProperties(properties, sourceKey + "intrxmlopt.");

        // 2 = file source, 0 = database source
        int type = (file != null) ? 2 : 0;

        // A source already in the book is updated rather than duplicated.
        Source source = dataSourceCollection.find(sourceName);

        if(source != null && type != source.getType()) return; //cannot re-enter sources of different types for same name

        int handlerType = -1;

        if (fileType != null)
        {
            // File types match case-sensitively here, unlike the case-insensitive result names in
            // configureQuery.
            if("XML".equals(fileType)) handlerType = 3;
            else if("TEXT".equals(fileType))
                if (hasColumnPositions(properties, sourceKey)) handlerType = 4;
                else handlerType = 2;
        }

        boolean validConfig = false;

        // A file source needs a recognised file type; a database source needs either driver and
        // database together or a JNDI name.
        if (type == 2 && file != null && handlerType != -1)
            validConfig = isHandlerTypeValid( properties, sourceKey, (short)handlerType );
        else if(type == 0 && ((driver != null && database != null) || jndiName != null))
            validConfig = true;

        if(validConfig)
        {
            // The existing source is reset before the new settings are applied.
            if (source != null)
            {
                if(type == 2)
                    ((File)source).reset();
                else if(type == 0)
                    ((JDBC)source).reset();
            }
            else
                source = dataSourceCollection.factory(sourceName, type);

            source.setRefreshIndex(refreshRate);
            source.setEnableSourceRemovalBeforeSave(removeSource);
            
            // Sub-keys under "intrxmlopt." are passed on with the prefix removed.
            if(intrXmlOptions != null)
            {
                for (Enumeration en = intrXmlOptions.propertyNames(); en.hasMoreElements();)
                {
                    String key = (String) en.nextElement();
                    
                    source.setIntermediateXmlOption(key, intrXmlOptions.getProperty(key));
                }
            }
            
            switch (type)
            {
                case 2:
                    File fileSource = (File)source;
                    // The handler is created from handlerType before its code page and text
                    // settings are applied.
                    fileSource.setFilePath(file);
                    source.setDataHandler(handlerType);
  
                    source.getDataHandler().setCodePage(codePage);
                    configureHandler(source.getDataHandler(), properties, sourceKey);                    
                    break;
                case 0:
                    JDBC dbSource = (JDBC)source;
                    // A JNDI name takes priority; driver and database are blanked so that only the
                    // JNDI lookup is used.
                    if (jndiName != null)
                    {
                        dbSource.setJndiName(jndiName);
                        dbSource.setDriverName("");
                        dbSource.setDatabase("");
                        dbSource.setUserName(user);
                        dbSource.setPassword(password);
                    }
                    else
                    {
                        dbSource.setJndiName("");
                        dbSource.setDriverName(driver);
                        dbSource.setDatabase(database);
                        
                        // With "datasource.s.connectionproperty.user=x" this yields {user=x}; such
                        // properties are used instead of the plain user and password keys.
                        Properties adcp = subProperties(properties, sourceKey + "connectionproperty.");

                        if (adcp != null)
                            dbSource.setAdvancedConnectionProperties(adcp);
                        else
                        {                        
                            dbSource.setUserName(user);
                            dbSource.setPassword(password);
                        }
                    }
            }
        }
    }


    /**
     * Reads text-parsing settings under resultKey and applies them only when the handler is a text
     * handler; JDBC and XML handlers are left unchanged.
     */
    private static final void configureHandler(Handler handler, Properties properties, String resultKey) throws Exception
    {
        String dataPositions = properties.getProperty(resultKey + "columnpositions");
        String delimiters = properties.getProperty(resultKey + "characterdelimiter");
        // Parsed before the handler type is checked, so a non-numeric startrow throws even for
        // non-text handlers.
        int startRowNumber = Integer.parseInt( properties.getProperty( resultKey + "startrow", "1" ));

        String textQualifierStr = properties.getProperty(resultKey + "textqualifier");
        // Only the first character of the qualifier is used; '\0' means none.
        char textQualifier = (textQualifierStr != null) ? textQualifierStr.charAt( 0 ) : '\0';
        String columnNamesStr = properties.getProperty(resultKey + "columnnames");
        String columnNamesDelim = properties.getProperty(resultKey + "columnnames.delimiters");
        String columnTypesStr = properties.getProperty(resultKey + "columntypes");

        // Column names split on the given delimiters or on ",;:" by default, while column types
        // always split on commas.
        String[] columnNames = splitTokens(columnNamesStr, columnNamesDelim);
        int[] columnTypes = parseColumnTypes(columnTypesStr, ",");
        boolean treatDelimitersAsOne = "true".equalsIgnoreCase(properties.getProperty(resultKey + "treatconsecutivedelimitersasone", "false"));

        if (handler instanceof Text)
        {
            // A positional handler gets positions already checked by isHandlerTypeValid when the
            // type was chosen.
            if (handler.getType() == 4) // positional text
                ((PositionalText) handler).setDataPositions(splitIntegers(dataPositions, ","));
            else if (handler.getType() == 2) // delimited text
            {
                DelimitedText dHandler = (DelimitedText) handler;
                dHandler.setDelimiters(delimiters);
                dHandler.setTreatConsecutiveDelimitersAsOne(treatDelimitersAsOne);
                dHandler.setTextQualifier(textQualifier);
            }
            
            Text tHandler = (Text) handler;
            
            tHandler.setStartRow(startRowNumber);
            
            if( columnTypes != null)
            {
                // Formats go to columns by zero-based position, in the order listed.
                for (int i = 0; i < columnTypes.length; i++)
                    tHandler.setColumnDataFormat(i, columnTypes[i]);
            }
            
            if( columnNames != null)
            {
                for (int i = 0; i < columnNames.length; i++)
                    tHandler.setColumnName(i, columnNames[i]);
            }
        }
    }

    /**
     * Only the key's presence is checked; its value is not parsed here.
     */
    private static final boolean hasColumnPositions(Properties properties, String resultKey)
    {
        return properties.getProperty(resultKey + "columnpositions") != null;
    }


    /**
     * Returns true for delimited text, XML and JDBC; positional text needs a parsable
     * columnpositions list, and any other type is rejected.
     */
    private static final boolean isHandlerTypeValid(Properties properties, String resultKey, short handlerType)
    {
        boolean validConfig = false;

        switch (handlerType)
        {
            case 2: // delimited text
            case 3: // XML
            case 0: // JDBC
                validConfig = true;
                break;
            case 4: // positional text needs column positions
                if (splitIntegers(properties.getProperty(resultKey + "columnpositions"), ",") != null)
                    validConfig = true;
                break;
        }

        return validConfig;
    }

    /**
     * Consumes the iterator and stops at the first match made by the group's case-insensitive
     * comparison.
     */
    private static final boolean containsName( Group group, Iterator iterator, String name )
    {
        while( iterator.hasNext() )
        if( group.equalsIgnoreCase((String)iterator.next(), name )) return true;

        return false;
    }


    /**
     * Names match without regard to case, and any other name gives 0, the same as ANSI.
     */
    private static final short parseCodePage( String encoding )
    {
        int codePage = 0;

        // Windows code page numbers; UTF-8 (65001) is stored as a short
        if( "ANSI".equalsIgnoreCase( encoding ))
            codePage = 0;
        else if ( "UTF8".equalsIgnoreCase( encoding ) )
            codePage = -535;
        else if ( "UTF16BE".equalsIgnoreCase( encoding ) )
            codePage = 1201;
        else if ( "UTF16LE".equalsIgnoreCase( encoding ) )
            codePage = 1200;

        return (short)codePage;
    }

    /**
     * Maps a type name to a constant read by reflection, defaulting to 1.
     */
    private static final short parseParamType(String ssParamType)
    {
        short val = 1;
        
        if(ssParamType != null && ssParamType.length() > 0)
        {
            // "number" becomes "eParamNumber"; any failure, such as a missing class or field,
            // keeps the default.
            try
            {
                Class<?> constants = Class.forName("com.f1j.spreadsheet.Constants");
                ssParamType = ssParamType.substring(0,1).toUpperCase() + ssParamType.substring(1).toLowerCase();
                Field field = constants.getField("eParam" + ssParamType);
                val = field.getShort(null);
            }
            catch (Throwable e){}
        }
        return val;
    }
    
    /**
     * The whole string must be digits. "12" gives 12, while "p12" and "1a" give
     * -1.
     */
    private static int parseIndex( String name )
    {
        int indexTrailed = -1;

        for( int i = name.length(); --i >= 0; )
            if( !Character.isDigit( name.charAt( i ) ) )
                return indexTrailed;

        // Reached only when every character is a digit; an empty name or a digit run beyond int
        // range makes parseInt throw NumberFormatException.
        return Integer.parseInt( name );
    }


    /**
     * Maps each token's first letter: "G,n,Text" gives {0, 2, 1}, and "G,X" gives null because one
     * unknown letter discards the whole array.
     */
    private static final int[] parseColumnTypes( String columnTypes, String delimeter )
    {
        String[] types = splitTokens( columnTypes, delimeter);

        int[] ret = null;

        if(types != null)
        {
            ret = new int[types.length];
            // Setting ret to null in the default branch also ends the loop.
            for( int i = 0; i < types.length && ret != null; i++ )
            {
                char ch = types[i].toUpperCase().charAt( 0 );
                switch( ch )
                {
                    case 'G': // general
                        ret[i] = 0;
                        break;
                    case 'N': // number
                        ret[i] = 2;
                        break;
                    case'S': // string
                        ret[i] = 9;
                        break;
                    case 'T': // text
                        ret[i] = 1;
                        break;
                    default:
                        ret = null;
                }
            }
        }

        return ret;
    }

    /**
     * Splits on any of the delimiter characters and trims each token; null, blank or invalid input
     * gives null.
     */
    private static final String[] splitTokens( String tokens, String delim )
    {
        if(tokens == null)
            return null;

        tokens = tokens.trim();

        if(tokens.length() == 0)
            return null;

        if( delim == null)
            delim = ",;:";

        java.util.List destToks = new ArrayList();
        
        // StringTokenizer skips empty runs between adjacent delimiters, so "a,,b" gives {"a","b"}.
        for( StringTokenizer st = new StringTokenizer( tokens, delim ); st.hasMoreTokens(); )
        {
            String token;

            try
            {
                // A token made only of spaces, as in "a, ,b", clears the list, so the whole result
                // becomes null.
                if((token = st.nextToken().trim()).length() == 0) throw new Exception();                
                destToks.add(token);
            }
            catch( Throwable e )
            {
                destToks.clear();
                break;
            }
        }
        
        if( !destToks.isEmpty())
        {
            String[] result = new String[destToks.size()];
            for( int i = 0; i < destToks.size(); i++ )
                result[i] = (String)destToks.get(i);
            return result;
        }
        else
            return null;
    }

    /**
     * Same rules as splitTokens but each token must parse as an integer: "1,5,12" gives {1,5,12},
     * while "1,x" gives null.
     */
    private static final int[] splitIntegers( String tokens, String delim )
    {
        if(tokens == null)
            return null;

        tokens = tokens.trim();

        if(tokens.length() == 0)
            return null;

        if( delim == null)
            delim = ",;:";

        java.util.List destToks = new ArrayList();

        for( StringTokenizer st = new StringTokenizer( tokens, delim ); st.hasMoreTokens(); )
        {
            String token;

            try
            {
                if((token = st.nextToken().trim()).length() == 0) throw new Exception();
                destToks.add(new Integer( token ));
            }
            catch( Throwable e )
            {
                destToks.clear();
                break;
            }
        }

        if( !destToks.isEmpty())
        {
            int[] result = new int[destToks.size()];
            for( int i = 0; i < destToks.size(); i++ )
                result[i] = ((Integer)destToks.get(i)).intValue();
            return result;
        }
        else
            return null;
    }

    /**
     * Resolves a type name such as "varchar" to the matching java.sql.Types constant by
     * reflection.
     */
    private static final int parseSqlType( String in )
    {
        // This default is returned when no java.sql.Types field of that name exists.
        int out = -1159725057;

        in = in.toUpperCase();

        // CURSOR is not a field of java.sql.Types
        if( "CURSOR".equals( in ))
            out = -10;
        else
        {
            try
            {
                // The Types class is looked up once and cached in sqlTypesClass.
                out = (sqlTypesClass == null ? (sqlTypesClass = class$("java.sql.Types")) : sqlTypesClass).getDeclaredField( in ).getInt( null );
            }
            catch(NoSuchFieldException e)
            {}
            catch (IllegalAccessException iae)
            {}
        }

        return out;
    }

    /**
     * Case-insensitive: "xslt", "xml" and "drml" give 5, "clear" 1, "replicate" 3, and "preserve",
     * unknown or null give 2.
     */
    private static final short parseRangeMode( String rangeMode )
    {
        int ret = 2;

        if( "xslt".equalsIgnoreCase( rangeMode ))
        {
            ret = 5;
        }
        else if ( "clear".equalsIgnoreCase( rangeMode ))
        {
            ret = 1;
        }
        else if ( "preserve".equalsIgnoreCase( rangeMode ))
        {
            ret = 2;
        }
        else if ( "replicate".equalsIgnoreCase( rangeMode ))
        {
            ret = 3;
        }
        else if ( "xml".equalsIgnoreCase( rangeMode ))
        {
            ret = 5;
        }
        else if ( "drml".equalsIgnoreCase( rangeMode ))
        {
            ret = 5;
        }

        return (short)ret;
    }

    /**
     * Case-insensitive: "insertclear" gives 2, "overwriteclear" 3, and "insertdelete", unknown or
     * null give 1.
     */
    private static final short parseInsertMode( String insertMode )
    {
        int ret = 1;

        if( "insertdelete".equalsIgnoreCase( insertMode ))
        {
            ret = 1;
        }
        else if ( "insertclear".equalsIgnoreCase( insertMode ))
        {
            ret = 2;
        }
        else if ( "overwriteclear".equalsIgnoreCase( insertMode ))
        {
            ret = 3;
        }

        return (short)ret;
    }

    /**
     * Finds the target anywhere in the key without regard to case and returns the text between the
     * next two dots, keeping its case; "datasource.Sales.driver" with "datasource" gives "Sales",
     * and a key with no dot after the name gives null.
     */
    private static final String extractNameSegment( String key, String matchTarget )
    {
        String retval = null;

        int nameIndex = key.toLowerCase().indexOf( matchTarget.toLowerCase() );

        if( nameIndex != -1 )
        {
            int segStart = key.indexOf( '.', nameIndex );

            if( segStart != -1 )
            {
                int segEnd = key.indexOf( '.', segStart + 1 );

                if( segEnd != -1 )
                    retval = key.substring( segStart + 1, segEnd );
            }
        }

        return retval;
    }


    /**
     * True when an entry has the same range and source and either both query names are null or
     * both match without regard to case.
     */
    private static final boolean matchesDataRange( Group group, Iterator iterator, String rangeName, String queryName, String datasourceName )
    {
        while( iterator.hasNext() )
        {
            DataPropertiesLoader.DataRangeEntry dr = (DataPropertiesLoader.DataRangeEntry)iterator.next();

            if( group.equalsIgnoreCase( dr.rangeName, rangeName ) && group.equalsIgnoreCase( dr.sourceName, datasourceName ) &&
               ( queryName == null && dr.queryName == null || dr.queryName != null && queryName != null && group.equalsIgnoreCase( dr.queryName, queryName)) )
                return true;
        }

        return false;
    }


    /**
     * Returns the value of the first key equal to the given one without regard to case, or null
     * when none matches.
     */
    private static final Object findMapValue( Group group, Map map, String key )
    {
        Object retval = null;

        Iterator setEnum = map.keySet().iterator();
        String mapKey;

        while( setEnum.hasNext() )
        {
            mapKey = (String)setEnum.next();

            if( group.equalsIgnoreCase( mapKey, key ))
            {
                retval = map.get( mapKey );
                break;
            }
        }

        return retval;
    }


    /**
     * Copies every property whose key starts with subKey, case-sensitively, and strips that
     * prefix: "a.b.x=1" with subKey "a.b." gives {x=1}.
     */
    private static final Properties subProperties( Properties properties, String subKey )
    {
        Properties ret = new Properties();

        for( Enumeration e = properties.propertyNames(); e.hasMoreElements(); )
        {
            String key = (String)e.nextElement();

            if( key.startsWith( subKey ))
                ret.put( key.substring( subKey.length() ), properties.getProperty(key) );
        }

        // An empty result becomes null, which callers check before applying the options.
        if(ret.isEmpty()) ret = null;

        return ret;
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error that parseSqlType does
     * not catch.
     */
    static Class class$(String s) {
        Class<?> c;

        try {
            c = Class.forName(s);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        return c;
    }

    /**
     * Filled on first use by parseSqlType.
     */
    static Class sqlTypesClass;

    
    /**
     * Gives other classes in the package access to the private range mode parser.
     */
    static short parseRangeModeCode(String mode)
    {
        return parseRangeMode(mode);
    }
    
    /**
     * Gives other classes in the package access to the private insert mode parser.
     */
    static short parseInsertModeCode(String mode)
    {
        return parseInsertMode(mode);
    }
}
