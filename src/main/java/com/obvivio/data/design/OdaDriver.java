package com.obvivio.data.design;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

 public class OdaDriver
 {
    private String m_name;
    private float m_odaVersion;
    private String m_designTimeExe;
    private String m_designTimeExeArgs;
    private NamedPropertiesContainer m_conn;
    private Map m_dataSources;
    private long m_lConfigLastModified;
    private long m_lConfigLastFileSize;
    private final File m_driverFolder;
    private final XPathEvaluator m_xPathEvaluator;
    
    /**
     * Constructor. 
     * @param  strDriverFolderPath the odadriver subfolder that contains the oda
     *         xml configuration files
     * @throws ParserConfigurationException 
     * @throws IOException 
     * @throws SAXException
     * @throws IllegalArgumentException if no folder path is specified
     */
    public
    OdaDriver( String strDriverFolderPath )
        throws IOException, 
               ParserConfigurationException,
               SAXException
    {
        // A null or empty path is rejected before any file access.
        if( strDriverFolderPath == null || strDriverFolderPath.length() == 0 )
           throw new IllegalArgumentException();
        m_driverFolder = new File( strDriverFolderPath ); 
        
        m_xPathEvaluator = new XPathEvaluator();
        // Because clear() has not run yet, the cached size and time are both 0 and cannot match a
        // non-empty file, so the first refresh always parses.
        refresh();
    }
    
    /**
     * Called to refresh the state of this driver.
     * Note: 
     *   A FileNotFoundException can result from this method if the driver 
     *   configuration file doesn't exist.
     * @throws IOException 
     * @throws ParserConfigurationException 
     * @throws SAXException
     */
    public void
    refresh( )
        throws IOException, SAXException, ParserConfigurationException
    {
        org.w3c.dom.Document docDriverConfig;

        File fileODAConfig = new File( m_driverFolder, "odaconfig.xml" );
        // A missing, unreadable or empty file throws before the cached state is touched, so the
        // previous configuration stays intact.
        if( !fileODAConfig.exists() || 
            !fileODAConfig.isFile() || 
            !fileODAConfig.canRead() ||
            fileODAConfig.length() == 0 )
        {
            throw new FileNotFoundException( fileODAConfig.getAbsolutePath() );
        }

        // don't need to refresh, if configuration file has not changed ...
        long lLastModified = fileODAConfig.lastModified();
        long lFileSize = fileODAConfig.length();
        // The configuration is re-parsed only when the modification time or size changes; an edit
        // that keeps both unchanged is not picked up.
        if( lLastModified == m_lConfigLastModified &&
            lFileSize == m_lConfigLastFileSize )
        {
            return;
        }
        
        // This runs before parsing, so a parse failure below leaves the driver cleared, with its
        // timestamps at -1, and the next refresh tries again.
        clear();    // clear any previous state

        // setup the new ODA configuration; external entities are not resolved
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance( );
        // External entities are disabled before parsing the configuration.
        factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        docDriverConfig = factory.
                                                 newDocumentBuilder( ).
                                                 parse( fileODAConfig );
        // get the driver name
        m_xPathEvaluator.setContextNode( docDriverConfig.getDocumentElement() );
        m_name = m_xPathEvaluator.evalStringExpr( "DriverName" );
        m_odaVersion = (float) m_xPathEvaluator.evalNumberExpr( 
                        "OdaInterfaceVersion" );

        m_designTimeExe  = m_xPathEvaluator.evalStringExpr( 
                            "DesignTimeInterface/Executable" );
        m_designTimeExeArgs  = m_xPathEvaluator.evalStringExpr( 
            "DesignTimeInterface/Arguments" );
        
        m_conn = new NamedPropertiesContainer( 
                      m_xPathEvaluator.evalElementExpr( "Connection" ) );
        
        // initialize the array of data sources in the ODA configuration file
        final Iterator iterDataSources = 
              m_xPathEvaluator.evalNodeIterator("DataSources/DataSource");
        OdaNamedObject namedObj;
        
        // For each data source element ..
        while( iterDataSources.hasNext() )
        {
            // Each data source reads this driver's name and connection name, which are set above,
            // so those steps must run first. Duplicate data source names keep the last one.
            namedObj = new OdaDataSource( this, (Element) iterDataSources.next() );
            m_dataSources.put(  namedObj.getName(), namedObj );
        }
        
        // The file stamps are recorded only after a full successful parse.
        m_lConfigLastModified = lLastModified;
        m_lConfigLastFileSize = lFileSize;
    }
    
    public Iterator getDataSourceIterator() { return m_dataSources.values().iterator(); }
    
    public OdaDataSource getDataSource( String strDataSourceName )
    {
        return (OdaDataSource) m_dataSources.get( strDataSourceName );
    }
    
    public String getName() { return m_name; }        
    public String getConnectionDisplayName() { return m_conn.getDisplayName(); }
    public String getConnectionName() { return m_conn.getName(); }
    public float getOdaVersion() { return m_odaVersion; }
    public Properties getConnectionProperties() { return m_conn.getProperties(); }
    public File getFolder() { return m_driverFolder; }

    /**
     * Invokes the ODA design Data Source and Data Set selection dialog(s)
     * based on the specified request.
     * @param request the design session request passed to the design time executable
     * @return the design session response if the executable wrote one;
     * null if it wrote none or an error occurred
     */
    public OdaDesignSessionResponse
    invokeDataSourceBuilder( OdaDesignSessionRequest request )
    {
        OdaDesignSessionResponse response = null;

        try
        {
            // Both temp files are created before the executable runs; the response file starts out
            // empty.
            File xmlRequestFile = File.createTempFile( "oda", ".xml" );
            File xmlResponseFile = File.createTempFile( "oda", ".xml" );
            
            // serialize the request properties to an xml file
            serializeDom( request.toXml(), xmlRequestFile );
        
            // execute the builder with the request file and get its response file
            resolveDesignTimeExePath();
            StringBuffer cmdLineBuf =
                new StringBuffer( getSuitablePathForCmdLineExecution( m_designTimeExe ) );
            // An empty argument string adds nothing, so the command has no double space.
            // m_designTimeExeArgs must be non-null.
            cmdLineBuf.append( m_designTimeExeArgs.length() == 0 ? 
                            "" : (' ' + m_designTimeExeArgs) );
            cmdLineBuf.append( ' ' );
            cmdLineBuf.append( getSuitablePathForCmdLineExecution( getPath( xmlRequestFile ) ) );
            cmdLineBuf.append( ' ' );
            cmdLineBuf.append( getSuitablePathForCmdLineExecution( getPath( xmlResponseFile ) ) );
            final String strCmd = cmdLineBuf.toString();

        
            // invoke the external command
            final Process process =
                Runtime.getRuntime().
                    exec( strCmd, 
                    null,   // envp; use same environment from this process
                    m_driverFolder );

            // spawn 2 threads to collect/drain the file descriptor output
            Thread drainerStdOut = startReader( process.getInputStream() );
            Thread drainerStdErr = startReader( process.getErrorStream() );

            // wait for exec completion
            process.waitFor();
            drainerStdOut.join();
            drainerStdErr.join();
        
            // check if the given response file exist and have data in it ...
            if( xmlResponseFile.exists() && xmlResponseFile.length() > 0 )
            {
                response = new OdaDesignSessionResponse( 
                                request.getDataStreamDefinition().getDataSource(), 
                                xmlResponseFile);
            }
            
            // Setting the system property oda.debug to true keeps both temp files for inspection.
            // On an exception they are not deleted.
            if( !Boolean.getBoolean( "oda.debug" ) )
            {
                xmlRequestFile.delete();
                xmlResponseFile.delete();
            }
        
        }
        catch( Throwable e )
        {
            response = null;
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Resolves the full path of the design time executable against the
     * driver folder, if it exists there.
     */
    private void
    resolveDesignTimeExePath( )
    {
        // Resolution is tried only when the name contains no path-separator character. It is
        // replaced only if the file exists under the driver folder, and the path is computed anew
        // each call.
        if( m_designTimeExe.indexOf( File.pathSeparatorChar ) == -1 )
        {
            File fileODAExe = new File( m_driverFolder, m_designTimeExe );
            if( fileODAExe.exists() )
               m_designTimeExe = getPath( fileODAExe );
        }
    }

    /**
     * Serializes the XML document object model to the specified file 
     * in xml format text
     * @param document object containing xml DOM
     * @param file the output file for writing out the object xml data
     * @throws TransformerException
     * @throws IOException
     */
    private void
    serializeDom( org.w3c.dom.Document document, 
                  File file )
    throws TransformerException, IOException
    {
        // Serialize the contents of this instance to an xml file
       Transformer transformer = TransformerFactory.newInstance().newTransformer();
       // Only the document element is serialized, so nodes outside it are dropped.
       DOMSource source = new DOMSource( document.getDocumentElement() );

       // transform and serialize the source document to an output file
       OutputStream fileStream = new FileOutputStream( file );
       StreamResult result = new StreamResult( fileStream );
       transformer.transform( source, result );
       fileStream.flush();
       fileStream.close();
    }

    
    /**
     * Drains the stream to prevent file descriptor overflows.
     */
    private Thread
    startReader( final InputStream inputStream )
    {
      Thread readerThread = new Thread( new Runnable()
        {
           public void run()
           {
               // Output lines are read and discarded until EOF or a read error, then the stream is
               // closed.
               final BufferedReader outputReader =
                   new BufferedReader( new InputStreamReader( inputStream ) );
               while( true )
              {
                 String line;
                 try
                 {
                     line = outputReader.readLine();
                }
                 catch( java.io.IOException e )
                {
                    // ignore quietly
                    break;
                }
                 if( line == null )   // EOF
                    break;
            }
             try
             {
                   inputStream.close();
                }
             catch( java.io.IOException e )
             {
                // ignore quietly
             }
           }
        } );
        readerThread.start();
        return readerThread;
    }

    /**
     * Returns the canonical path of the specified File object.  
     * If an I/O error occurs, which is possible because the construction of 
     * the canonical pathname may require filesystem queries, the absolute path
     * is returned as the default.
     * @param file
     * @return the canonical or absolute path
     */
    private static String
    getPath( File file )
    {
        String strCanonicalPath;
        try
        {
            strCanonicalPath = file.getCanonicalPath();
        }
        catch( IOException e )
        {
            // set to 'absolute' path as the default
            strCanonicalPath = file.getAbsolutePath();
        }
        return strCanonicalPath;
    }

    private static String getSuitablePathForCmdLineExecution( String path)
    {
        String suitablePath;
        // Only paths that contain a space are quoted. For example, C:\a b\x.exe becomes "C:\a
        // b\x.exe". Embedded quotes are not escaped.
        if( path.indexOf( ' ' ) == -1 )
           suitablePath = path;
        else
        {
           // 15 is extra initial capacity; only two quote characters are needed.
           StringBuffer spacedPathBuf = new StringBuffer( 15 + path.length() );
           suitablePath = spacedPathBuf.append( '"' ).append( path ).append( '"' ).toString();
        }
        return suitablePath;
    }
    
	private void clear()
    {
        m_name = null;
        // -1 values make sure the next refresh will not skip the parse.
        m_lConfigLastModified = -1;
        m_lConfigLastFileSize = -1;
        m_odaVersion = -1;
        m_designTimeExe = null;
        m_designTimeExeArgs = null;
        m_conn = null;
        // A new map is created rather than cleared, so iterators handed out earlier keep seeing
        // the old entries.
        m_dataSources = new java.util.HashMap();
    }
 }
