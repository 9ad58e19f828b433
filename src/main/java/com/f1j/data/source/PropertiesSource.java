/*
 * A data source described by a driver name, a connection URL and two property sets: base
 * properties given with the connection, and extra properties layered on top of them. Setters store
 * copies and getters hand out copies, so callers never hold the stored sets. writeTo and readFrom
 * serialize all four fields in one fixed order that each must mirror. copy, compare, init and
 * reset extend the SourceImpl behaviour with these fields.
 */
package com.f1j.data.source;

import com.obvivio.util.OrderedProperties;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.DataReader;
import com.quavivan.util.DataWriter;
import com.quavivan.util.ObjConst;

import java.util.Iterator;
import java.util.Properties;

public class PropertiesSource extends SourceImpl
{
    private String driverName;
    private String connectionUrl;

    private Properties baseProperties = new OrderedProperties();
    private Properties extraProperties = new Properties();

    public PropertiesSource(String name, BookImpl book)
    {
        super(name, book);
    }

    public short getType()
    {
        return 3;
    }

    public void configure(String driverName, String connectionUrl, Properties properties)
    {
        // Both values are required. properties may be null, which leaves an empty base set.
        if (driverName == null || connectionUrl == null)
        {
            throw new IllegalArgumentException();
        }
        this.driverName = driverName;
        this.connectionUrl = connectionUrl;
        setBaseProperties(properties);
    }

    public void setBaseProperties(Properties properties)
    {
        // Stores a copy, so later changes to the caller's object do not reach this source. Passing
        // null replaces the set with an empty one.
        baseProperties = (properties != null) ? ((Properties)properties.clone()) : new Properties();
    }

    public Properties getBaseProperties()
    {
        return (Properties) baseProperties.clone();
    }

    public void setExtraProperties(Properties properties)
    {
        extraProperties = (properties != null) ? ((Properties)properties.clone()) : new Properties();
    }

    public Properties getExtraProperties()
    {
        return (Properties) extraProperties.clone();
    }

    public Properties getMergedProperties()
    {
        Properties properties = getBaseProperties();
        // Extra entries override base entries with the same key: base {user=a, pool=5} plus extra
        // {user=b} yields {user=b, pool=5}.
        properties.putAll(extraProperties);
        return properties;
    }

    public String getDriverName()
    {
        return driverName;
    }

    public void writeTo(DataWriter writer) throws Exception
    {
        writer.writeString(driverName);
        writer.writeString(connectionUrl);

        // The stream layout is driver, URL, base count and key/value pairs, then extra count and
        // pairs. readFrom reads the same sequence, so the two methods must change together.
        writer.writeInt(baseProperties.size());
        for(Iterator keys = baseProperties.keySet().iterator(); keys.hasNext();)
        {
            String key = (String) keys.next();
            writer.writeString(key);
            writer.writeString(baseProperties.getProperty(key));
        }

        writer.writeInt(extraProperties.size());
        for(Iterator keys = extraProperties.keySet().iterator(); keys.hasNext();)
        {
            String key = (String) keys.next();
            writer.writeString(key);
            writer.writeString(extraProperties.getProperty(key));
        }
    }

    public void readFrom(DataReader reader) throws Exception
    {
        // Cleared first so that no entries from an earlier state survive the read.
        baseProperties.clear();
        extraProperties.clear();
        driverName = reader.readString();
        connectionUrl = reader.readString();

        // The i-- > 0 loop runs exactly the count read, so a count of 2 reads two pairs and a
        // count of 0 adds nothing.
        for(int i = reader.readInt(); i-- > 0;)
        {
            baseProperties.setProperty(reader.readString(), reader.readString());
        }
        for(int i = reader.readInt(); i-- > 0;)
        {
            extraProperties.setProperty(reader.readString(), reader.readString());
        }
    }

    public boolean isValid() throws Exception
    {
        return super.isValid();
    }

    public Copyable clone(CopyInfo copyInfo)
    {
        BookCopyOptions copyOptions = (BookCopyOptions)copyInfo;
        // The copy belongs to the copy options' target book when one is given, and otherwise to
        // this source's book. copyInfo must be a BookCopyOptions.
        PropertiesSource source = new PropertiesSource(getName(), copyOptions.hasTargetBook() ? copyOptions.getTargetBook() : getBook());
        source.copy(this, copyInfo);
        return source;
    }

    public void copy(Copyable from, CopyInfo copyInfo)
    {
        super.copy(from, copyInfo);
        init((PropertiesSource)from);
    }

    public int compare(Copyable like, CopyInfo copyInfo)
    {
        int res = super.compare(like, copyInfo);
        if (res == 0)
        {
            PropertiesSource source = (PropertiesSource)like;
            // Any difference gives 1 rather than a signed ordering, so the result tells only
            // whether the two are equal.
            res = (ObjConst.equal(driverName,source.driverName) &&
                   ObjConst.equal(connectionUrl,source.connectionUrl) &&
                   baseProperties.equals(source.baseProperties) &&
                   extraProperties.equals(source.extraProperties)) ? 0:1;
        }
        return res;
    }

    public void init(Source from)
    {
        super.init(from);

        PropertiesSource properties = (PropertiesSource)from;
        this.driverName = properties.driverName;
        this.connectionUrl = properties.connectionUrl;
        // Taken through the getters, so the two sources end up with separate property sets.
        this.baseProperties = properties.getBaseProperties();
        this.extraProperties = properties.getExtraProperties();
    }

    protected void reset()
    {
        super.reset();
        driverName = null;
        connectionUrl = null;
        // Cleared in place rather than replaced, so the OrderedProperties instance created at
        // construction is kept.
        baseProperties.clear();
        extraProperties.clear();
    }
}
