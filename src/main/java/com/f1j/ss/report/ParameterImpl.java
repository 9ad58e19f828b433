/*
 * Holds one report parameter's settings and its value, default value, list items, struct members,
 * table columns and rows, all as text. Fractional number values are stored with '.' as the decimal
 * separator, and the *Local methods convert to and from the book's locale. Numbers and dates are
 * parsed through the book's group, which also turns the value into a typed QueryValue. Query links
 * are kept as {connection, query} name pairs that renames edit in place. write and read use one
 * fixed field order, and copy makes deep copies of nested members.
 */
package com.f1j.ss.report;

import com.obvivio.util.AcDataType;
import com.obvivio.util.NativeDataType;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.QueryValue;
import com.f1j.data.source.Source;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellData;
import com.f1j.spreadsheet.RangeSelection;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.DataReader;
import com.quavivan.util.DataWriter;
import com.quavivan.util.DateTime;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.IndexObj;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.TextBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The one report parameter object: the collection stores it as its element and callers see it as
 * a ReportParameter. It keeps the type, control, values, list items, struct and table members and
 * the queries (by connection and query name) it is linked to.
 */
public class ParameterImpl extends IndexObj implements ReportParameter {
	/**
	 * May be null; every use of the group or defined names checks for this first, so without a
	 * book no locale conversion, date parsing or defined-name lookup happens.
	 */
	private BookImpl book;
	private String name;
	private String displayName;
	private String description;
	private String groupName;
	/**
	 * create, setType and read replace a null type with EString, because toLocal, toQueryValue and
	 * write call methods on it.
	 */
	private ReportParameter.EType type = ReportParameter.EType.EString;
	private ReportParameter.EControlType controlType = ReportParameter.EControlType.ETextField;
	private String value;
	private String defaultValue;
	/**
	 * getListItems turns an empty list into null rather than an empty array.
	 */
	private List listItems = new ArrayList();
	private List structParams = new ArrayList();
	/**
	 * Column definitions; rows added through addTableValues or read always have exactly this many
	 * cells, and replacing the columns drops the rows.
	 */
	private ParameterImpl[] tableParams = new ParameterImpl[0];
	private List tableValues = new ArrayList();
	private boolean hidden;
	private boolean output;
	private boolean password;
	private boolean required;
	private boolean stripped;
	private boolean definedName;
	private boolean oda;
	private boolean queryParameter;
	/**
	 * Starts true; removeQueryAssociation asks for deletion only when this is false.
	 */
	private boolean userDefined = true;
	private boolean nameChecked;
	private boolean outputParameter;
	// pairs {connection name, query name}
	private List queries = new ArrayList();
	/**
	 * Keys are Arrays.asList views of the query key, so two keys with equal names are equal;
	 * String[] keys would compare by identity.
	 */
	private HashMap nativeTypes = new HashMap();
	/**
	 * A staged type and default that updateValueAndType applies and then clears.
	 */
	private boolean updatePending;
	private String updateDefault;
	private ReportParameter.EType updateType;

	public ParameterImpl(BookImpl book) {
		this.book = book;
	}

	/**
	 * The given value becomes the default value, not the current value; a null type becomes
	 * EString.
	 */
	public static ParameterImpl create(BookImpl book, String name, ReportParameter.EType type, String value, boolean required, boolean password, boolean output) {
		ParameterImpl p = new ParameterImpl(book);
		p.name = name;
		p.type = type == null ? ReportParameter.EType.EString : type;
		p.defaultValue = value;
		p.required = required;
		p.password = password;
		p.output = output;
		return p;
	}

	/**
	 * A parameter known only by name, as registered from a defined name; its type comes later.
	 */
	public static ParameterImpl createUntyped(BookImpl book, String name, boolean required, boolean update) {
		ParameterImpl p = new ParameterImpl(book);
		p.name = name;
		p.required = required;
		p.definedName = true;
		// Only the flag is set here, so a later updateValueAndType finds no staged type or default
		// and just clears the flag.
		p.updatePending = update;
		return p;
	}

	/**
	 * Null-safe: null in gives null out.
	 */
	public static ParameterImpl fromParameter(ReportParameter param) {
		return param == null ? null : param.getImpl();
	}

	/**
	 * A new parameter takes its default value from the defined name of the same name, if any.
	 */
	public void initialize() throws F1Exception {
		updateDefinedName();
	}

	/**
	 * copy builds nested struct and table members for the receiver's book, which here is target,
	 * so the whole tree moves to target.
	 */
	public ParameterImpl copyFor(BookImpl target) {
		ParameterImpl p = new ParameterImpl(target);
		p.copy(this, null);
		return p;
	}

	/**
	 * Ignores info and keeps the same book.
	 */
	public Copyable clone(CopyInfo info) {
		return copyFor(book);
	}

	/**
	 * The book and the staged update fields stay those of the receiver; nameChecked,
	 * outputParameter and everything else are taken from src.
	 */
	public void copy(Copyable src, CopyInfo info) {
		ParameterImpl s = (ParameterImpl)src;
		name = s.name;
		displayName = s.displayName;
		description = s.description;
		groupName = s.groupName;
		type = s.type;
		controlType = s.controlType;
		value = s.value;
		defaultValue = s.defaultValue;
		// A new list is enough because the items are immutable strings.
		listItems = new ArrayList(s.listItems);
		structParams = new ArrayList();
		for (int i = 0; i < s.structParams.size(); i++)
			structParams.add(((ParameterImpl)s.structParams.get(i)).copyFor(book));
		tableParams = new ParameterImpl[s.tableParams.length];
		for (int i = 0; i < tableParams.length; i++)
			tableParams[i] = s.tableParams[i].copyFor(book);
		tableValues = new ArrayList();
		for (int i = 0; i < s.tableValues.size(); i++)
			tableValues.add(((String[])s.tableValues.get(i)).clone());
		hidden = s.hidden;
		output = s.output;
		password = s.password;
		required = s.required;
		stripped = s.stripped;
		definedName = s.definedName;
		oda = s.oda;
		queryParameter = s.queryParameter;
		userDefined = s.userDefined;
		nameChecked = s.nameChecked;
		outputParameter = s.outputParameter;
		queries = new ArrayList();
		for (int i = 0; i < s.queries.size(); i++)
			queries.add(((String[])s.queries.get(i)).clone());
		// The map is new but the NativeDataType values are shared with src.
		nativeTypes = new HashMap(s.nativeTypes);
	}

	/**
	 * Takes name, hidden flag, type and value from a defined name marked as a parameter.
	 */
	public void setFrom(CellData pad) throws F1Exception {
		name = pad.getName();
		hidden = pad.isHidden();
		definedName = true;
		// Type 0 means the name carries no type, so the current type is kept.
		if (pad.getParamType() != 0)
			type = ReportParameter.EType.getType(pad.getParamType());
		// definedName is now set, so the default is refreshed if the name exists in the book.
		updateDefinedName();
	}

	public ParameterImpl getImpl() {
		return this;
	}

	public ReportParameter getReportParameter() {
		return this;
	}

	public BookImpl getBookImpl() {
		return book;
	}

	/**
	 * Null when there is no book, and callers then skip date parsing and separator conversion.
	 */
	private Group getGroupOrNull() {
		return book == null ? null : book.getGroup();
	}

	/**
	 * Date or time text gives its serial number, other text a plain number; text that is
	 * neither throws error 2.
	 */
	static double parseNumber(Group group, String text) throws F1Exception {
		// Null text reads as 0.
		if (text == null)
			return 0.0;
		String t = text.trim();
		if (group != null) {
			// The lock is held while parsing; the cursor goes back to the group before the lock is
			// released, in the finally, even when parsing throws.
			group.getLock();
			ParseCursor cursor = null;
			try {
				cursor = group.getStringParser(t);
				DateTime dateTime = new DateTime();
				// A date or time result returns its serial number; otherwise control falls through
				// to the plain number parse.
				if (dateTime.stringToDateTime(group, cursor, null)) {
					dateTime.dateTimeToNumber();
					return dateTime.m_nNumber;
				}
			} finally {
				if (cursor != null)
					group.release(cursor);
				group.releaseLock();
			}
		}
		// Without a group only this path runs, e.g. " 12.5 " gives 12.5, and "abc" throws code 2
		// with the untrimmed text.
		try {
			return Double.parseDouble(t);
		} catch (NumberFormatException e) {
			throw new F1Exception((short)2, text);
		}
	}

	/**
	 * Swallows parse errors, so null, empty or unparsable text all give 0.0.
	 */
	private double toNumber(String text) {
		if (text == null || text.length() == 0)
			return 0.0;
		try {
			return parseNumber(getGroupOrNull(), text);
		} catch (F1Exception e) {
			return 0.0;
		}
	}

	/**
	 * Only null gives null; empty or unparsable text becomes the date for serial number 0.
	 */
	private Date toDate(String text) {
		return text == null ? null : new Date(DateTime.numberToMillis(toNumber(text)));
	}

	/**
	 * Throws error 2 when the text does not fit the type: integers must be whole numbers, other
	 * numeric and date/time types must parse. Strings and formulas take any text.
	 */
	public void validateValue(ReportParameter.EType type, String text, BasicLocaleInfo locale) throws F1Exception {
		// Null or empty text, or a null type, is accepted without checks.
		if (text == null || text.length() == 0 || type == null)
			return;
		// E.g. "3.5" parses to 3.5, floor gives 3, so it throws; "4" passes.
		if (type.isInteger()) {
			double d = parseNumber(getGroupOrNull(), text);
			if (d != Math.floor(d))
				throw new F1Exception((short)2, text);
		} else if (type.isDouble() || type.isCurrency() || type.isDecimal() || type.isDateOrTime()) {
			// Parsing is the only check here; the result is not used.
			parseNumber(getGroupOrNull(), text);
		}
	}

	public void addListItem(String s) {
		listItems.add(s);
	}

	public void clearListItems() {
		listItems.clear();
	}

	public String[] getListItems() {
		// A new array each call, so callers cannot change the list through it.
		return listItems.isEmpty() ? null : (String[])listItems.toArray(new String[listItems.size()]);
	}

	/**
	 * Appends without a duplicate check; the member is stored as its ParameterImpl.
	 */
	public void addStructParameter(ReportParameter rParam) {
		structParams.add(rParam.getImpl());
	}

	public void addStructParameter(ParameterImpl rParam) {
		structParams.add(rParam);
	}

	/**
	 * Replaces all members; null leaves the list empty.
	 */
	public void setStructParameters(ReportParameter[] structList) {
		structParams.clear();
		if (structList != null)
			for (int i = 0; i < structList.length; i++)
				structParams.add(structList[i].getImpl());
	}

	public void clearStruct() {
		structParams.clear();
	}

	public int getStructCount() {
		return structParams.size();
	}

	public ParameterImpl getStructParameter(int index) {
		return (ParameterImpl)structParams.get(index);
	}

	/**
	 * The first member whose name matches ignoring case wins; members with null names are skipped.
	 */
	public ReportParameter getStructParameter(String name) {
		for (int i = 0; i < structParams.size(); i++) {
			ParameterImpl p = (ParameterImpl)structParams.get(i);
			if (p.name != null && p.name.equalsIgnoreCase(name))
				return p;
		}
		return null;
	}

	/**
	 * Rows are dropped because they are sized to the old column count; null gives zero columns.
	 */
	public void setTableParameters(ReportParameter[] tableList) {
		tableParams = new ParameterImpl[tableList == null ? 0 : tableList.length];
		for (int i = 0; i < tableParams.length; i++)
			tableParams[i] = tableList[i].getImpl();
		tableValues.clear();
	}

	public void setTableParameters(ParameterImpl[] tableList) {
		// The array cast is legal because Java arrays are covariant.
		setTableParameters((ReportParameter[])tableList);
	}

	public int getTableColumnCount() {
		return tableParams.length;
	}

	public ParameterImpl getTableParameter(int columnIdx) {
		return tableParams[columnIdx];
	}

	public ReportParameter getTableParameter(String columnName) {
		for (int i = 0; i < tableParams.length; i++)
			if (tableParams[i].name != null && tableParams[i].name.equalsIgnoreCase(columnName))
				return tableParams[i];
		return null;
	}

	/**
	 * A row is cut or padded with nulls to the column count.
	 */
	public void addTableValues(String[] valueList) {
		// E.g. with 3 columns {"a"} becomes {"a", null, null} and {"a","b","c","d"} loses "d";
		// null gives an all-null row.
		String[] row = new String[tableParams.length];
		if (valueList != null)
			System.arraycopy(valueList, 0, row, 0, Math.min(row.length, valueList.length));
		tableValues.add(row);
	}

	/**
	 * Each cell is converted by its column's own type; cells past the last column pass unchanged
	 * and are then cut by addTableValues.
	 */
	public void addTableValuesLocal(String[] valueList) {
		String[] row = null;
		if (valueList != null) {
			row = new String[valueList.length];
			for (int i = 0; i < row.length; i++)
				row[i] = i < tableParams.length ? tableParams[i].fromLocal(valueList[i]) : valueList[i];
		}
		addTableValues(row);
	}

	public void clearTableValues() {
		tableValues.clear();
	}

	public int getTableRowCount() {
		return tableValues.size();
	}

	/**
	 * Out-of-range indexes throw from the list or array.
	 */
	public String getTableValue(int rowIdx, int columnIdx) {
		return ((String[])tableValues.get(rowIdx))[columnIdx];
	}

	/**
	 * Converted to the local form of that column's type.
	 */
	public String getTableValueLocal(int rowIdx, int columnIdx) {
		return tableParams[columnIdx].toLocal(getTableValue(rowIdx, columnIdx));
	}

	public double getTableValueNumber(int rowIndex, int columnIndex) {
		return toNumber(getTableValue(rowIndex, columnIndex));
	}

	/**
	 * Date, time and timestamp all use the same serial-number conversion.
	 */
	public Date getTableValueDate(int row, int col) {
		return toDate(getTableValue(row, col));
	}

	public Date getTableValueTime(int row, int col) {
		return toDate(getTableValue(row, col));
	}

	public Date getTableValueTimeStamp(int row, int col) {
		return toDate(getTableValue(row, col));
	}

	public ReportParameter.EControlType getControlType() {
		return controlType;
	}

	public void setControlType(ReportParameter.EControlType controlType) {
		this.controlType = controlType;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Same as the value, but with the book's decimal separator for fractional types.
	 */
	public String getValueLocal() {
		return toLocal(value);
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValueLocal(String value) {
		// Stored in '.'-decimal form with thousands separators removed.
		this.value = fromLocal(value);
	}

	/**
	 * Unparsable text gives 0.0 rather than an error.
	 */
	public double getValueNumber() {
		return toNumber(value);
	}

	/**
	 * getDate, getTime and getTimeStamp return the same result.
	 */
	public Date getDate() {
		return toDate(value);
	}

	public Date getTime() {
		return toDate(value);
	}

	public Date getTimeStamp() {
		return toDate(value);
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getDefaultValueLocal() {
		return toLocal(defaultValue);
	}

	public double getDefaultValueNumber() {
		return toNumber(defaultValue);
	}

	public void setDefaultValue(String value) {
		this.defaultValue = value;
	}

	public void setDefaultValueLocal(String value) {
		this.defaultValue = fromLocal(value);
	}

	/**
	 * Values of fractional number types are kept with '.' as the decimal separator; the local
	 * form uses the book's separator. Other values read the same in both forms.
	 */
	private boolean hasDecimals() {
		return type.isDouble() || type.isCurrency() || type.isDecimal();
	}

	/**
	 * Only swaps the decimal point, e.g. "1234.5" with ',' as separator gives "1234,5"; no
	 * thousands separators are inserted.
	 */
	private String toLocal(String text) {
		Group group = getGroupOrNull();
		if (text == null || group == null || !hasDecimals())
			return text;
		return text.replace('.', group.getBasicLocaleInfo().m_ctDecimalSeparator.ch);
	}

	/**
	 * Drops the book's thousands separators and turns its decimal separator into '.'.
	 */
	private String fromLocal(String text) {
		// E.g. with '.' for thousands and ',' for decimals, "1.234,5" gives "1234.5"; if both
		// separators are the same character, the decimal test runs first so it becomes '.'.
		Group group = getGroupOrNull();
		if (text == null || group == null || !hasDecimals())
			return text;
		BasicLocaleInfo locale = group.getBasicLocaleInfo();
		char decimal = locale.m_ctDecimalSeparator.ch;
		char thousands = locale.m_ctThousandsSeparator.ch;
		StringBuffer buffer = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == decimal)
				buffer.append('.');
			else if (c != thousands)
				buffer.append(c);
		}
		return buffer.toString();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Falls back to the name when no display name is set.
	 */
	public String getDisplayName() {
		return displayName != null ? displayName : name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameChecked(boolean checked) {
		this.nameChecked = checked;
	}

	public ReportParameter.EType getType() {
		return type;
	}

	public void setType(ReportParameter.EType paramType) {
		// Null becomes EString.
		this.type = paramType == null ? ReportParameter.EType.EString : paramType;
	}

	public void setType(AcDataType paramType) {
		// Goes through the EType mapping, so setAcDataType ends up here too.
		setType(ReportParameter.EType.fromAcDataType(paramType));
	}

	public void setAcDataType(AcDataType paramType) {
		setType(paramType);
	}

	/**
	 * The text is stored as given, not converted from the local form.
	 */
	public void setTypeAndValue(ReportParameter.EType paramType, String quoted) {
		setType(paramType);
		setValue(quoted);
	}

	/**
	 * showList picks a combo box, else a text field; a null displayName falls back to the name in
	 * getDisplayName.
	 */
	public void setParameterValues(String displayName, ReportParameter.EType paramType, boolean showList, boolean isRequired) {
		this.displayName = displayName;
		setType(paramType);
		this.controlType = showList ? ReportParameter.EControlType.EComboBox : ReportParameter.EControlType.ETextField;
		this.required = isRequired;
	}

	/**
	 * Null when no native type was set for this query's connection and name.
	 */
	public NativeDataType getNativeDataType(DataQuery query) {
		return (NativeDataType)nativeTypes.get(Arrays.asList(queryKey(query)));
	}

	public void setNativeDataType(DataQuery query, NativeDataType nativeType) {
		nativeTypes.put(Arrays.asList(queryKey(query)), nativeType);
	}

	public boolean isDefinedName() {
		return definedName;
	}

	public void setDefinedName(boolean define) {
		this.definedName = define;
	}

	/**
	 * Unlike isDefinedName, which reads the flag, this checks that the book really has the name.
	 */
	public boolean hasDefinedName() {
		return book != null && name != null && book.getDefinedNameCell(name) != null;
	}

	/**
	 * A parameter bound to a defined name takes that name's value (that of the cell it refers to,
	 * or its constant) as its default value.
	 */
	public void updateDefinedName() throws F1Exception {
		// Returns quietly when the flag is off, there is no book or name, or the book has no such
		// name.
		if (!definedName || book == null || name == null || book.getDefinedNameCell(name) == null)
			return;
		// Evaluated on the first sheet at row 0, column 0 with the book's locale; each call
		// overwrites the default, so a hand-set default does not survive for a defined-name
		// parameter.
		defaultValue = valueOf(book.getFormulaEngine().evaluate(name, book.getSheet(0), 0, 0, false, book.getGroup().getBasicLocaleInfo()), book.getGroup());
	}

	/** An evaluated defined name as text: the value of the cell it refers to, or its constant. */
	public static String valueOf(RangeSelection result, Group group) {
		TextBuffer text = new TextBuffer();
		// A result with a sheet is a reference and gives the text of its top-left cell; otherwise
		// it is cast to a CellValue constant and formatted with the group.
		if (result.getSheet() != null)
			text.appendString(result.getSheet().getText(result.getRow1(), result.getCol1()));
		else
			((com.quavivan.util.CellValue) result).formatTo(text, group);
		return text.toString();
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean target) {
		this.hidden = target;
	}

	public boolean isOutput() {
		return output;
	}

	public void setOutput(boolean target) {
		this.output = target;
	}

	/**
	 * Sets both flags together.
	 */
	public void setOutputParameter(boolean outputParameter) {
		this.outputParameter = outputParameter;
		this.output = outputParameter;
	}

	public boolean isODA() {
		return oda;
	}

	public void setODA(boolean oda) {
		this.oda = oda;
	}

	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean isPassword) {
		this.password = isPassword;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isStripped() {
		return stripped;
	}

	public void setStripped(boolean stripped) {
		this.stripped = stripped;
	}

	/**
	 * The built-in AC_* parameters are the system ones.
	 */
	public boolean isSystem() {
		// Compared ignoring case against the collection's PARAMETER_NAMES.
		if (name == null)
			return false;
		String[] names = ReportParameterCollectionImpl.PARAMETER_NAMES;
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(name))
				return true;
		return false;
	}

	public void setQueryParameter(boolean queryParameter) {
		this.queryParameter = queryParameter;
	}

	public void setUserDefined(boolean userDefined) {
		this.userDefined = userDefined;
	}

	/**
	 * System parameters and those that come from a query keep their name and type.
	 */
	public boolean isNameAndTypeChangeable() {
		// ODA parameters are locked as well.
		return !isSystem() && !queryParameter && !oda;
	}

	/**
	 * Nothing changes until updateValueAndType runs.
	 */
	public void setUpdateValueAndType(String defaultValue, ReportParameter.EType type) {
		updatePending = true;
		updateDefault = defaultValue;
		updateType = type;
	}

	public void clearUpdateValueAndType() {
		updatePending = false;
		updateDefault = null;
		updateType = null;
	}

	/**
	 * A null staged type or default leaves that field as it is; the stage is always cleared
	 * afterwards.
	 */
	public void updateValueAndType() {
		if (!updatePending)
			return;
		if (updateType != null)
			type = updateType;
		if (updateDefault != null)
			defaultValue = updateDefault;
		clearUpdateValueAndType();
	}

	/**
	 * The value the query runs with: the value, or the default when no value is set; typed by
	 * the parameter type.
	 */
	public QueryValue getQueryFormulaValue() throws F1Exception {
		// The default is refreshed from the defined name first, but a set value still wins over
		// it.
		updateDefinedName();
		return toQueryValue(value != null ? value : defaultValue);
	}

	/**
	 * In preview the default value is used unless the user gave a value.
	 */
	public QueryValue getQueryPreviewValue() throws F1Exception {
		// Preview uses exactly the same value as the query formula.
		return getQueryFormulaValue();
	}

	private QueryValue toQueryValue(String text) throws F1Exception {
		// No value gives the query's null value.
		if (text == null)
			return QueryValue.getNull();
		if (type.isInteger())
			return QueryValue.ofInt((int)parseNumber(getGroupOrNull(), text));
		if (type.isDouble() || type.isCurrency() || type.isDecimal())
			return QueryValue.ofDouble(parseNumber(getGroupOrNull(), text));
		if (type.isDateOrTime())
			return QueryValue.ofDate(new Date(DateTime.numberToMillis(parseNumber(getGroupOrNull(), text))));
		if (type.isBoolean())
			return QueryValue.ofBoolean(text.equalsIgnoreCase("true") || (!text.equalsIgnoreCase("false") && toNumber(text) != 0.0));
		return QueryValue.ofString(text);
	}

	private static String[] queryKey(DataQuery query) {
		// The connection name is null when the query has no data source.
		Source src = query.getDataSource();
		return new String[] {src == null ? null : src.getName(), query.getName()};
	}

	/**
	 * Matching is case-sensitive, and a null name matches only null.
	 */
	private int findQuery(String connectionName, String queryName) {
		for (int i = 0; i < queries.size(); i++) {
			String[] q = (String[])queries.get(i);
			if (eq(q[0], connectionName) && eq(q[1], queryName))
				return i;
		}
		return -1;
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public boolean hasQueryAssociation() {
		return !queries.isEmpty();
	}

	public void clearQueryAssociations() {
		queries.clear();
	}

	/**
	 * Adds nothing when the same pair is already linked.
	 */
	public void addQueryAssociation(DataQuery query) {
		String[] key = queryKey(query);
		if (findQuery(key[0], key[1]) < 0)
			queries.add(key);
	}

	public void associateQuery(DataQuery query) {
		// Setting oda also stops name and type changes.
		oda = true;
		addQueryAssociation(query);
	}

	public boolean isAssociatedWithQuery(DataQuery query) {
		String[] key = queryKey(query);
		return findQuery(key[0], key[1]) >= 0;
	}

	/**
	 * Returns true when the last association went, so that a query-made parameter is then
	 * deleted.
	 */
	public boolean removeQueryAssociation(DataQuery query) {
		String[] key = queryKey(query);
		int at = findQuery(key[0], key[1]);
		if (at < 0)
			return false;
		queries.remove(at);
		// True only for a parameter made by a query and not marked user-defined.
		return queries.isEmpty() && queryParameter && !userDefined;
	}

	/**
	 * Renames the connection in every linked pair, in place; the native type keys are not touched.
	 */
	public void updateAssociatedQueryConnectionName(String oldName, String newName) {
		for (int i = 0; i < queries.size(); i++) {
			String[] q = (String[])queries.get(i);
			if (eq(q[0], oldName))
				q[0] = newName;
		}
	}

	/**
	 * Only the first match is renamed; addQueryAssociation keeps pairs unique.
	 */
	public void updateAssociatedQueryName(String connectionName, String oldQueryName, String newQueryName) {
		int at = findQuery(connectionName, oldQueryName);
		if (at >= 0)
			((String[])queries.get(at))[1] = newQueryName;
	}

	public void delete() {
		// Only clears the query links; the other fields stay.
		queries.clear();
	}

	/**
	 * read depends on this exact order; nameChecked, outputParameter, native types and staged
	 * updates are not written.
	 */
	public void write(DataWriter writer) throws Exception {
		writer.writeString(name);
		writer.writeString(displayName);
		writer.writeString(description);
		writer.writeString(groupName);
		type.write(writer);
		controlType.write(writer);
		writer.writeString(value);
		writer.writeString(defaultValue);
		// One bit per flag, e.g. hidden and required give 0x9.
		int flags = (hidden ? 0x1 : 0) | (output ? 0x2 : 0) | (password ? 0x4 : 0) | (required ? 0x8 : 0)
			| (definedName ? 0x10 : 0) | (oda ? 0x20 : 0) | (queryParameter ? 0x40 : 0) | (userDefined ? 0x80 : 0)
			| (stripped ? 0x100 : 0);
		writer.writeInt(flags);
		writer.writeInt(listItems.size());
		for (int i = 0; i < listItems.size(); i++)
			writer.writeString((String)listItems.get(i));
		writer.writeInt(structParams.size());
		for (int i = 0; i < structParams.size(); i++)
			((ParameterImpl)structParams.get(i)).write(writer);
		writer.writeInt(tableParams.length);
		for (int i = 0; i < tableParams.length; i++)
			tableParams[i].write(writer);
		writer.writeInt(tableValues.size());
		// Row lengths are not written; read sizes each row by the column count, so every row must
		// have that many cells.
		for (int i = 0; i < tableValues.size(); i++) {
			String[] row = (String[])tableValues.get(i);
			for (int j = 0; j < row.length; j++)
				writer.writeString(row[j]);
		}
		writer.writeInt(queries.size());
		for (int i = 0; i < queries.size(); i++) {
			String[] q = (String[])queries.get(i);
			writer.writeString(q[0]);
			writer.writeString(q[1]);
		}
	}

	/**
	 * Reads what write wrote.
	 */
	public static ParameterImpl read(BookImpl book, DataReader reader) throws Exception {
		ParameterImpl p = new ParameterImpl(book);
		p.name = reader.readString();
		p.displayName = reader.readString();
		p.description = reader.readString();
		p.groupName = reader.readString();
		ReportParameter.EType t = ReportParameter.EType.read(reader);
		// A missing type or control type becomes the same default as in the field declarations.
		p.type = t == null ? ReportParameter.EType.EString : t;
		ReportParameter.EControlType c = ReportParameter.EControlType.read(reader);
		p.controlType = c == null ? ReportParameter.EControlType.ETextField : c;
		p.value = reader.readString();
		p.defaultValue = reader.readString();
		int flags = reader.readInt();
		p.hidden = (flags & 0x1) != 0;
		p.output = (flags & 0x2) != 0;
		p.password = (flags & 0x4) != 0;
		p.required = (flags & 0x8) != 0;
		p.definedName = (flags & 0x10) != 0;
		p.oda = (flags & 0x20) != 0;
		p.queryParameter = (flags & 0x40) != 0;
		p.userDefined = (flags & 0x80) != 0;
		p.stripped = (flags & 0x100) != 0;
		for (int n = reader.readInt(); n > 0; n--)
			p.listItems.add(reader.readString());
		for (int n = reader.readInt(); n > 0; n--)
			p.structParams.add(read(book, reader));
		p.tableParams = new ParameterImpl[reader.readInt()];
		for (int i = 0; i < p.tableParams.length; i++)
			p.tableParams[i] = read(book, reader);
		for (int n = reader.readInt(); n > 0; n--) {
			// The column count read above sets the row width.
			String[] row = new String[p.tableParams.length];
			for (int j = 0; j < row.length; j++)
				row[j] = reader.readString();
			p.tableValues.add(row);
		}
		for (int n = reader.readInt(); n > 0; n--)
			p.queries.add(new String[] {reader.readString(), reader.readString()});
		return p;
	}
}
