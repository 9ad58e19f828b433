package com.f1j.data.source;

import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.ObjConst;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * A database reached through JDBC: by a JNDI name, or by a driver class and a database URL (an
 * ODBC source names its data source, reached through the ODBC bridge). The user and password,
 * or the advanced connection properties when they are set, go with the connection request.
 * The source keeps one open connection for its queries.
 */
public class JDBC extends SourceImpl
{
	private String jndiName = "";
	private String driverName = "";
	private String database = "";
	private String userName = "";
	private String password = "";
	private boolean odbc;
	private Properties advancedProperties;
	/**
	 * One connection is shared. Every setter closes it so that the next getConnection opens one
	 * with the new settings.
	 */
	private Connection connection;

	public JDBC(String name, BookImpl book)
	{
		super(name, book);
	}

	public short getType()
	{
		return 0;
	}

	public void setJndiName(String jndiName)
	{
		this.jndiName = jndiName;
		releaseConnection();
		markModified();
	}

	public String getJndiName()
	{
		return jndiName;
	}

	public void setDriverName(String driverName)
	{
		this.driverName = driverName;
		releaseConnection();
		markModified();
	}

	public String getDriverName()
	{
		return driverName;
	}

	/**
	 * The database URL, or for an ODBC source the name of its ODBC data source.
	 */
	public void setDatabase(String database)
	{
		this.database = database;
		releaseConnection();
		markModified();
	}

	public String getDatabase()
	{
		return database;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
		releaseConnection();
		markModified();
	}

	public String getUserName()
	{
		return userName;
	}

	public void setPassword(String password)
	{
		this.password = password;
		releaseConnection();
		markModified();
	}

	public void setODBC(boolean odbc)
	{
		this.odbc = odbc;
		releaseConnection();
		markModified();
	}

	public boolean isODBC()
	{
		return odbc;
	}

	/**
	 * Properties handed to the driver instead of the user and password.
	 */
	public void setAdvancedConnectionProperties(Properties properties)
	{
		// Cloned, so later changes to the caller's Properties do not reach the source.
		advancedProperties = properties == null ? null : (Properties) properties.clone();
		releaseConnection();
		markModified();
	}

	/**
	 * The source's connection, opened when there is none; null when it cannot be opened.
	 */
	public WrappedConnection getConnection()
	{
		return establishConnection();
	}

	/**
	 * Opens the connection if it is not open; null when it cannot be opened.
	 */
	public WrappedConnection establishConnection()
	{
		try
		{
			// A connection closed from outside is opened again.
			if (connection == null || connection.isClosed())
				connection = open();
			// Each call wraps the same connection anew.
			return new WrappedConnection(connection, 0);
		}
		catch (Exception e)
		{
			// Any failure, including from isClosed, drops the connection and gives null. The cause
			// is not passed on.
			connection = null;
			return null;
		}
	}

	private Connection open() throws Exception
	{
		// A JNDI name wins over the driver and URL. Without a user the data source's default
		// credentials apply, and the password is sent only with a user.
		if (jndiName != null && jndiName.length() > 0)
		{
			DataSource dataSource = (DataSource) new InitialContext().lookup(jndiName);
			return userName != null && userName.length() > 0 ? dataSource.getConnection(userName, password) : dataSource.getConnection();
		}
		// Loading the driver class lets it register with DriverManager. With no name, the drivers
		// already registered are tried.
		if (driverName != null && driverName.length() > 0)
			Class.forName(driverName);
		// For ODBC, "MyData" becomes "jdbc:odbc:MyData". A name already starting "jdbc:" is used
		// as it is.
		String url = odbc && !database.startsWith("jdbc:") ? "jdbc:odbc:" + database : database;
		// Advanced properties replace the user and password entirely.
		if (advancedProperties != null)
			return DriverManager.getConnection(url, advancedProperties);
		Properties properties = new Properties();
		// An empty user or password is left out of the request.
		if (userName != null && userName.length() > 0)
			properties.setProperty("user", userName);
		if (password != null && password.length() > 0)
			properties.setProperty("password", password);
		return DriverManager.getConnection(url, properties);
	}

	public void releaseConnection()
	{
		if (connection != null)
		{
			try
			{
				// A failure to close is ignored, and the connection is forgotten either way.
				connection.close();
			}
			catch (SQLException e)
			{
			}
			connection = null;
		}
	}

	/**
	 * Back to a source that names no database; the open connection is closed.
	 */
	public void reset()
	{
		// The base reset runs first, then the connection is closed before the settings are
		// cleared.
		super.reset();
		releaseConnection();
		jndiName = "";
		driverName = "";
		database = "";
		userName = "";
		password = "";
		odbc = false;
		advancedProperties = null;
	}

	public void init(Source from)
	{
		super.init(from);
		JDBC other = (JDBC) from;
		// The connection is not copied; this source's own connection is closed before it takes the
		// other's settings.
		releaseConnection();
		jndiName = other.jndiName;
		driverName = other.driverName;
		database = other.database;
		userName = other.userName;
		password = other.password;
		odbc = other.odbc;
		// Cloned, so the two sources never share one Properties.
		advancedProperties = other.advancedProperties == null ? null : (Properties) other.advancedProperties.clone();
	}

	public Copyable clone(CopyInfo copyInfo)
	{
		BookCopyOptions options = (BookCopyOptions) copyInfo;
		// copyInfo must be BookCopyOptions. The clone goes into the target book when one is named.
		JDBC source = new JDBC(getName(), options.hasTargetBook() ? options.getTargetBook() : getBook());
		source.copy(this, copyInfo);
		return source;
	}

	public int compare(Copyable like, CopyInfo copyInfo)
	{
		int result = super.compare(like, copyInfo);
		if (result == 0)
		{
			JDBC other = (JDBC) like;
			// 1 marks any difference, the password included. It is not an order.
			result = (ObjConst.equal(jndiName, other.jndiName) && ObjConst.equal(driverName, other.driverName)
					&& ObjConst.equal(database, other.database) && ObjConst.equal(userName, other.userName)
					&& ObjConst.equal(password, other.password) && odbc == other.odbc
					&& ObjConst.equal(advancedProperties, other.advancedProperties)) ? 0 : 1;
		}
		return result;
	}
}
