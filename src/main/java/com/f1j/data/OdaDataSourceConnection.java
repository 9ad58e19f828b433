package com.f1j.data;

import com.obvivio.data.design.OdaDataSource;
import com.obvivio.data.design.OdaDriver;
import com.obvivio.data.design.OdaDrivers;
import com.f1j.data.source.PropertiesSource;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * Wraps the connection properties of an ODA driver together with the data
 * source they are saved to.
 *
 */
public final class OdaDataSourceConnection extends Obj {

   /**
    * The driver that contains the data source.
    */
   private final OdaDriver driver;

   /**
    * The collection that new data sources are added to.
    */
   private final DataSourceCollection dataSourceCollection;

   /**
    * The data source that is being edited by this connection class.  This can
    * be null if it hasn't been saved yet.
    */
   private PropertiesSource dataSource;

   /**
    * The connection's properties (may be empty or default).
    */
   private Properties properties;

   /**
    * The connection's name (may be empty or default).
    */
   private String name;

   /**
    * Constructor.
    * @param aDataSource The base data source.
    */
   public OdaDataSourceConnection(final PropertiesSource aDataSource) {
      super();

      if (aDataSource == null) {
         throw new IllegalArgumentException();
      }

      dataSource = aDataSource;
      // The driver is looked up by the name stored in the saved source.
      driver = OdaDrivers.get().getDriver(dataSource.getDriverName());
      properties = dataSource.getBaseProperties();
      name = dataSource.getName();
      // New names and sources come from the owning book's collection.
      dataSourceCollection = dataSource.getBook().getDataSourceCollection();
   }

   /**
    * Constructor.
    * @param aDriver The driver to present the unsaved data source.
    * @param aDataSourceCollection The data source collection to store the new
    *  data source.
    */
   public OdaDataSourceConnection(final OdaDriver aDriver, final DataSourceCollection aDataSourceCollection) {
      super();

      if (aDriver == null || aDataSourceCollection == null) {
         throw new IllegalArgumentException();
      }

      dataSource = null;
      driver = aDriver;
      // An unsaved connection starts from the driver's default properties.
      properties = driver.getConnectionProperties();
      dataSourceCollection = aDataSourceCollection;
   }

   /**
    * Get an iterator of the property names.
    * @return The iterator of property keys.
    */
   public Iterator getPropertyNames() {
      return properties.keySet().iterator();
   }

   /**
    * Set a property.
    * @param aKey The property key.
    * @param aValue The property value.
    */
   public void setProperty(final String aKey, final String aValue) {
      properties.setProperty(aKey, aValue);
   }

   /**
    * Get a property.
    * @param aKey The property key.
    * @return The property value.
    */
   public String getProperty(final String aKey) {
      return properties.getProperty(aKey);
   }

   /**
    * Set the name for a new data source.
    * @param aName The name to use when saving.
    */
   public void setName(final String aName) {
      name = aName;
   }

   /**
    * Get the name for the data source.
    * @return The name for the data source.
    */
   public String getName2() {
      // An unsaved connection proposes a generated name, which is not stored in the name field.
      return dataSource != null? dataSource.getName(): dataSourceCollection.generateName();
   }

   /**
    * Get the driver's connection display name.
    * @return The display name of the connection.
    */
   public String getConnectionDisplayName() {
      return driver.getConnectionDisplayName();
   }

   /**
    * Get the stored data source.  If the connection has not yet been saved,
    * then this method will return null.
    * @return The data source.
    */
   public PropertiesSource getDataSource() {
      return dataSource;
   }

   /**
    * Get a list of the data source names in the current connection.
    * @return The list of data source names.
    */
   public List getDataSourceNames() {
      final List names = new LinkedList();

      final Iterator iterator = driver.getDataSourceIterator();
      while (iterator.hasNext()) {
         names.add(((OdaDataSource)iterator.next()).getName());
      }

      return names;
   }

   /**
    * Get a list of the data source display names in the current connection.
    * @return The list of display names.
    */
   public List getDataSourceDisplayNames() {
      final List displayNames = new LinkedList();

      final Iterator iterator = driver.getDataSourceIterator();
      while (iterator.hasNext()) {
         displayNames.add(((OdaDataSource)iterator.next()).getDisplayName());
      }

      return displayNames;
   }

   /**
    * Get a query designer for the given data source.
    * @param aKey The name of the data source.
    * @return The designer for editing queries.
    */
   public OdaDataSourceDesigner getDataSourceQuery(final String aKey) {
      // Query designers need a saved source to hold their queries.
      if (dataSource == null) {
         throw new IllegalStateException();
      }

      return new OdaDataSourceDesigner(driver.getDataSource(aKey), dataSource.getDataQueryCollection());
   }

   /**
    * Save the data source.
    * @throws F1Exception when the factory method fails.
    */
   public void save() throws F1Exception {
      if (dataSource == null) {
         // On first save a type 3 source is created under the current name; a null or duplicate
         // name throws here.
         dataSource =
            (PropertiesSource)dataSourceCollection.factory(name,
                                                               3);

         dataSource.configure(driver.getName(), driver.getConnectionName(), properties);
      } else {
         // A later save renames the existing source and replaces its properties.
         dataSource.setName(name);
         dataSource.setBaseProperties(properties);
      }
   }

   /**
    * Reload stored data.
    */
   public void reload() {
      // Discards unsaved edits and takes the name and properties from the source, or from the
      // driver when nothing is saved yet.
      name = getName2();
      properties = dataSource != null? dataSource.getBaseProperties(): driver.getConnectionProperties();
   }
}
