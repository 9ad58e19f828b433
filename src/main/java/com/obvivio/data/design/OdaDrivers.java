package com.obvivio.data.design;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

 public class OdaDrivers
 {
    private final HashMap m_drivers = new HashMap();
    private final File m_odaFolder;

    private static OdaDrivers s_drivers = null;

    /**
     * Returns an iterator on this ODA drivers collection.
     * @return iterator over the driver objects
     */
    public Iterator iterator( )
    {
       return m_drivers.values().iterator();
    }

    /**
     * Constructor
     * @param strOdaFolderLocation ODA folder location
     * @throws IllegalArgumentException if no folder path is specified
     */
    public 
    OdaDrivers( String strOdaFolderLocation )
    throws IllegalArgumentException
    {
        if( strOdaFolderLocation == null || strOdaFolderLocation.length() == 0 )
           throw new IllegalArgumentException();
        m_odaFolder = new File( strOdaFolderLocation );
        refresh( );
    }
    
    /**
     * Called to refresh the state of this object.<br>
     * Note: Nothing is done if the given folder doesn't exist
     */
    public void
    refresh( )
    {
        // If the folder is missing, the current driver set is left unchanged instead of being
        // emptied.
        if( !m_odaFolder.exists() || !m_odaFolder.isDirectory() )
        {
            return;
        }
        
        // save a copy of the drivers prior to cleared the current collection
        HashMap prevDrivers = (HashMap) m_drivers.clone();
        m_drivers.clear();
        
        // collect and initialize map of all driver objects from the oda folder
        // Select only subdirectories (leaving out regular files) ...
        final String[] subfolders = 
                              m_odaFolder.list( 
                                 new FilenameFilter()
                                 {
                                    public boolean
                                    accept( File dir, String subfoldername )
                                    {
                                        return new File( dir, subfoldername ).isDirectory();
                                    }
                                 }
                              );

        for( int i=0; i < subfolders.length; i++ )
        {
           String subfolder=null;
           try
           {
              subfolder = subfolders[i];
              String odaDriverFolder =
                new File( m_odaFolder, subfolder ).getCanonicalPath();
              // The earlier map is keyed by driver name, but here it is looked up by subfolder
              // name. A reused entry is found only when the two names match.
              OdaDriver newDriver = (OdaDriver) prevDrivers.get( subfolder );
              if( newDriver != null )
              {
                  // found prior entry; refresh the attributes of the driver object
                  newDriver.refresh();
              }
              else
              {
                  // create new entry for the new driver object ...
                  newDriver = new OdaDriver( odaDriverFolder );
              }
              // Drivers are keyed by their configured name, so two subfolders with the same driver
              // name keep the later one.
              m_drivers.put( newDriver.getName(), newDriver );
           }
           catch( Throwable ex )
           {
                // drivers that fail to load are skipped
           }
        }
    }
    
    public boolean isEmpty() { return m_drivers.isEmpty(); }
    public int getSize() { return m_drivers.size(); }
    
    /**
     * Gets the canonical path of the underlying oda folder that contains
     * the driver subfolders.
     * @return absolute path of the oda folder
     */
    public String getOdaFolderPath()
    {
        String strCanonicalPath;
        try
        {
            strCanonicalPath = m_odaFolder.getCanonicalPath();
        }
        catch( IOException e )
        {
            strCanonicalPath = m_odaFolder.getAbsolutePath();
        }
        return strCanonicalPath;
    }
    
    /**
     * Returns the OdaDriver class instance that  matches the specified name.
     * @param strName name of the driver to lookup
     * @return matching oda driver object; null value if no match exist
     */
    public OdaDriver getDriver( String strName )
    {
        return (OdaDriver) m_drivers.get( strName );
    }

    /**
     * Constructs the ODA driver collection from the configured ODA folder.
     * @return a singleton ODA drivers object; null value if the oda.home 
     *   system property is not configured or if the path does not exist
     */
    public static OdaDrivers get()
    {
       // The instance is created lazily without synchronization, and a failed lookup is retried on
       // the next call.
       if( s_drivers == null )
       {
           final String strOdaHome = System.getProperty( "oda.home" );
    
           // validate the special "oda.home" directory path ...
           if( strOdaHome != null && strOdaHome.length() > 0 )
           {
              File odaHomeDir = new File( strOdaHome );
              // The oda.home folder must exist, be readable and be a directory; otherwise get
              // returns null.
              if( odaHomeDir.exists() && odaHomeDir.canRead() && odaHomeDir.isDirectory() )
              {
                  s_drivers = new OdaDrivers( strOdaHome );
              }
           }    
       }
       return s_drivers;
    }    
    
 }
