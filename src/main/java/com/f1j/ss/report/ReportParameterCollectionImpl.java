/*
 * Holds the named report parameters of one book, each stored as a ParameterImpl in the indexed
 * IndexOwner storage and handed out as a ReportParameter view. Parameters are created through the
 * factory and register methods, read from a DataReader, or merged from queries and cells, and they
 * are looked up by case-insensitive name with a linear scan. updateParameters refreshes values and
 * types, loads the built-in AC_ parameters once with overrides from a user properties file, and
 * then refreshes data source parameters. copyMode is set when copying from another collection and
 * skips name checks, initialization and value updates. writeRop8 converts the parameters that are
 * neither output nor system into ReportParameter2 form and writes the set to a stream.
 */
package com.f1j.ss.report;

import com.obvivio.ers.util.AcReportParameterCollection_8;
import com.obvivio.ers.util.ReportParameter2;
import com.obvivio.ers.util.ReportParameterCollection2;
import com.obvivio.util.IteratorUtil;
import com.obvivio.util.ListFilter;
import com.f1j.data.DataSourceCollection;
import com.f1j.data.plugin.F1PlugInException;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DataQueryImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.CellData;
import com.f1j.spreadsheet.Resources;
import com.quavivan.paint.ScreenMetrics;
import com.quavivan.util.IndexOwner;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.CellValue;
import com.quavivan.util.DateTime;
import com.quavivan.util.Element2;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.IndexOwner;
import com.quavivan.util.StringHelpers;
import com.quavivan.util.Copyable;
import com.quavivan.util.DataReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class ReportParameterCollectionImpl extends IndexOwner implements ReportParameterCollection {

	private BookImpl book;
	
	/**
	 * Set once loadDefaultParameters has run; updateTimeParameter and resetTimeParameter do
	 * nothing until then.
	 */
	private boolean defaultsLoaded;
	/**
	 * Starts true and is cleared by updateParameters; needsUpdate reports it.
	 */
	private boolean updateNeeded = true;
	/**
	 * Last number handed out by getNextUnnamedParameter; the next search starts one above it.
	 */
	private int unnamedCounter;
	/**
	 * Read from the book's resources the first time getNextUnnamedParameter needs it.
	 */
	private String unnamedPrefix;
	/**
	 * True for collections built by the copying constructor or copied from one; it skips name
	 * checks in the typed factory and makes updateValuesAndTypes do nothing.
	 */
	private boolean copyMode;
	/**
	 * Records that updateTimeParameter wrote the current time, so resetTimeParameter knows to
	 * clear it again.
	 */
	private boolean timeParameterSet;
	
	/**
	 * Names of the built-in parameters. PARAMETER_TYPES and PARAMETER_DEFAULTS are parallel arrays
	 * that must keep the same order and length, and index 14 is used directly for
	 * AC_LAST_REPORT_RUN_TIME.
	 */
	public static final String[] PARAMETER_NAMES = {
		"AC_DRIVER_POLLING_INTERVAL",
		"AC_DRIVER_TIMEOUT",
		"AC_ENCYC_VOLUME_NAME",
		"AC_EXECUTABLE_ENCYCLOPEDIA_PATH",
		"AC_EXECUTABLE_FILE_PATH",
		"AC_EXECUTABLE_FILE_ROTP_PATH",
		"AC_EXECUTABLE_FILE_TYPE",
		"AC_EXECUTABLE_LOCAL_FILE_EXTENSION",
		"AC_EXECUTABLE_LOCAL_FILE_PATH",
		"AC_FACTORY_TIME",
		"AC_HOST_IP_ADDRESS",
		"AC_HOST_NAME",
		"AC_JDRV_PORT",
		"AC_KEEP_WORKSPACE_DIRECTORY",
		"AC_LAST_REPORT_RUN_TIME",
		"AC_OPEN_SERVER_LOCALEMAP_FILE_PATH",
		"AC_REPORT_HEADLINE",
		"AC_REPORT_OUTPUT_FILE_TYPE",
		"AC_REPORT_OUTPUT_LOCAL_FILE_EXTENSION",
		"AC_REPORT_OUTPUT_MODE",
		"AC_REPORT_OUTPUT_PATH",
		"AC_REPORT_OUTPUT_ROTP_PATH",
		"AC_REPORT_OUTPUT_VERSION_NAME",
		"AC_REQUEST_ID",
		"AC_REQUEST_LOCALE_CODE",
		"AC_REQUEST_LOCALE_ID",
		"AC_REQUEST_TYPE",
		"AC_SERVER_HOME",
		"AC_SERVER_VERSION",
		"AC_TRIGGER_TIME",
		"AC_USER",
		"AC_WORKSPACE_DIRECTORY",
	};
	
	/**
	 * Type of each built-in parameter, matched to PARAMETER_NAMES by position.
	 */
	private static final ReportParameter.EType[] PARAMETER_TYPES = {
		ReportParameter.EType.EInteger,	// AC_DRIVER_POLLING_INTERVAL
		ReportParameter.EType.EInteger,	// AC_DRIVER_TIMEOUT
		ReportParameter.EType.EString,	// AC_ENCYC_VOLUME_NAME
		ReportParameter.EType.EString,	// AC_EXECUTABLE_ENCYCLOPEDIA_PATH
		ReportParameter.EType.EString,	// AC_EXECUTABLE_FILE_PATH
		ReportParameter.EType.EString,	// AC_EXECUTABLE_FILE_ROTP_PATH
		ReportParameter.EType.EString,	// AC_EXECUTABLE_FILE_TYPE
		ReportParameter.EType.EString,	// AC_EXECUTABLE_LOCAL_FILE_EXTENSION
		ReportParameter.EType.EString,	// AC_EXECUTABLE_LOCAL_FILE_PATH
		ReportParameter.EType.EInteger,	// AC_FACTORY_TIME
		ReportParameter.EType.EString,	// AC_HOST_IP_ADDRESS
		ReportParameter.EType.EString,	// AC_HOST_NAME
		ReportParameter.EType.EInteger,	// AC_JDRV_PORT
		ReportParameter.EType.EString,	// AC_KEEP_WORKSPACE_DIRECTORY
		ReportParameter.EType.ETimeStamp,// AC_LAST_REPORT_RUN_TIME
		ReportParameter.EType.EString,	// AC_OPEN_SERVER_LOCALEMAP_FILE_PATH
		ReportParameter.EType.EString,	// AC_REPORT_HEADLINE
		ReportParameter.EType.EString,	// AC_REPORT_OUTPUT_FILE_TYPE
		ReportParameter.EType.EString,	// AC_REPORT_OUTPUT_LOCAL_FILE_EXTENSION
		ReportParameter.EType.EString,	// AC_REPORT_OUTPUT_MODE
		ReportParameter.EType.EString,	// AC_REPORT_OUTPUT_PATH
		ReportParameter.EType.EString,	// AC_REPORT_OUTPUT_ROTP_PATH
		ReportParameter.EType.EString,	// AC_REPORT_OUTPUT_VERSION_NAME
		ReportParameter.EType.EString,	// AC_REQUEST_ID
		ReportParameter.EType.EString,	// AC_REQUEST_LOCALE_CODE
		ReportParameter.EType.EString,	// AC_REQUEST_LOCALE_ID
		ReportParameter.EType.EString,	// AC_REQUEST_TYPE
		ReportParameter.EType.EString,	// AC_SERVER_HOME
		ReportParameter.EType.EString,	// AC_SERVER_VERSION
		ReportParameter.EType.EInteger,	// AC_TRIGGER_TIME
		ReportParameter.EType.EString,	// AC_USER
		ReportParameter.EType.EString,	// AC_WORKSPACE_DIRECTORY
	};
	
	/**
	 * Default value string of each built-in parameter, matched to PARAMETER_NAMES by position.
	 */
	private static final String[] PARAMETER_DEFAULTS = {
		"5",								// AC_DRIVER_POLLING_INTERVAL
		"-1",								// AC_DRIVER_TIMEOUT
		"",									// AC_ENCYC_VOLUME_NAME
		"",									// AC_EXECUTABLE_ENCYCLOPEDIA_PATH
		"",									// AC_EXECUTABLE_FILE_PATH
		"",									// AC_EXECUTABLE_FILE_ROTP_PATH
		"vtf",								// AC_EXECUTABLE_FILE_TYPE
		"vtf",								// AC_EXECUTABLE_LOCAL_FILE_EXTENSION
		"C:/Program Files/ReportServer8/iServer/encyc/file/10.dat",	// AC_EXECUTABLE_LOCAL_FILE_PATH
		"-1091888601",						// AC_FACTORY_TIME
		"",									// AC_HOST_IP_ADDRESS
		"",									// AC_HOST_NAME
		"1570",								// AC_JDRV_PORT
		"YES",								// AC_KEEP_WORKSPACE_DIRECTORY
		"0",								// AC_LAST_REPORT_RUN_TIME
		"C:\\Program Files\\ReportServer8\\iServer/etc/localemap.xml",	// AC_OPEN_SERVER_LOCALEMAP_FILE_PATH
		"",									// AC_REPORT_HEADLINE
		"xls",								// AC_REPORT_OUTPUT_FILE_TYPE
		"XLS",								// AC_REPORT_OUTPUT_LOCAL_FILE_EXTENSION
		"VERSION",							// AC_REPORT_OUTPUT_MODE
		"",									// AC_REPORT_OUTPUT_PATH
		"",									// AC_REPORT_OUTPUT_ROTP_PATH
		"",									// AC_REPORT_OUTPUT_VERSION_NAME
		"5",								// AC_REQUEST_ID
		"en_US",							// AC_REQUEST_LOCALE_CODE
		"en_US",							// AC_REQUEST_LOCALE_ID
		"EXECUTE_JOB",						// AC_REQUEST_TYPE
		"C:\\Program Files\\ReportServer8\\iServer",	// AC_SERVER_HOME
		"8",								// AC_SERVER_VERSION
		"-1091888601",						// AC_TRIGGER_TIME
		"Administrator",					// AC_USER
		"C:\\Program Files\\ReportServer8\\iServer\\tmp\\Workspace_5_4b_fffefdfc_bedcb469_5bc",	// AC_WORKSPACE_DIRECTORY
	};

	/**
	 * Element class handed to IndexOwner, cached on first construction.
	 */
	static Class parameterClass;

	public ReportParameterCollectionImpl(BookImpl book) {
		// The class lookup runs only while the static field is still null; after that every
		// instance reuses the cached class.
		super(parameterClass == null ? (parameterClass = classForName("com.f1j.ss.report.ParameterImpl")) : parameterClass);
		this.book = book;
	}

	/**
	 * Shares the source's book and turns on copyMode before adding a copy of each source parameter
	 * made for that book.
	 */
	public ReportParameterCollectionImpl(ReportParameterCollectionImpl src) {
		this(src.book);
		copyMode = true;
		int count = src.getParameterCount();
		for(int i = 0; i < count; ++i) {
			add((Element2)src.getParameterImpl(i).copyFor(book));
		}
	}
	
	public void copy(Copyable src, CopyInfo ci) {
		// After the base copy, carries over every state flag and the unnamed counter;
		// unnamedPrefix is left as it is.
		super.copy(src, ci);
		ReportParameterCollectionImpl srcImpl = (ReportParameterCollectionImpl)src;
		defaultsLoaded = srcImpl.defaultsLoaded;
		updateNeeded = srcImpl.updateNeeded;
		unnamedCounter = srcImpl.unnamedCounter;
		copyMode = srcImpl.copyMode;
		timeParameterSet = srcImpl.timeParameterSet;
	}

	public Copyable clone(CopyInfo copyInfo) {
		// The clone belongs to the target book of BookCopyOptions when one is given, otherwise to
		// this collection's book.
		BookImpl clonedBook = book;
		if (copyInfo != null) {
			if (copyInfo instanceof BookCopyOptions) {
				BookImpl bookImpl = ((BookCopyOptions) copyInfo).getTargetBook();
				if (bookImpl != null) {
					clonedBook = bookImpl;
				}
			}
		}
		ReportParameterCollectionImpl result = new ReportParameterCollectionImpl(clonedBook);
		result.copy(this, copyInfo);
		return result;
	}

	private ParameterImpl getParameterImpl(int index) {
		return (ParameterImpl)get(index);
	}

	private ReportParameter getParameter(int index) {
		return getParameterImpl(index).getReportParameter();
	}
	
	/**
	 * When no parameter has that name, a copy of src made for the query's book is added, and any
	 * query associations it carries are replaced by this query alone. An existing parameter that
	 * has associations gains this query as another one, and one without associations is left
	 * unchanged.
	 */
	public void addOrUpdateFromQuery(ReportParameter src, DataQueryImpl query) {
		ReportParameter dst = get(src.getName());
		if (dst == null) {
			ParameterImpl dstImpl = src.getImpl().copyFor(query.getBook());
			add(dstImpl);
			if (dstImpl.hasQueryAssociation()) {
				dstImpl.clearQueryAssociations();
				dstImpl.addQueryAssociation(query);
			}
		}
		else if (dst.getImpl().hasQueryAssociation()) {
			dst.getImpl().addQueryAssociation(query);
		}
	}
	
	public String getUniqueName(String name) {
		String result = name;
		// Appends _1, _2 and so on until the name is free, compared without regard to case; with
		// "Region" and "Region_1" taken, i=1 gives a taken name and i=2 returns "Region_2".
		for(int i = 1; findParameter(result) != null; result = name + '_' + i++);
		return result;
	}
	
	public String getNextUnnamedParameter() {
		if (unnamedPrefix == null) {
			// The book lock is held only while the prefix is read from the book's resources.
			book.getLock();
			try {
				unnamedPrefix = Resources.getResources(book.getGroup()).getString(1073741920);
			}
			finally {
				book.releaseLock();
			}
		}
		int n = unnamedCounter;
		String result;
		// Numbers rise from the last one issued and skip any name already taken; with the counter
		// at 2 and prefix+3 present, prefix+4 is returned and the counter becomes 4.
		do {
			result = new StringBuffer(unnamedPrefix).append(String.valueOf(++n)).toString();
		} while (findParameter(result) != null);
		unnamedCounter = n;
		return result;
	}

	public void updateValuesAndTypes() throws F1Exception {
		// Collections in copy mode keep their values and types as copied.
		if (copyMode) {
			return;
		}
		int count = getParameterCount();
		for(int i = 0; i < count; ++i) {
			getParameter(i).updateValueAndType();
			getParameter(i).updateDefinedName();
		}
	}

	public ReportParameter factory(String name, short typeCode, String value) throws F1PlugInException {
		try {
			// Parameters made from a type code are not required and not password, but they are
			// output parameters and have their names checked; an F1Exception is rethrown as
			// F1PlugInException with the same error.
			return factory(name, ReportParameter.EType.getType(typeCode), value, false, false, true, true);
		}
		catch (F1Exception e) {
			throw new F1PlugInException(e.getError());
		}
	}

	public ReportParameter factory(String name, ReportParameter.EType type, String value, boolean required, boolean password, boolean output, boolean checkName) throws F1Exception {
		// The name check, the duplicate check and the insertion all run while the book lock is
		// held, and the finally block releases it on every path.
		book.getLock();
		try {
			if (copyMode) {
				checkName = false;
			}
			// An invalid name fails with error 31, which carries the name; a name already present
			// in any letter case fails with error 57.
			if (checkName) {
				if (!CellData.isValidName(book.getGroup(), name)) {
					throw new F1Exception((short) 31, name);
				}
			}
			if (findParameter(name) != null) {
				throw new F1Exception ((short) 57);
			}
			ParameterImpl impl = ParameterImpl.create(book, name, type, value, required, password, output);
			add(impl);
			// Records whether the name was validated, which is false for every parameter created
			// in copy mode.
			impl.setNameChecked(checkName);
			return impl.getReportParameter();
		}
		finally {
			book.releaseLock();
		}
	}
	
	/**
	 * An existing parameter with that name, in any case, is returned unchanged; otherwise an
	 * untyped one with the given flags is added.
	 */
	public ReportParameter register(String name, boolean required, boolean update) throws F1Exception {
		ReportParameter param = findParameter(name);
		if (param == null) {
			ParameterImpl impl = ParameterImpl.createUntyped(book, name, required, update);
			add(impl);
			param = impl.getReportParameter();
		}
		return param;
	}

	public int getParameterCount() {
		return getSize();
	}

	public ParameterImpl findImplByName(String name) {
		// Same case-insensitive linear scan as findParameter, but it returns the stored
		// ParameterImpl.
		if (name == null) {
			return null;
		}
		int count = getSize();
		for(int i = 0; i < count; ++i) {
			ParameterImpl impl = getParameterImpl(i);
			if (name.equalsIgnoreCase(impl.getName())) {
				return impl;
			}
		}
		return null;
	}

	public ReportParameter findParameter(String name) {
		if (name == null) {
			return null;
		}
		int count = getSize();
		for(int i = 0; i < count; ++i) {
			ReportParameter param = getParameter(i);
			if (name.equalsIgnoreCase(param.getName())) {
				return param;
			}
		}
		return null;
	}

	/**
	 * Returns a new array of the parameter views in storage order; an empty collection gives an
	 * empty array.
	 */
	public ReportParameter[] get() {
		int count = getSize();
		ReportParameter[] result = new ReportParameter[count];
		for(int i = 0; i < count; ++i) {
			result[i] = getParameter(i);
		}
		return result;
	}
	
	/**
	 * The parameter's own delete runs before its implementation leaves the collection; a null
	 * parameter, as from a failed name lookup, is ignored.
	 */
	public void delete(ReportParameter param) {
		if (param != null) {
			param.delete();
			remove(param.getImpl());
		}
	}
	
	public void delete(String name) {
		delete(findParameter(name));
	}

	public boolean needsUpdate() {
		return updateNeeded;
	}

	public void updateParameters(DataSourceCollection datasources) throws F1Exception {
		// Cleared first, so needsUpdate reports false even if a later step throws.
		updateNeeded = false;
		updateValuesAndTypes();
		// Built-in parameters are added after existing values are refreshed, and only until one
		// load has completed.
		if (!defaultsLoaded) {
			loadDefaultParameters();
		}
		if (datasources != null) {
			datasources.refreshParameters();
		}
	}

	public void purgeParameters() throws F1Exception {
		// Walks backwards so that removing an element does not shift the indexes still to be
		// visited. A parameter is removed when it is marked as defined-name based but no longer
		// has its defined name.
		for(int i = getSize()-1; i >= 0; --i) {
			getParameter(i).clearUpdateValueAndType();
			if (getParameter(i).isDefinedName() && !getParameter(i).hasDefinedName()) {
				remove(getParameterImpl(i));
			}
		}
	}

	public void updateTimeParameter() {
		// The run-time parameter is only handled once the defaults are loaded.
		if (!defaultsLoaded) {
			return;
		}
		ReportParameter param = findParameter(PARAMETER_NAMES[14]);
		// Any Throwable raised here is swallowed, so a formatting failure never reaches the
		// caller; timeParameterSet may already be true by then.
		try {
			if (param != null) {
				// The time is written when this collection set it before or when the parameter has
				// no value, so a value given by the user is kept, while one set here is refreshed
				// on each call.
				if (timeParameterSet || StringHelpers.isNullOrEmpty(param.getValue(), true)) {
					timeParameterSet = true;
					CellValue cellValue = new CellValue();
					// The current time is taken as an Excel-style serial number and turned into
					// the stored string with the book's value format at index 22.
					cellValue.setNumber(DateTime.getCurrentExcelTime());
					FormatBuffer buf = new FormatBuffer();
					book.getValueFormat(22).formatValue(book.getGroup(), cellValue, buf);
					String timeStr = buf.toString();
					param.setValueLocal(timeStr);
				}
			}
		}
		catch (Throwable expected) {
		}
	}
	
	public void resetTimeParameter() {
		if (!defaultsLoaded) {
			return;
		}
		// The value is cleared only if updateTimeParameter wrote it, and the flag is reset even
		// when clearing failed.
		if (timeParameterSet) {
			ReportParameter param = findParameter(PARAMETER_NAMES[14]);
			try {
				if (param != null) {
					param.setValueLocal("");
				}
			}
			catch (Throwable expected) {
			}
			timeParameterSet = false;
		}
	}

	public void loadDefaultParameters() throws F1Exception {
		// Each built-in goes through the checked factory; a name that already exists or is invalid
		// throws and is skipped, so a parameter defined earlier under such a name keeps its
		// settings.
		for(int i = 0; i < PARAMETER_NAMES.length; ++i) {
			try {
				factory(PARAMETER_NAMES[i], PARAMETER_TYPES[i], PARAMETER_DEFAULTS[i], false, false, true, true);
			}
			catch (F1Exception e) {
				// ignore errors
			}
		}
		// Overrides from the properties file apply only to parameters present once this loop is
		// done.
		applySystemParameters();
		defaultsLoaded = true;
	}
	
	/**
	 * Loads ReportParams.properties from .f1j folder of current user home directory.
	 */
	private Properties loadReportParamsFile() {
		// Reads <user.home>/.f1j/ReportParams.properties; a missing home property, a missing file
		// or any error while loading gives null.
		try {
			String home = System.getProperty("user.home");
			if (home == null) {
				return null;
			}
			String fileName = new StringBuffer().append(home).append(File.separator).append(".f1j").append(File.separator).append("ReportParams.properties").toString();
			File file = new File(fileName);
			if (!file.exists()) {
				return null;
			}
			Properties props = new Properties();
			props.load(new FileInputStream(fileName));
			return props;
		}
		catch (Throwable t) {
			return null;
		}
	}
	
	/**
	 * Maps a type name to a type code, ignoring case: null, string or any unknown name give 1,
	 * integer or int 2, double 3, date 4, currency 5, formula 6; the code is then passed to
	 * EType.getType.
	 */
	private static int parseTypeCode(String typeStr) {
		if (typeStr != null) {
			if (!typeStr.equalsIgnoreCase("string")) {
				if (typeStr.equalsIgnoreCase("integer") || typeStr.equalsIgnoreCase("int")) {
					return 2;
				}
				if (typeStr.equalsIgnoreCase("double")) {
					return 3;
				}
				if (typeStr.equalsIgnoreCase("date")) {
					return 4;
				}
				if (typeStr.equalsIgnoreCase("currency")) {
					return 5;
				}
				if (typeStr.equalsIgnoreCase("formula")) {
					return 6;
				}
			}
		}
		return 1;
	}
	
	/**
	 * Applies default values and types to existing parameters as listed
	 * in the ReportParams.properties file.
	 */
	private void applySystemParameters() throws F1Exception {
		Properties props = loadReportParamsFile();
		if (props == null) {
			return;
		}
		// Reads the keys system.parameter0.name, .default and .type, then index 1 and so on, and
		// stops at the first index whose name is missing or empty, so a gap in the numbering ends
		// the scan.
		for(int i = 0; true; ++i) {
			String keyBase = new StringBuffer().append("system.parameter").append(i).append('.').toString();
			String parameterName = props.getProperty(new StringBuffer().append(keyBase).append("name").toString(), null);
			if (StringHelpers.isNullOrEmpty(parameterName)) {
				break;
			}
			// Names not in the collection are skipped; for a match, a missing default becomes an
			// empty string and a missing type becomes string.
			ReportParameter param = findParameter(parameterName);
			if (param != null) {
				ParameterImpl impl = param.getImpl();
				String defaultValue = props.getProperty(new StringBuffer().append(keyBase).append("default").toString(), "");
				String typeStr = props.getProperty(new StringBuffer().append(keyBase).append("type").toString(), "string");
				short typeCode = (short)parseTypeCode(typeStr);
				impl.setDefaultValue(defaultValue);
				impl.setType(ReportParameter.EType.getType(typeCode));
			}
		}
	}
	
	public void readParameter(DataReader dr) throws Exception {
		// A parameter read from the stream is added when its name is new; otherwise its contents
		// are copied into the existing parameter of that name, which keeps its place in the
		// collection.
		ParameterImpl paramReadImpl = ParameterImpl.read(book, dr);
		ParameterImpl dstParamImpl = findImplByName(paramReadImpl.getName());
		if (dstParamImpl == null) {
			add(paramReadImpl);		// new parameter
		}
		else {
			dstParamImpl.copy(paramReadImpl, null);	// merge
		}
	}
	
	public void updateAssociatedQueryConnectionName(String oldName, String newName) {
		// Equal names make no change to any parameter.
		if (StringHelpers.equals(oldName, newName)) {
			return;
		}
		ReportParameter[] array = get();
		for(int i = 0; i < array.length; ++i) {
			array[i].updateAssociatedQueryConnectionName(oldName, newName);
		}
	}

	public void updateAssociatedQueryName(String dsName, String oldName, String newName) {
		if (StringHelpers.equals(oldName, newName)) {
			return;
		}
		ReportParameter[] array = get();
		for(int i = 0; i < array.length; ++i) {
			array[i].updateAssociatedQueryName(dsName, oldName, newName);
		}
	}
	
	public Iterator getAssociatedParameters(final DataQuery query) {
		// The filter runs over a snapshot array, so the iterator does not see parameters added or
		// removed afterwards.
		List params = Arrays.asList(get());
		Iterator it = IteratorUtil.filter(params.iterator(), new ListFilter() {
			public boolean accepts(Object o) {
				ReportParameter param = (ReportParameter)o;
				return param.isAssociatedWithQuery(query);
			}
		});
		return it;
	}
	
	public void removeQueryAssociation(DataQuery query) {
		Iterator it = getAssociatedParameters(query);
		while (it.hasNext()) {
			ReportParameter param = (ReportParameter)it.next();
			// A parameter is deleted when removing the association reports true; deleting does not
			// disturb the loop because it walks the snapshot from getAssociatedParameters.
			if (param.removeQueryAssociation(query)) {
				delete(param);
			}
		}
	}
	
	
	/**
	 * Copies one parameter into its ReportParameter2 form: values are converted by type, the
	 * display properties are copied, and struct and table types recurse into their field
	 * parameters.
	 */
	private void fillRopParameter(ReportParameter2 param2, ReportParameter param) {
		if (param.getType().isInteger()) {
			// An integer parameter shown as a check box becomes type 8 with a text value: the
			// number is rounded half up, 0 gives "False" and anything else gives "True", so 0.4
			// gives False and 0.6 gives True.
			if (param.getControlType() != null && param.getControlType().isCheckBox()) {
				param2.setType(8);
				if (param.getValue() != null)
					param2.setValue((int)(param.getValueNumber() + 0.5) == 0 ? "False" : "True");
				if (param.getDefaultValue() != null)
					param2.setDefaultValue((int)(param.getDefaultValueNumber() + 0.5) == 0 ? "False" : "True");
			} else {
				// Other integers are truncated toward zero, so 2.9 is sent as 2.
				if (param.getValue() != null)
					param2.setValue((int)param.getValueNumber());
				if (param.getDefaultValue() != null)
					param2.setDefaultValue((int)param.getDefaultValueNumber());
			}
		}
		else if (param.getType().isDouble() || param.getType().isCurrency() || param.getType().isDecimal()) {
			if (param.getValue() != null)
				param2.setValue(param.getValueNumber());
			if (param.getDefaultValue() != null)
				param2.setDefaultValue(param.getDefaultValueNumber());
		}
		else if (param.getType().isDateOrTime()) {
			// Date and time numbers are converted to milliseconds and wrapped in java.util.Date.
			if (param.getValue() != null)
				param2.setValue(new Date(DateTime.numberToMillis(param.getValueNumber())));
			if (param.getDefaultValue() != null)
				param2.setDefaultValue(new Date(DateTime.numberToMillis(param.getDefaultValueNumber())));
		}
		else {
			// Any other type passes its value and default through as they are, null included.
			param2.setValue(param.getValue());
			param2.setDefaultValue(param.getDefaultValue());
		}
		
		param2.setGroupName(param.getGroupName());
		param2.setDisplayName(param.getDisplayName());
		param2.setDescription(param.getDescription());
		param2.setPassword(param.isPassword());
		param2.setRequired(param.isRequired());
		param2.setHidden(param.isHidden());
		// A parameter without a control type gets control type code 0.
		param2.setControlType(param.getControlType() != null? param.getControlType().getActuateRopFileControlType() : 0);
		if (param.getType().canHaveList()) {
			String[] listParamValues = param.getListItems();
			if (listParamValues != null)
				for(int i = 0; i < listParamValues.length; ++i)
					param2.addListValue(listParamValues[i]);
		}
		if (param.getType().isStruct()) {
			for(int i = 0; i < param.getStructCount(); ++i) {
				ReportParameter structField = param.getStructParameter(i);
				ReportParameter2 param2Field = param2.addFieldParameter(structField.getName(), structField.getType().getActuateRopFileDataType());
				fillRopParameter(param2Field, structField);
			}
		}
		else if (param.getType().isTable()) {
			int fieldCount = param.getTableColumnCount();
			for(int i = 0; i < fieldCount; ++i) {
				ReportParameter structField = param.getTableParameter(i);
				ReportParameter2 param2Field = param2.addFieldParameter(structField.getName(), structField.getType().getActuateRopFileDataType());
				fillRopParameter(param2Field, structField);
			}
			int rowCount = param.getTableRowCount();
			// Table cells are written one at a time, converted by the type of the table parameter;
			// null cells are left unset.
			for(int i = 0; i < rowCount; ++i) {
				for(int j = 0; j < fieldCount; ++j) {
					if (param.getTableValue(i, j) != null) {
						if (param.getType().isInteger())
							param2.setTableItem(i, j, (int)param.getTableValueNumber(i, j));
						else if (param.getType().isDouble() || param.getType().isCurrency() || param.getType().isDecimal())
							param2.setTableItem(i, j, param.getTableValueNumber(i, j));
						else if (param.getType().isDateOrTime())
							param2.setTableItem(i, j, new Date(DateTime.numberToMillis(param.getTableValueNumber(i, j))));
						else
							param2.setTableItem(i, j, param.getTableValue(i, j));
					}
				}
			}
		}
	}
	
	public void writeRop8(OutputStream os) throws F1Exception {
		ReportParameter[] params = get();
		AcReportParameterCollection_8 params2 = new ReportParameterCollection2();
		
		// Two hidden, optional entries come first: the UI locale of the book's group and the
		// vertical screen DPI.
		ReportParameter2 param = params2.addReportParameter("AC_JDRV_LCID_UI", 1);
		param.setValue(book.getGroup().getUILocale());
		param.setHidden(true);
		param.setRequired(false);
		
		param = params2.addReportParameter("AC_SS_DESIGNDPI", 1);
		param.setValue(ScreenMetrics.getInstance(book.getGroup()).getDpiY());
		param.setHidden(true);
		param.setRequired(false);
		
		for(int i = 0; i < params.length; ++i) {
			ReportParameter iParam = params[i];
			// Output and system parameters are left out of the written set.
			if (iParam.isOutput() || iParam.isSystem()) continue;
			ReportParameter2 param2 = params2.addReportParameter(iParam.getName(), iParam.getType().getActuateRopFileDataType());
			fillRopParameter(param2, iParam);
		}
		
		// Any failure while writing is rethrown as F1Exception with error 1 and the original
		// message.
		try {
			params2.write(os);
		}
		catch (Exception e) {
			throw new F1Exception((short) 1, e.getMessage());
		}
	}

	
	/**
	 * A parameter fails when it is required, is neither output nor system, and has neither a value
	 * nor a default. Struct fields are checked recursively, and each empty table cell checks the
	 * parameter of its column.
	 */
	private boolean isValueValid(ReportParameter param) {
		
		// check struct fields
		if (param.getType().isStruct()) {
			for(int i = 0; i < param.getStructCount(); ++i) {
				if (!isValueValid(param.getStructParameter(i)))
					return false;
			}
		}
		// check table values
		else if (param.getType().isTable()) {
			for(int i = 0; i < param.getTableRowCount(); ++i) {
				for(int j = 0; j < param.getTableColumnCount(); ++j) {
					if (param.getTableValue(i, j) != null) continue;
					if (!isValueValid(param.getTableParameter(j)))
						return false;
				}
			}
		}
		if (!param.isOutput() && !param.isSystem() && param.isRequired() && param.getValue() == null && param.getDefaultValue() == null)
			return false;
		
		return true;
	}
	
	/**
	 * Stops at the first invalid parameter; an empty collection counts as valid.
	 */
	public boolean hasValidValues() {
		boolean result = true;
		ReportParameter[] params = get();
		for(int i = 0; i < params.length; ++i) {
			if (!isValueValid(params[i]))
				return false;
		}
		return result;
	}
	

	/**
	 * Reuses the parameter named like pad or adds a new one for this book, then takes its settings
	 * from pad; an F1Exception ends the method silently, possibly after the new parameter was
	 * already added.
	 */
	public void factory(CellData pad) {
		ParameterImpl impl = null;
		try {
			impl = ParameterImpl.fromParameter(get(pad.getName()));
			if (impl == null) {
				impl = new ParameterImpl(book);
				add(impl);
			}
			impl.setFrom(pad);
		}
		catch (F1Exception e) {
			return;
		}
	}

	/**
	 * Wraps ClassNotFoundException as an unchecked NoClassDefFoundError that carries its message.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Adds an untyped parameter that is not required, under the book lock. Unlike the typed
	 * factory, this one checks the name even in copy mode, and the new parameter is initialized
	 * only outside copy mode.
	 */
	public ReportParameter factory(String name) throws F1Exception {
		book.getLock();
		try {
			if (!CellData.isValidName(book.getGroup(), name)) {
				throw new F1Exception((short) 31, name);
			}
			if (findParameter(name) != null) {
				throw new F1Exception ((short) 57);
			}
			ParameterImpl impl = ParameterImpl.createUntyped(book, name, false, false);
			add(impl);
			if (!copyMode) {
				impl.initialize();
			}
			return impl.getReportParameter();
		}
		finally {
			book.releaseLock();
		}
	}

	public Iterator iterator() {
		// Walks the stored ParameterImpl elements and hands out their ReportParameter views.
		return new ArrayIterator() {
			public Object next() {
				return ((ParameterImpl)super.next()).getReportParameter();
			}
		};
	}

	/**
	 * Removes parameter from the collection.
	 * @param name Parameter name.
	 * @throws F1Exception
	 */
	public void remove(String name) throws F1Exception {
		ReportParameter param = findParameter(name);
		if (param != null) {
			// A parameter whose name and type cannot change refuses removal with error 77; an
			// unknown name is ignored.
			if (!param.isNameAndTypeChangeable()) {
				throw new F1Exception((short) 77);
			}
			delete(param);
		}
	}

	/**
	 * Returns parameter with given name.
	 * Same as {@link #findParameter(String)}.
	 * @param name Parameter name
	 * @return Found parameter object or null if not found.
	 */
	public ReportParameter get(String name) {
		return findParameter(name);
	}
}
