/*
 * Builds and caches one ODA connection factory per known driver. getConnectionFactory looks up the
 * driver and reads its odaconfig.xml for the Java runtime section: the entry point, optional trace
 * logging, and library jars for the current OS and for all systems. It puts those jars behind a
 * shared factory jar in a new URLClassLoader. The factory built on that loader is kept in a static
 * map keyed by driver and returned on later calls. getOsType and collectLibraryUrls supply the
 * class path, and seedActivation runs for only one named driver.
 */
package com.f1j.data.source;

import com.obvivio.data.design.OdaDriver;
import com.obvivio.data.design.OdaDrivers;
import com.obvivio.data.design.XPathEvaluator;
import com.obvivio.data.factoryref.AcOdaConnectionFactory;
import com.quavivan.util.Obj;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OdaFactoryLoader extends Obj
{
    /**
     * Maps each OdaDriver to its factory. A null value means none has been built yet, so the first
     * successful call for a driver fills the slot and later calls reuse it.
     */
    private static final Map factories = new HashMap();

    static
    {
        // Registers every driver known when the class loads, with no factory. A get on a missing
        // key also yields null, so this only makes the keys present up front.
        for(Iterator i = OdaDrivers.get().iterator(); i.hasNext();)
        {
            factories.put(i.next(), null);
        }
    }

    public static AcOdaConnectionFactory getConnectionFactory(String odaDriverName, Locale locale)
    {
        OdaDriver odaDriver = OdaDrivers.get().getDriver(odaDriverName);
        // Unknown driver names end here with null, before any file access.
        if (odaDriver == null)
        {
            return null;
        }

        File odaConfigFile;
        File odaConfigDir = odaDriver.getFolder();

        odaConfigFile = new File(odaConfigDir, "odaconfig.xml");

        // if no odaconfig.xml file exists, cannot create the factory class
        if (!odaConfigFile.exists() ||
            !odaConfigFile.isFile() ||
            !odaConfigFile.canRead() ||
            (odaConfigFile.length() == 0))
        {
            // cannot access odaconfig.xml file
            return null;
        }

        String driverInitEntryPoint;
        boolean setJavaThreadContextClassLoader;
        // Defaults used when the config has no TraceLogging element. A null prefix later means
        // logging is never configured on the factory.
        short traceLogLevel = 0;
        String traceLogFilenamePrefix = null;
        String logDirForOTest = null;
        String formatterClass = null;

        List listOfURLs = new LinkedList();

        try
        {
            // Open the XML file to a DOM Document
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // external entities and DTDs are never fetched
            builder.setEntityResolver(new EntityResolver()
            {
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    // An empty reader makes each external DTD or entity resolve to no content, so
                    // parsing reads nothing beyond the config file itself.
                    return new InputSource(new StringReader(""));
                }
            });
            // The config is parsed on every call, even when a cached factory exists. A malformed
            // file therefore returns null without consulting the cache.
            Document doc = builder.parse(odaConfigFile);

            XPathEvaluator xpath = new XPathEvaluator(doc);

            // Assume that driver config file is for Java runtime. We need the runtime config
            // to make the factory
            xpath.setContextNode(xpath.evalElementExpr("/OpenDataAccessConfig/RunTimeInterface[InterfaceType='Java']"));

            // Grab some data
            driverInitEntryPoint = xpath.evalStringExpr("DriverInitEntryPoint");

            // get the tracing info
            Element traceElem = xpath.evalElementExpr("TraceLogging");
            if (traceElem != null)
            {
                // tracing is defined - get the logging info
                traceLogLevel = (short) (int) xpath.evalNumberExpr("TraceLogging/LogLevel");
                traceLogFilenamePrefix = xpath.evalStringExpr("TraceLogging/LogFilenamePrefix");
                logDirForOTest = xpath.evalStringExpr("TraceLogging/LogDirectory");

                if ((logDirForOTest == null) || (logDirForOTest.length() == 0))
                {
                    // no log dir specified in odaconfig.xml, use default log dir path
                    logDirForOTest = new File(odaConfigDir, "log").getAbsolutePath();
                }

                formatterClass = xpath.evalStringExpr("TraceLogging/JavaLogFormatterClass");

                if ((formatterClass != null) && (formatterClass.length() == 0))
                {
                    // treat empty string as null
                    formatterClass = null;
                }
            }

            // Set the context so we can evaluate absolute xpath expressions from the root of the doc
            xpath.setContextNode(doc);

            // getOsType yields null for an operating system outside its list.
            String osType = getOsType();

            // The shared factory jar lies in a jar folder beside the directory named by the
            // oda.home property. It goes first in the URL list, so its classes are found before
            // same-named classes in driver jars.
            File factoryJar = new File(System.getProperty("oda.home") + File.separatorChar +
                                       ".." + File.separatorChar +
                                       "jar" + File.separatorChar +
                                       "AcOdaFactory.jar");
            URL url = factoryJar.getAbsoluteFile().toURL();
            listOfURLs.add(url);

            // First load java jars specified for specific OS, then other jars for "All" OS group
            listOfURLs.addAll(collectLibraryUrls(xpath, osType, odaConfigDir.getAbsolutePath()));
            // The loader searches URLs in list order, so an OS-specific jar wins over an All jar
            // that holds the same class.
            listOfURLs.addAll(collectLibraryUrls(xpath, "All", odaConfigDir.getAbsolutePath()));

            // This path is absolute, so it does not depend on the context node that
            // collectLibraryUrls leaves on the last element it visited.
            setJavaThreadContextClassLoader =
                xpath.evalBooleanExpr("/OpenDataAccessConfig/RunTimeInterface[InterfaceType='Java']"
                                      + "/DriverLibraries/SetJavaThreadContextClassLoader");
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
            // Each parse or read failure is printed and reported as null, and nothing is cached.
            return null;
        }
        catch (SAXException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }

        // reuse the factory already created for this driver
        AcOdaConnectionFactory factory = (AcOdaConnectionFactory)factories.get(odaDriver);
        if (factory == null)
        {
            URL urlList[] = (URL[]) listOfURLs.toArray(new URL[listOfURLs.size()]);

            // only the platform loader as parent: the driver libraries are loaded apart from the
            // application classes, yet still see the JDK modules outside the boot loader (java.sql)
            URLClassLoader cls = new URLClassLoader(urlList, ClassLoader.getPlatformClassLoader());
            try
            {
                // Construction may throw anything, including linkage errors from the driver jars.
                // The catch below turns that into null and leaves the map slot empty, so the next
                // call tries again.
                factory = new AcOdaConnectionFactory(driverInitEntryPoint, locale, cls, setJavaThreadContextClassLoader);

                // The prefix is set only inside the TraceLogging branch, so logging is configured
                // only when that element exists.
                if (traceLogFilenamePrefix != null)
                {
                    factory.setLogConfiguration(traceLogLevel,
                                                logDirForOTest,
                                                traceLogFilenamePrefix,
                                                formatterClass);
                }

                // the SAP driver needs activation data
                if (odaDriver.getName().equals("AcOdaSapDriver"))
                {
                    seedActivation(factory);
                }

                // Cached only after construction, logging setup and activation have all succeeded.
                factories.put(odaDriver, factory);
            }
            catch (Throwable ti)
            {
                ti.printStackTrace();
                factory = null;
            }
        }

        return factory;
    }

    private static void seedActivation(AcOdaConnectionFactory factory)
    {
        Random rand = new Random();
        int sd1 = rand.nextInt();
        // The second value is derived from the first by XOR with a fixed constant followed by a
        // bitwise complement, so the pair stays linked while the first value varies between calls.
        int sd2 = ~(sd1 ^ 0x1c3b1856);
        factory.setActvData(sd1, sd2);
    }

    private static List collectLibraryUrls(XPathEvaluator xpath, String osName, String configFilePath) throws MalformedURLException
    {
        List libUrls = new LinkedList();

        // Selects every LibrariesForOS block whose OSType text equals osName. Several blocks may
        // match, and each adds its jars in document order.
        Iterator librariesForOSElems = xpath.evalNodeIterator("/OpenDataAccessConfig" +
                                                              "/RunTimeInterface[InterfaceType='Java']" +
                                                              "/DriverLibraries" +
                                                              "/LibrariesForOS[OSType='"+osName+"']");
        while (librariesForOSElems.hasNext())
        {
            Element librariesForOSElem = (Element)librariesForOSElems.next();
            // Relative lookups below depend on this context node. The method moves it for each
            // block and each library and does not restore it.
            xpath.setContextNode(librariesForOSElem);

            String absPathForLibs = xpath.evalStringExpr("Location");

            // Add libs to our list. By default, look for them in the package directory
            if (absPathForLibs == null || absPathForLibs.length() == 0)
            {
                // With no Location, library names are resolved against the driver's own directory.
                absPathForLibs = configFilePath;
            }

            Iterator libNamesIter = xpath.evalNodeIterator("LibraryName");
            while (libNamesIter.hasNext())
            {
                Element libraryElem = (Element)libNamesIter.next();
                xpath.setContextNode(libraryElem);

                // Evaluating "." on the LibraryName element takes its text as the file name,
                // joined to the block's directory; for example, lib plus a.jar gives lib/a.jar.
                File jarFile = new File(absPathForLibs, xpath.evalStringExpr("."));
                libUrls.add(jarFile.toURL());
            }
        }

        return libUrls;
    }

    private static String getOsType()
    {
        // Matching is by prefix of the lower-cased os.name, so "Windows 10" maps to Windows. The
        // returned labels must equal the OSType text in odaconfig.xml, because collectLibraryUrls
        // compares them as strings.
        String osName = System.getProperty("os.name").toLowerCase();

        String osType = null;
        if (osName.startsWith("windows"))
        {
            osType = "Windows";
        }
        else if (osName.startsWith("hp-ux"))
        {
            osType = "HP-UX";
        }
        else if (osName.startsWith("sunos") || osName.startsWith("solaris"))
        {
            // SunOS is same as Solaris
            osType = "Solaris";
        }
        else if (osName.startsWith("aix"))
        {
            osType = "AIX";
        }
        else if (osName.startsWith("linux"))
        {
            osType = "LINUX";
        }
        return osType;
    }
}
