package com.f1j.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.f1j.data.query.OdaDataSource;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.obvivio.data.design.OdaDriver;
import com.obvivio.data.design.OdaDrivers;
import com.obvivio.data.factoryref.AcOdaException;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A driver folder under oda.home is discovered from its odaconfig.xml; a connection to it
 * is saved in the book, its data set is designed by the driver's external design-time program
 * (here a shell script standing in for the user's choices), and the query then fills a data range
 * through the ODA runtime (stubs/), which OdaFactoryLoader loads in a class loader of its own.
 */
public class OdaDataRangeTest {
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);
    private static final String[] RUNTIME = { "com.obvivio.oda.OdaException",
        "com.obvivio.data.factory.AcOdaConnectionFactory", "com.obvivio.data.factory.AcOdaConnection",
        "com.obvivio.data.factory.AcOdaStatement", "com.obvivio.data.factory.AcOdaCallStatement",
        "com.obvivio.data.factory.AcOdaResultSet", "com.obvivio.data.factory.AcOdaRowSet" };
    private static String url;

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** A database, the runtime jar and one driver folder, shared: OdaDrivers reads oda.home once. */
    @BeforeClass
    public static void setUpDriver() throws Exception {
        File root = tmp.getRoot();
        // A database file: the runtime reads it through its own copy of the h2 classes.
        url = "jdbc:h2:" + new File(root, "sales").getAbsolutePath();
        try (Connection db = DriverManager.getConnection(url)) {
            db.createStatement().execute("CREATE TABLE SALES (ID INT PRIMARY KEY, REGION VARCHAR(20), AMOUNT DOUBLE)");
            PreparedStatement insert = db.prepareStatement("INSERT INTO SALES VALUES (?, ?, ?)");
            Object[][] rows = { { 1, "East", 5.0 }, { 2, "West", 2.5 }, { 3, "North", 7.0 } };
            for (Object[] row : rows) {
                insert.setInt(1, (Integer) row[0]);
                insert.setString(2, (String) row[1]);
                insert.setDouble(3, (Double) row[2]);
                insert.executeUpdate();
            }
        }
        // The runtime jar goes where OdaFactoryLoader looks for it: <oda.home>/../jar.
        new File(root, "jar").mkdir();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(root, "jar/AcOdaFactory.jar")))) {
            for (String name : RUNTIME) {
                String path = name.replace('.', '/') + ".class";
                jar.putNextEntry(new JarEntry(path));
                try (InputStream in = OdaDataRangeTest.class.getClassLoader().getResourceAsStream(path)) {
                    in.transferTo(jar);
                }
            }
        }
        File h2 = new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File driverDir = new File(root, "oda/h2");
        driverDir.mkdirs();
        write(new File(driverDir, "odaconfig.xml"), "<OpenDataAccessConfig><DriverName>H2Driver</DriverName>"
            + "<OdaInterfaceVersion>2.0</OdaInterfaceVersion>"
            + "<DesignTimeInterface><Executable>sh</Executable><Arguments>design.sh</Arguments></DesignTimeInterface>"
            + "<Connection><Name>H2Connection</Name><Properties><Property><Name>URL</Name><Value/></Property></Properties></Connection>"
            + "<DataSources><DataSource><Name>Tables</Name><DataTypeMappings>"
            + mapping("VARCHAR", 12, "String") + mapping("DOUBLE", 8, "Double") + "</DataTypeMappings></DataSource></DataSources>"
            + "<RunTimeInterface><InterfaceType>Java</InterfaceType><DriverInitEntryPoint>org.h2.Driver</DriverInitEntryPoint>"
            + "<DriverLibraries><SetJavaThreadContextClassLoader>true</SetJavaThreadContextClassLoader>"
            + "<LibrariesForOS><OSType>All</OSType><Location>" + h2.getParent() + "</Location>"
            + "<LibraryName>" + h2.getName() + "</LibraryName></LibrariesForOS></DriverLibraries></RunTimeInterface>"
            + "</OpenDataAccessConfig>");
        // The designer hands back the connection properties it was given and the data set the user chose.
        write(new File(driverDir, "design.sh"), "{ echo '<DesignSessionResponse><ResponseState>Ok</ResponseState>'\n"
            + "grep -o '<PublicConnectionProperties>.*</PublicConnectionProperties>' \"$1\"\n"
            + "echo '<DataStreamDefinition><Type>Query</Type>"
            + "<Command>SELECT REGION, AMOUNT FROM SALES WHERE AMOUNT &gt;= :MINAMOUNT ORDER BY ID</Command>"
            + "<InputParameters><InputParameterDefinition><Name>MINAMOUNT</Name><DataType>Double</DataType>"
            + "<ControlType>TextBox</ControlType></InputParameterDefinition></InputParameters>"
            + "<PrimaryResultSet><Name>SALES</Name><ResultColumns>" + column("REGION", 1, 12, "VARCHAR")
            + column("AMOUNT", 2, 8, "DOUBLE") + "</ResultColumns></PrimaryResultSet></DataStreamDefinition>"
            + "</DesignSessionResponse>'; } > \"$2\"\n");
        System.setProperty("oda.home", new File(root, "oda").getPath());
    }

    @Test
    public void designedDataSetFillsTheRange() throws Exception {
        BookImpl book = newBook();
        SheetImpl sheet = book.getSheet(0);
        DataRange range = rangeOf(design(book));
        // The designed parameter is now a book parameter; its value is bound by name on refresh.
        book.getReportParameterCollection().findParameter("MINAMOUNT").setValue("3");

        book.refreshDataRanges();

        // Only the rows of 3 and more came back.
        assertEquals("REGION", sheet.getText(1, 1));
        assertEquals("AMOUNT", sheet.getText(1, 2));
        assertEquals("East", sheet.getText(2, 1));
        assertEquals(5, sheet.getNumber(2, 2), 0);
        assertEquals("North", sheet.getText(3, 1));
        assertEquals(7, sheet.getNumber(3, 2), 0);
        assertEquals(3, range.getRange().getRow2());
    }

    @Test
    public void driverErrorReachesTheCallerWithItsSqlState() throws Exception {
        BookImpl book = newBook();
        OdaDataSource query = design(book);
        rangeOf(query);
        query.setCommand("SELECT REGION, AMOUNT FROM NO_SUCH_TABLE");
        try {
            book.refreshDataRanges();
            fail("refresh of a command on a missing table succeeded");
        } catch (IllegalStateException e) {
            Throwable t = e;
            while (t != null && !(t instanceof AcOdaException)) {
                t = t.getCause();
            }
            assertNotNull("no AcOdaException in " + e, t);
            assertEquals("42S02", ((AcOdaException) t).getSQLState());
        }
        // The failed refresh closed its connection: the runtime's engine let go of the database file.
        DriverManager.getConnection(url).close();
    }

    /** A saved connection opened again, changed and saved keeps its name. */
    @Test
    public void reopenedConnectionKeepsItsName() throws Exception {
        com.f1j.data.source.PropertiesSource saved =
            (com.f1j.data.source.PropertiesSource) design(newBook()).getDataSource();
        OdaDataSourceConnection connection = new OdaDataSourceConnection(saved);
        connection.setProperty("URL", url);
        connection.save();
        assertEquals("SalesDb", saved.getName());
    }

    private static BookImpl newBook() throws Exception {
        BookImpl book = new BookImpl(GROUP);
        book.initialize(true);
        if (book.getSheetCount() == 0) {
            book.setNumSheets(1);
        }
        return book;
    }

    /** Saves a connection of the driver in the book and designs its data set with the driver's designer. */
    private static OdaDataSource design(BookImpl book) throws Exception {
        OdaDriver driver = OdaDrivers.get().getDriver("H2Driver");
        OdaDataSourceConnection connection = new OdaDataSourceConnection(driver, book.getDataSourceCollection());
        connection.setName("SalesDb");
        connection.setProperty("URL", url);
        connection.save();
        OdaDataSourceDesigner designer = connection.getDataSourceQuery("Tables");
        designer.setName("BigSales");
        designer.runDataSourceBuilder();
        designer.commitDesign();
        return designer.getDataSource2();
    }

    /** A range at B2 on the first sheet, with field names, filled by the query. */
    private static DataRange rangeOf(OdaDataSource query) throws Exception {
        SheetImpl sheet = query.getBook().getSheet(0);
        DataRange range = sheet.getDataRangeCollection().factory("SalesRange", 1, 1);
        ((DataRangeImpl) range).setIncludeFieldNames(true);
        sheet.getDataRangeCollection().setDataQuery(range, query);
        return range;
    }

    private static String mapping(String name, int code, String type) {
        return "<DataTypeMapping><NativeTypeName>" + name + "</NativeTypeName><NativeDataTypeCode>" + code
            + "</NativeDataTypeCode><OdaScalarDataType>" + type + "</OdaScalarDataType></DataTypeMapping>";
    }

    private static String column(String name, int position, int code, String type) {
        return "<ResultColumn><Name>" + name + "</Name><Position>" + position + "</Position><NativeTypeCode>" + code
            + "</NativeTypeCode><NativeTypeName>" + type + "</NativeTypeName></ResultColumn>";
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
