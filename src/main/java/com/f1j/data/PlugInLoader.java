package com.f1j.data;

import com.f1j.data.handler.XmlProcessor;
import com.f1j.data.plugin.DataPlugIn;
import com.quavivan.util.F1Exception;
import com.quavivan.util.StringArray;
import com.f1j.xml.SaxMetaDataHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads external data plug ins, instances of {@link com.f1j.data.plugin.DataPlugIn}.
 * Allows multiple plug ins to exist in a single zip/jar archive.
 * <p>
 * Plug ins are described by a <b>plugin.xml</b> descriptor placed in the plug in
 * directory itself, or anywhere inside a .zip or .jar archive in that directory.
 * If no descriptor is found, no classes will be loaded.
 * </p>
 * 
 * <h3>Plug in Descriptor File</h3>
 * 
 * <pre>{@code
 * <?xml version="1.0" encoding="UTF-8"?>
 * <esdplugins>
 * 		<esdplugin>
 * 			<datatype class="<plug-in>"/>
 * 		</esdplugin>
 * </esdplugins>
 * 
 * }</pre>
 * 
 * <p>
 * The <b>class</b> attribute for the <b>datatype</b> element is the class
 * implementing {@link com.f1j.data.plugin.DataPlugIn}. Classes that cannot be
 * instantiated or do not implement it are skipped.
 * </p>
 * 
 * <p>
 * Multiple data plug ins can appear in a single plug in descriptor. Each
 * data plug in should be a child of the <esdplugin> element.
 * </p>
 * <pre>{@code
 * 	<esdplugins>
 *  	<esdplugin>
 *  		<datatype class="<plug in class1>"/>
 *  	</esdplugin>
 *  	<esdplugin>
 *  		<datatype class="<plug in class2>"/>
 *  	</esdplugin>
 *  		....
 *  </esdplugins>
 * }</pre>
 */
public class  PlugInLoader { 
	/**
	 * Created by reflection in the constructor.
	 */
	private XmlProcessor xmlParser;
	private File pluginDirectory;
	
	// event handler to receive xml events during parser process
	private DescriptorHandler parserListener = new DescriptorHandler();

	// collects the plug in class names from the descriptors
	private class DescriptorHandler implements SaxMetaDataHandler {
		private String currentElement = "";
		/**
		 * Holds the enclosing element names, so the parent of the current element can be read in
		 * attribute.
		 */
		private final Stack elementStack = new Stack();
		private final StringArray pluginClassNames = new StringArray();
		
		StringArray getPluginClassNames() {
			return pluginClassNames;
		}
		
		public String getParentElement() {
			// The document root's parent is the empty string pushed by its first startElement.
			return (String) elementStack.peek();
		}
		
		public void  startDocument() throws F1Exception {}
		
		public void  startElement(String elementName) throws F1Exception {
			elementStack.push(currentElement);
			currentElement = elementName;
		}
		
		/**
		 * Records a class only for a class attribute on datatype directly under esdplugin, with
		 * element names compared case-insensitively.
		 */
		public void  attribute(String attr, String value) throws F1Exception {
			if (currentElement.equalsIgnoreCase("datatype")
			&& attr.equals("class")
			&& getParentElement().equalsIgnoreCase("esdplugin") )
				pluginClassNames.add(value);
		}
		
		public void  characters(String s) throws F1Exception {}
		
		public void  endElement() throws F1Exception {
			currentElement = (String) elementStack.pop();
		}
		
		public void  endDocument() throws F1Exception {}
	}
	
	/**
	 * Creates a loader for the plug ins in the specified directory.
	 * 
	 * @param dir - directory holding plugin.xml and plug in archives
	 */
	public PlugInLoader(File dir) throws Exception {
		pluginDirectory = dir;
		
		// attempts to create parser...
		// determines if the parser exists for runtime
		try {
			// Loaded by reflection so that a missing parser shows up here as F1Exception 58
			// instead of a later class-loading error.
			xmlParser = (XmlProcessor) Class.forName("com.f1j.data.handler.XmlProcessor").newInstance();
		} catch (Throwable t) {
			throw new F1Exception((short) 58);
		}
	}
	
	/**
	 * Any failure yields an empty array, never null.
	 */
	public static DataPlugIn[] loadPlugins(File directory) {
		DataPlugIn[] instance;
		try {
			PlugInLoader loader = new PlugInLoader(directory);
			loader.scanPluginDescriptors();
			instance = loader.instantiatePlugins();
		} catch (Exception e) {
			instance = new DataPlugIn[0];
		}
		
		return instance;
	}
	
	/**
	 * Reads plugin.xml in the directory, then each .zip or .jar archive. Class names from all of
	 * them collect in one list. An exception stops the scan quietly and keeps the names found so
	 * far.
	 */
	public void scanPluginDescriptors() throws Exception {
		try {
			File plugXml = new File(pluginDirectory, "plugin.xml");
			if ( plugXml.exists() ) {
				xmlParser.parse(parserListener, new FileInputStream(plugXml));
			}
			
			String fileNames[] = pluginDirectory.list(new FilenameFilter() {
				private String[] suffixes;		
				
				{
					StringTokenizer st = new StringTokenizer(".zip;.jar","; ");
					StringArray sa = new StringArray();
					while (st.hasMoreTokens())
						sa.add(st.nextToken());
					
					suffixes = sa.getArray();
				}
				
				
				public boolean  accept(File dir, String name) {
					for (int i = 0; i < suffixes.length; i++)
						if (name.endsWith(suffixes[i]))
							return true;
					
					return false;
				}
			});
			
			// list returns null when the directory cannot be read.
			if (fileNames == null) 
				return;
			
			// read each zip/jar file and grab esd plugin.xml file descriptions..
			for (int i = 0; i < fileNames.length; i++) {
				File f = new File(pluginDirectory, fileNames[i]);
				readPluginArchive(f);
			}
		} catch (Exception ex) {}
	}
	
	public DataPlugIn[] instantiatePlugins() {
		Vector plugins = new Vector();
		StringArray names = parserListener.getPluginClassNames();
		for (int i = 0; i < names.getSize(); i++) {
			try {
				// Entries that fail to load or do not implement DataPlugIn are skipped, so the
				// result may be shorter than the name list.
				Object o = Class.forName(names.getString(i)).newInstance();
				if (o instanceof DataPlugIn) {
					plugins.addElement(o);
				}
			} catch (Exception e) {}
		}
		
		// copy the plugins into an array
		DataPlugIn[] plugInList = new DataPlugIn[plugins.size()];
		for (int i = 0; i < plugins.size(); i++) {
			plugInList[i] = (DataPlugIn) plugins.elementAt(i);
		}
		
		return plugInList;
	}
	
	private void readPluginArchive(File file) {
		try {
			ZipFile zipFile = new ZipFile(file);
			Enumeration entries = zipFile.entries();
			while(entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				File f1 = new File(entry.getName());
				// Matches plugin.xml at any depth inside the archive, ignoring case.
				if ( f1.getName().equalsIgnoreCase("plugin.xml") ) {
					xmlParser.parse(parserListener, zipFile.getInputStream(entry));
				}
			}
		} catch (Exception ex) {}
	}
}
