package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.BoundsPersister;
import com.quavivan.util.BoundedList;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;
import com.quavivan.util.StringArray;
import com.quavivan.util.StringHelpers;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Keeps the data pipe and deploy settings and reads and writes them as a Properties file; keys are
 * prefixed "f1j.datapipes.", "f1j.deploy.", "f1j.rangewizard." and "f1j.reportrange.".
 */
public class DataPipeSettings
	extends BoundsPersister
{
	private String defaultDestination = null, currentProfile = null;
	private int option = 1, version = 1;
	private boolean showWarning = false, copyPrivileges = false;
	private String locale = null;
    private Rectangle queryEditorBounds;
	private BoundedList recentDrivers;
	private String recentDsn, recentType;
    private int recentEditorType, recentEditorTab;
	private int recentUrlMaxCount;
	private Hashtable recentUrls; 
	private StringArray uniqueDrivers;
	private boolean showOdbcWarning = true;
	private boolean showRemoveBandsWarning = true;

    public DataPipeSettings()
    {
        super();
        try 
		{
			// A reset failure is swallowed here, so construction never fails because of it.
			reset();
		}
		catch (F1Exception e) 
		{
			//we don't handle the F1Exceptions in the constructor.
		}
    }
    

	//restores the default settings.
	private void reset() throws F1Exception
	{
		this.recentDrivers = new BoundedList(10);
		this.recentDsn = null;
		this.recentType = null;
        this.recentEditorType = 0;
        this.recentEditorTab = 0;
        this.defaultDestination = null;
        this.currentProfile = null;
        this.option = 1;
        this.version = 1;
        this.showWarning = false;
        // The reset default for copyPrivileges is true, unlike the false field initializer; load
        // also falls back to 1 (true) when the key is absent.
        this.copyPrivileges = true;
        this.locale = null;
		this.showOdbcWarning = true;
		this.showRemoveBandsWarning = true;
		//default to a max URL count of 10
        this.recentUrlMaxCount = 10;
		this.recentUrls = new Hashtable();
		this.uniqueDrivers = new StringArray();
		// Driver names in this array are kept unique.
		this.uniqueDrivers.setAllowDuplicates(false);
        // An all-zero rectangle serves as the starting bounds until restoreBounds fills in stored
        // values.
        this.queryEditorBounds = new Rectangle(0,0,0,0);
	}



	//reads an int property, falling back to the default when it is missing or invalid.
	private static int getIntProperty(final Properties p, final String property, final int defaultValue)
	{
		// Only reached if parsing throws, because both branches of the try return; a non-numeric
		// value such as "abc" yields defaultValue.
		int retVal = defaultValue;
		try
		{
			final String tmp = p.getProperty(property);
			if (StringHelpers.isNullOrEmpty(tmp))
				return defaultValue;
			else
				return Integer.parseInt(tmp);
		}
		catch (Exception e) {}  //ignore

		return retVal;
	}


    
    //reads the settings from the passed input stream.
    //on failure the defaults are restored and the exception is passed along.
    public void load(final InputStream is)
		throws F1Exception, IOException
    {
		try
		{
			final Properties p = new Properties();
			// Properties.load reads the stream as ISO 8859-1 text with backslash escapes.
			p.load(is);

            //pull out the max recent driver count.  use a default fo 10 if there's a problem
			recentDrivers.setCapacity(getIntProperty(p,"f1j.datapipes.RecentDatabaseDriverMaxCount", 10));
			recentUrlMaxCount = getIntProperty(p, "f1j.datapipes.RecentDatabaseURLMaxCount", 10);

            //add all of the recent drivers
			String drivers = p.getProperty("f1j.datapipes.RecentDatabaseDrivers");
			// Drivers are added from last to first, so the first stored driver ends up at the
			// front, as it was when saved.
			loadRecentDrivers(drivers);

			if (!recentDrivers.isEmpty())
			{
				// The loop walks a copy of the list, so adding URLs cannot disturb the iteration.
				for (String driverName : (String[]) recentDrivers.toArray(new String[0]))
				{
					//load the recent URLs from the given driver
					for (int iUrlIndex = recentUrlMaxCount; iUrlIndex > 0; iUrlIndex--)
					{
						// Key format is "f1j.datapipes.RecentDatabaseURL.<driver>.<n>", with n
						// starting at 1, the same format toProperties writes.
						String recentUrl = p.getProperty("f1j.datapipes.RecentDatabaseURL" + '.' + driverName + '.' + String.valueOf(iUrlIndex));

						if (recentUrl != null)
							addRecentUrl(driverName, recentUrl);   //load them into memory
					}
				}
			}


			restoreBounds(p.getProperty("f1j.datapipes.QueryEditorBounds"), queryEditorBounds);
			recentDsn = getStringProperty(p, "f1j.datapipes.RecentDSN");
			recentType = getStringProperty(p, "f1j.datapipes.RecentType");
            recentEditorType = getIntProperty(p, "f1j.datapipes.RecentEditorType", 0);
            recentEditorTab = getIntProperty(p, "f1j.datapipes.RecentEditorTab", 0);
            // Read directly rather than through getStringProperty, but both call toNullIfPossible
            // the same way.
            defaultDestination = StringHelpers.toNullIfPossible(p.getProperty("f1j.deploy.DefaultDestination"),true);
            currentProfile = getStringProperty(p, "f1j.deploy.CurrentProfile");
			option = getIntProperty(p, "f1j.deploy.Option", 1);
            version = getIntProperty(p, "f1j.deploy.Version", 1);
			showWarning = (getIntProperty(p, "f1j.deploy.Warning", 0) != 0);
            copyPrivileges = (getIntProperty(p, "f1j.deploy.CopyPrivileges", 1) != 0);
            locale = getStringProperty(p, "f1j.deploy.Locale");
			showOdbcWarning = getIntProperty(p, "f1j.rangewizard.ShowODBCWarning", 1) != 0;
			showRemoveBandsWarning = getIntProperty(p, "f1j.reportrange.ShowRemoveBandsWarning", 1) != 0;
		}
		catch (IOException e)
		{
			//reset and pass along.
			reset();
			throw e;
		}
		catch (F1Exception e)
		{
			//reset and pass along.
			reset();
			throw e;
		}
		catch (NumberFormatException e)
		{
			reset();  //reset to default
			// Only getIntProperty handles unparsable numbers; this catch covers any
			// NumberFormatException from the calls below it, which the caller receives as an
			// F1Exception with code 1.
			throw new F1Exception((short) 1);
		}
    }


	//These methods streamline the loading of the string properties.
	private static final String getStringProperty(final Properties p, final String property)
	{
		return StringHelpers.toNullIfPossible(p.getProperty(property),true);
	}

    public void save2(OutputStream outStream)
        throws F1Exception, IOException
    {
		final Properties p = toProperties();
		// Properties.save is deprecated because it hides write errors; store would report them as
		// an IOException.
		p.save(outStream, null);
    }

	public Properties toProperties()
		throws F1Exception
	{
		final Properties p = new Properties();

		//store the recent drivers data.
		String[] drivers = (String[]) this.recentDrivers.toArray(new String[0]);
		// The driver array is written in front-to-back order, which loadRecentDrivers undoes by
		// adding the entries in reverse.
		storeValues(p, "f1j.datapipes.RecentDatabaseDrivers", drivers);
		p.put("f1j.datapipes.RecentDatabaseDriverMaxCount", String.valueOf(getRecentDriverMaxCount()));
		p.put("f1j.datapipes.RecentDatabaseURLMaxCount", String.valueOf(this.recentUrlMaxCount));

		if (drivers != null)
		{
			for (int iDriver=0, length=drivers.length; iDriver < length; iDriver++)
			{
				//store the URLs associated with this driver's entry
				String driverName = drivers[iDriver];
				String[] urls = getRecentUrls(driverName);
				if (urls != null)
				{
					for (int iUrl=0, iUrlLength = urls.length; iUrl < iUrlLength; iUrl++)
						p.put(new StringBuffer("f1j.datapipes.RecentDatabaseURL").append('.').append(driverName).append('.').append(String.valueOf(iUrl+1)).toString(), urls[iUrl]);	
				}
			}
		}

		//add to the property odbc info
		storeBounds(p, "f1j.datapipes.QueryEditorBounds", queryEditorBounds);
		// Null strings are written as "", which load turns back into null through
		// toNullIfPossible.
		p.put("f1j.datapipes.RecentDSN", this.recentDsn == null ? "" : this.recentDsn);
		p.put("f1j.datapipes.RecentType", this.recentType == null ? "" : this.recentType);
        p.put("f1j.datapipes.RecentEditorType", String.valueOf(this.recentEditorType));
        p.put("f1j.datapipes.RecentEditorTab", String.valueOf(this.recentEditorTab));

        
        if (this.defaultDestination == null)
        {
            p.put("f1j.deploy.DefaultDestination", "");
        }
        else
        {
            //an empty destination is stored as a single space.
            p.put("f1j.deploy.DefaultDestination", defaultDestination.length() < 1 ? " " : defaultDestination.trim());
        }

        p.put("f1j.deploy.CurrentProfile", currentProfile == null ? "" : currentProfile);
        p.put("f1j.deploy.Option", String.valueOf(option));
        p.put("f1j.deploy.Version", String.valueOf(version));
        p.put("f1j.deploy.Warning", showWarning ? "1" : "0");
        p.put("f1j.deploy.CopyPrivileges", copyPrivileges ? "1" : "0");
        p.put("f1j.deploy.Locale", locale == null ? "" : locale);
		p.put("f1j.rangewizard.ShowODBCWarning", showOdbcWarning ? "1" : "0");
		p.put("f1j.reportrange.ShowRemoveBandsWarning", showRemoveBandsWarning ? "1" : "0");

		return p;
	}

    /**
     * returns the size and position of the query editor.
     */
    public Rectangle getQueryEditorBounds()
    {
        // Returns the stored rectangle itself, so changes made by the caller alter these settings.
        return queryEditorBounds;
    }


    /**
     * sets the size and position of the query editor.
     */
    public void setQueryEditorBounds(final Rectangle queryEditorBounds)
    {
        this.queryEditorBounds = queryEditorBounds;
    }


	/**
	 * returns the maximum number of entries kept in the recent driver list
	 */
	public int getRecentDriverMaxCount()
	{
		return recentDrivers.getCapacity();
	}


	/**
	 * adds a recently used driver to the list.  The list of drivers is limited
	 * by size; the stored URLs of drivers pushed out of the list are cleared.
	 */
	public void addRecentDriver(final String driverName)
		throws F1Exception
	{
		this.recentDrivers.pushFront(driverName);
		// Pushing a driver can overflow the bounded list; the URLs of the driver pushed out are
		// cleared here so they are not saved.
		clearAllRecentUrls();
	}

	/**
	 * sets the string representation of the most recently used dsn
	 */
	public void setRecentDsn(String recentDsn)
	{
		this.recentDsn = recentDsn;
	}


	/**
	 * returns the string representation of the most recently used dsn
	 */
	public String getRecentDsn()
	{
		return recentDsn;
	}


    /**
     * set the recent editor type
     */
    public void setRecentEditorType(final int recentType)
    {
        //clamp the value to the range 0..2.
        int value = recentType;
        // Values outside the range are clamped rather than rejected; for example, -3 becomes 0 and
        // 7 becomes 2.
        if (value < 0)
            value = 0;
        else if (value > 2)
            value = 2;

        this.recentEditorType = value;
    }

    /**
     * get the recent editor type
     */
    public int getRecentEditorType()
    {
        return this.recentEditorType;
    }

    /**
     * set the recent query editor tab
     */
    public void setRecentEditorTab(int recentEditorTab)
    {
        //clamp the value to the range 0..1.
        int value = recentEditorTab;
        // For example, 5 is stored as 1.
        if (value < 0)
            value = 0;
        else if (value > 1)
            value = 1;
        
        this.recentEditorTab = value;
    }

    /**
     * get the recent query editor tab
     */
    public int getRecentEditorTab()
    {
        return this.recentEditorTab;
    }

	/**
	 * returns the list of all driver entries in the list, or null if it is empty
	 */
	public String[] getRecentDrivers()
	{
		String[] ret = null;

		if (!recentDrivers.isEmpty())
			ret = (String[]) recentDrivers.toArray(new String[0]);

		return ret;
    }



	/**
	 * associates a urlValue with the given driver entry
	 */
	public void addRecentUrl(final String driverName, final String urlValue)
		throws F1Exception
	{
		// The driver must already be in the recent driver list; otherwise ObjConst.v() is called
		// before any URL is stored.
		if (!recentDrivers.contains(driverName))
			ObjConst.throwError();

		BoundedList urls = (BoundedList)recentUrls.get(driverName);

		//create new.
		if (urls == null)
		{
			// Each driver's URL list is capped at the URL max count in effect when the list is
			// created; a later change to the count does not resize existing lists.
			urls = new BoundedList(this.recentUrlMaxCount);
			recentUrls.put(driverName, urls);
		}

		urls.pushFront(urlValue);
	}


	/**
	 * clears the urls associated with the given driver
	 */
	public void clearRecentUrls(final String driverName)
	{
		BoundedList urls = (BoundedList)recentUrls.get(driverName);
		if (urls != null)
			urls.clear();
	}


	/**
	 * This method returns the String[] array of RecentUrls for the given driver name
	 */
	public String[] getRecentUrls(final String driverName)
		throws F1Exception
	{
		if (!recentDrivers.contains(driverName))
			ObjConst.throwError();

		String[] ret = null;
		BoundedList urls = (BoundedList)recentUrls.get(driverName);

		// Returns null rather than an empty array when the driver has no URLs.
		if (urls != null && !urls.isEmpty())
			ret = (String[])urls.toArray(new String[0]);

		return ret;
	}


	//clears the url lists of the drivers that overflowed the recent driver list.
	private void clearAllRecentUrls()
	{
        if (this.recentDrivers.hasOverflow())
        {
			// Drains the overflow so the same drivers are not cleared again on the next push.
			for (Object o : recentDrivers.drainOverflow())
			{
				clearRecentUrls((String)o);
			}
           
        }
	}

	//this method is used to load the recent driver and URLs so we can
	// reference them later and display them to the user.
	private void loadRecentDrivers(String driverList)
		throws F1Exception
	{
		if (driverList != null)
		{
			//split the stored list and add the drivers from last to first.
			String[] drivers = splitValues(driverList);

			// Walks from the end so the first driver in the stored list is pushed to the front
			// last.
			for (int iDriver=drivers.length; --iDriver >= 0;)
				addRecentDriver(drivers[iDriver]);
		}
	}

    /**
     * returns the current profile
     */
    public String getCurrentProfile()
    {
        return currentProfile;
    }



    /**
     * set the current profile
     */
    public void setCurrentProfile(String currentProfile)
    {
        this.currentProfile = currentProfile;
    }



    /**
     * get the destination option.
     */
    public int getOption()
    {
        return this.option;
    }



    /**
     * this method sets the destination option.
     */
    public void setOption(final int option)
    {
        this.option = option;
    }



    /**
     * returns the deploy version
     */
    public int getVersion()
    {
        return this.version;
    }

    /**
     * set the deploy version
     */
    public void setVersion(int version)
    {
        this.version = version;
    }



    /**
     * returns whether the deploy warning is shown.
     */
    public boolean isWarning()
    {
        return this.showWarning;
    }

    /**
     * set the Warning flag
     */
    public void setWarning(boolean warning)
    {
        this.showWarning = warning;
    }
    



    /**
     * method to determine if the privileges should be copied
     */
    public boolean isCopyPrivileges()
    {
        return copyPrivileges;
    }


    /**
     * method to either turn ON or OFF the copy privledges
     */
    public void setCopyPrivileges(final boolean copyPrivileges)
    {
        this.copyPrivileges = copyPrivileges;
    }

	public boolean isShowOdbcWarning()
	{
		return showOdbcWarning;
	}

	public void setShowOdbcWarning(boolean showOdbcWarning)
	{
		this.showOdbcWarning = showOdbcWarning;
	}

	
}
