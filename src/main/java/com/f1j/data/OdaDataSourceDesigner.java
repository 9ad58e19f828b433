/*
 * Edits an ODA data source at design time by keeping a pending name and public properties, running
 * the driver's data source builder, and writing its answer into the data source and the book's
 * report parameters. runDataSourceBuilder packs connection properties, stored external state and a
 * data stream definition into a request, and keeps a successful response in designResponse; a
 * cancelled one changes nothing. commitDesign must follow to apply that response: it creates or
 * renames the data source, stores properties and UTF-8 XML external state, copies command and
 * metadata, and re-imports input and output parameters. Until commit, later builder runs start
 * from the pending response rather than the stored data source.
 */
package com.f1j.data;

import com.obvivio.data.design.ControlType;
import com.obvivio.data.design.DataStreamDefinition;
import com.obvivio.data.design.ExternalDesignState;
import com.obvivio.data.design.InputParameter;
import com.obvivio.data.design.OdaDesignSessionRequest;
import com.obvivio.data.design.OdaDesignSessionResponse;
import com.obvivio.data.design.OdaDrivers;
import com.obvivio.data.design.OdaNamedObject;
import com.obvivio.data.design.OdaResultSetMetaData;
import com.obvivio.data.design.OutputParameter;
import com.obvivio.util.AcDataType;
import com.obvivio.util.NativeDataType;
import com.f1j.data.query.OdaDataSource;
import com.f1j.data.query.OdaQueryMetaData;
import com.f1j.data.source.PropertiesSource;
import com.f1j.data.source.Source;
import com.f1j.data.source.SourceImpl;
import com.f1j.ss.report.ParameterImpl;
import com.f1j.ss.report.ReportParameter;
import com.f1j.ss.report.ReportParameterCollection;
import com.quavivan.util.DuplicateNameException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.JNIMethods;
import com.quavivan.util.Obj;
import com.quavivan.util.StringHelpers;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The design-time instance for an ODA data source.
 *
 * @see com.f1j.data.query.OdaDataSource
 */
public final class OdaDataSourceDesigner extends Obj {
	/**
	 * Null when the designer was built for a new data source; commitDesign creates the data source
	 * and assigns it here, and later commits reuse it.
	 */
	private OdaDataSource dataSource;	
	/**
	 * Resolved once in a constructor; it supplies the builder's driver, the display name, default
	 * properties and the native-to-AcDataType mapping.
	 */
	private final com.obvivio.data.design.OdaDataSource designDataSource; // ODA driver's data source definition
	/**
	 * Creates the new data source on first commit, generates names, and provides the
	 * PropertiesSource read for connection properties.
	 */
	private final DataQueryCollection queryCollection;

	// these can be edited before committing changes to the data source
	private Properties properties; // public properties
	private String name; // name to give the data source on commit
	/**
	 * Latest successful builder response not yet committed, or null. While set it overrides stored
	 * state for the next builder run; commitDesign clears it.
	 */
	private OdaDesignSessionResponse designResponse;

	/**
	 * Looks up the driver by the driver name of the data source's PropertiesSource and the
	 * definition by its data source name, so getDataSource() must return a PropertiesSource or the
	 * cast fails.
	 */
	public OdaDataSourceDesigner(OdaDataSource dataSource) {
		if (dataSource == null)
			throw new IllegalArgumentException();
		this.dataSource = dataSource;
		designDataSource = OdaDrivers.get().getDriver(((PropertiesSource) this.dataSource.getDataSource()).getDriverName()).getDataSource(this.dataSource.getDataSourceName());
		queryCollection = this.dataSource.getDataSource().getDataQueryCollection();
		properties = this.dataSource.getPublicProperties();
		name = this.dataSource.getName();
	}
	
	/**
	 * Starts a designer with no data source object; the pending name stays null until setName or
	 * resetState assigns one, and properties start from the driver's definition.
	 */
	public OdaDataSourceDesigner(
		com.obvivio.data.design.OdaDataSource designSrc,
		DataQueryCollection queryCollection) {
		if (designSrc == null || queryCollection == null)
			throw new IllegalArgumentException();
		dataSource = null;
		this.designDataSource = designSrc;
		this.queryCollection = queryCollection;
		properties = designDataSource.getProperties();
	}

	public String getDisplayName() {
		return designDataSource.getDisplayName();
	}

	public String getName() {
		// For a new data source this asks the collection for a generated name on each call and
		// does not read the pending name given to setName.
		return (dataSource != null) ? dataSource.getName() : queryCollection.generateName();
	}

	public Iterator getPropertyNames() {
		return properties.keySet().iterator();
	}

	public void setProperty(String key, String value) {
		// Changes only the pending properties; they reach an existing data source in commitDesign.
		properties.setProperty(key, value);
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the data source associated with the designer, or null if none.
	 */
	public OdaDataSource getDataSource2() {
		return dataSource;
	}

	/**
	 * Runs the ODA data source builder to allow changing the settings for the data
	 * source. The user may cancel the data source builder, in which case no changes will be made.
	 */
	public void runDataSourceBuilder() throws InvalidStateException {
		setOdaDebugFlag();
		// When an uncommitted response exists, each part of the request comes from it, so a second
		// run continues from the first run's edits instead of the stored data source.
		OdaDesignSessionRequest designRequest = new OdaDesignSessionRequest(
			Locale.getDefault().toString(), getPublicConnectionProperties(), getPrivateConnectionProperties(),
			readExternalState(), buildDataStreamDefinition());
		OdaDesignSessionResponse designResponse = designDataSource.getDriver().invokeDataSourceBuilder(designRequest);
		if (designResponse == null)
			throw new InvalidStateException(InvalidStateException.eNoOdaDataSourceBuilderResponse);
		// A user cancel returns quietly and keeps any earlier response; any other failed state is
		// reported as an exception.
		if (!designResponse.getResponseState().ok()) {
			if (!designResponse.getResponseState().userCancelled())
				throw new InvalidStateException(InvalidStateException.eNoOdaDataSourceBuilderResponse);
		} else {
			// Only a successful response replaces the pending one, and nothing is applied until
			// commitDesign.
			this.designResponse = designResponse;
		}
	}

	private static void setOdaDebugFlag() {
		try {
			// Any non-empty registry value turns oda.debug on; a missing or empty value, or any
			// exception from the lookup, turns it off.
			String s = JNIMethods.getRegistryValue(JNIMethods.getRegistryRoot()+"\\Settings", "KeepOdaRequestResponseFiles");
			System.setProperty("oda.debug", (s != null && s.length() != 0) ? "true" : "false");
		} catch (Exception e) {
			System.setProperty("oda.debug", "false");
		}
	}
	
	private Properties getPublicConnectionProperties() {
		// The collection's data source must be a PropertiesSource, and the cast runs even when a
		// pending response supplies the result.
		PropertiesSource pd = (PropertiesSource) queryCollection.getDataSource();
		return (designResponse != null) ? designResponse.getPublicConnectionProperties() : pd.getBaseProperties();
	}
	
	private Properties getPrivateConnectionProperties() {
		PropertiesSource pd = (PropertiesSource) queryCollection.getDataSource();
		// Same precedence as the public properties, with the stored extra properties as the
		// fallback.
		return (designResponse != null) ? designResponse.getPrivateConnectionProperties() : pd.getExtraProperties();
	}
	
	private OdaQueryMetaData toQueryMetaData(OdaResultSetMetaData rsetMetaData) {
		return new OdaQueryMetaData(rsetMetaData, designDataSource);
	}

	/**
	 * Returns the collection of report parameters associated with the
	 * query collection. Returns null if the data source is not
	 * a SourceImpl.
	 */
	private ReportParameterCollection getReportParameterCollection2() {
		Source src = (dataSource != null) ? dataSource.getDataSource()
			: ((queryCollection != null) ? queryCollection.getDataSource() : null);
		return (src == null || !(src instanceof SourceImpl)) ? null
			: ((SourceImpl) dataSource.getDataSource()).getBook().getReportParameterCollection();
	}

	/**
	 * Maps the five ODA control types one to one; any other value, including null, gives null.
	 */
	private static ReportParameter.EControlType toControlType(ControlType cType) {
		ReportParameter.EControlType retval = null;
		if (cType == ControlType.CONTROL_RADIO_BUTTON)
			retval = ReportParameter.EControlType.ERadioButtons;
		else if (cType == ControlType.CONTROL_LIST)
			retval = ReportParameter.EControlType.EComboBox;
		else if (cType == ControlType.CONTROL_LIST_ALLOW_NEW)
			retval = ReportParameter.EControlType.EEditableComboBox;
		else if (cType == ControlType.CONTROL_CHECK_BOX)
			retval = ReportParameter.EControlType.ECheckBox;
		else if (cType == ControlType.CONTROL_TEXT_BOX)
			retval = ReportParameter.EControlType.ETextField;
		return retval;
	}

	/**
	 * Inverse of toControlType; a null or unmatched report control type gives null.
	 */
	private static ControlType toInputParameterType(ReportParameter.EControlType ect) {
		ControlType retval = null;
		if (ect != null) {
			if (ect.isRadioButtons())
				retval = ControlType.CONTROL_RADIO_BUTTON;
			else if (ect.isComboBox())
				retval = ControlType.CONTROL_LIST;
			else if (ect.isEditableComboBox())
				retval = ControlType.CONTROL_LIST_ALLOW_NEW;
			else if (ect.isCheckBox())
				retval = ControlType.CONTROL_CHECK_BOX;
			else if (ect.isTextField())
				retval = ControlType.CONTROL_TEXT_BOX;
		}
		return retval;
	}

	private static String[] sortSelectList(String[] selectList) {
		// Sorts the given array in place and returns it, so two lists with the same items in
		// different order compare equal afterwards.
		if (selectList != null)
			Arrays.sort(selectList);
		return selectList;
	}

	private static boolean selectListsEqual(String[] sl1, String[] sl2) {
		// Null and an empty array count as equal: null against {} gives true, null against {"a"}
		// gives false.
		if (sl1 == sl2)
			return true;
		if (sl1 == null)
			return sl2.length == 0;
		if (sl2 == null)
			return sl1.length == 0;
		return Arrays.equals(sl1, sl2);
	}

	/**
	 * Determines if the specified ODA input parameter matches the specified
	 * report parameter.
	 */
	private static boolean parameterMatches(InputParameter inParam, ParameterImpl rparam) {
		AcDataType dtConv = inParam.getDataType();
		// Data type, hidden flag, control type, sorted list items and group must agree exactly,
		// but password and required only need to hold on the report side when the ODA side sets
		// them: an ODA password parameter needs a report password parameter, while a report
		// password parameter may match a non-password ODA one.
		boolean match = !rparam.isOutput()
			&& (dtConv == rparam.getType().convertToAcDataType())
			&& (inParam.isHidden() == rparam.isHidden())
			&& (!inParam.isPassword() || rparam.isPassword())
			&& (!inParam.isRequired() || rparam.isRequired())
			&& (toControlType(inParam.getControlType()) == rparam.getControlType())
			&& selectListsEqual(sortSelectList(inParam.getSelectList()), sortSelectList(rparam.getListItems()))
			&& StringHelpers.equals(inParam.getGroup(), rparam.getGroupName());
		if (match) {
			int n = inParam.getFieldCount();
			// the fields match only when the field counts agree
			if (dtConv == AcDataType.STRUCTURE || dtConv == AcDataType.TABLE) {
				// Structures compare against the struct count and tables against the column count;
				// a three-field ODA structure only matches a report struct with three members,
				// whose pairs are then compared recursively in order.
				match = n == (dtConv == AcDataType.STRUCTURE ? rparam.getStructCount() : rparam.getTableColumnCount());
				Iterator it = inParam.getFieldIterator();
				// Stops at the first field pair that fails to match.
				for (int i = 0; match && i < n; i++) {
					match = parameterMatches((InputParameter) it.next(),
						dtConv == AcDataType.STRUCTURE ? rparam.getStructParameter(i) : rparam.getTableParameter(i));
				}
			}
		}
		return match;
	}

	private static void copyNamedAttributes(OdaNamedObject from, ParameterImpl to) {
		// Marks the target as a driver-defined query parameter before copying name, display name
		// and description.
		to.setQueryParameter(true);
		to.setUserDefined(false);
		to.setName(from.getName());
		to.setDisplayName(from.getDisplayName());
		to.setDescription(from.getDescription());
	}

	/**
	 * Copies the specified input parameter information to the specified parameter,
	 * including all scalar fields.
	 */
	private void copyInputParameter(InputParameter from, ParameterImpl to) {
		copyNamedAttributes((OdaNamedObject) from, to);
		to.setOutput(false);
		to.setGroupName(from.getGroup());
		to.setRequired(from.isRequired());
		to.setPassword(from.isPassword());
		to.setHidden(from.isHidden());
		to.setDefaultValue(from.getDefaultValue());
		String[] selectList = from.getSelectList();
		// List items are appended to any items the target already has.
		if (selectList != null) {
			for (int i = 0; i < selectList.length; i++)
				to.addListItem(selectList[i]);
		}

		to.setControlType(toControlType(from.getControlType()));
		to.setAcDataType(from.getDataType());
		// Structure fields are copied recursively and appended one at a time; table fields are
		// collected into an array and set in one call.
		if (to.getType().isStruct()) {
			Iterator it = from.getFieldIterator();
			while (it.hasNext()) {
				InputParameter ficFrom = (InputParameter) it.next();
				// Nested parameters are created for the data source's book.
				ParameterImpl ficTo = new ParameterImpl(dataSource.getBook());
				copyInputParameter(ficFrom, ficTo);
				to.addStructParameter(ficTo);
			}
		} else if (to.getType().isTable()) {
			Iterator it = from.getFieldIterator();
			// The array is sized from getFieldCount, so the iterator must not yield more fields
			// than that count.
			ParameterImpl[] tblFields = new ParameterImpl[from.getFieldCount()];
			int n = 0;
			while (it.hasNext()) {
				InputParameter ficFrom = (InputParameter) it.next();
				ParameterImpl ficTo = tblFields[n++] = new ParameterImpl(dataSource.getBook());
				copyInputParameter(ficFrom, ficTo);
			}

			to.setTableParameters(tblFields);
		}
	}

	/**
	 * Copies the specified output parameter information to the specified parameter,
	 * including all scalar fields.
	 */
	private void copyOutputParameter(OutputParameter from, ParameterImpl to) {
		copyNamedAttributes(from, to);
		to.setOutput(true);
		// The type from toOutputType is set first because it decides below whether fields are
		// copied as a struct or a table.
		to.setType(toOutputType(from));
		to.setNativeDataType(dataSource, from.getDataType());
		if (to.getType().isStruct()) {
			Iterator it = from.getFieldIterator();
			while (it.hasNext()) {
				OutputParameter ficFrom = (OutputParameter) it.next();
				// Null struct fields are skipped.
				if (ficFrom != null) {
					ParameterImpl ficTo = new ParameterImpl(dataSource.getBook());
					copyOutputParameter(ficFrom, ficTo);
					to.addStructParameter(ficTo);
				}
			}
		} else if (to.getType().isTable()) {
			List outputFields = new LinkedList();
			Iterator it = from.getFieldIterator();
			while (it.hasNext()) {
				OutputParameter ficFrom = (OutputParameter) it.next();
				ParameterImpl ficTo = new ParameterImpl(dataSource.getBook());
				outputFields.add(ficTo);
				copyOutputParameter(ficFrom, ficTo);
			}

			to.setTableParameters((ParameterImpl[]) outputFields.toArray(
				new ParameterImpl[outputFields.size()]));
		}
	}

	private ReportParameter importInputParameter(InputParameter inParam) throws F1Exception {
		// An existing parameter with the same name is reused only when parameterMatches accepts
		// it, otherwise the import fails with DuplicateNameException; a new one is created from
		// the ODA type and required flag, then filled by copyInputParameter.
		ReportParameterCollection coll = getReportParameterCollection2();
		ReportParameter reportParam = coll.findParameter(inParam.getName());
		ParameterImpl rparam = (reportParam != null) ? reportParam.getImpl() : null;
		if (rparam != null) {
			if (!parameterMatches(inParam, rparam))
				throw new DuplicateNameException();
			rparam.setQueryParameter(true);
		} else {
			rparam = coll.factory(inParam.getName(),
				ReportParameter.EType.fromAcDataType(inParam.getDataType()),
				null, false, inParam.isRequired(), true, false).getImpl();
			copyInputParameter(inParam, rparam);
		}
		// Both paths link the parameter to this query, restoring the association commitDesign
		// removed just before importing.
		rparam.associateQuery(dataSource);
		return rparam.getReportParameter();
	}

	private ReportParameter.EType toOutputType(OutputParameter outParam) {
		NativeDataType dtNative = outParam.getDataType();
		AcDataType dtConv = designDataSource.getAcDataType(dtNative);
		// A native type the driver cannot map but that has fields is treated as a structure; for
		// example an unmapped type with two fields becomes STRUCTURE.
		if (dtConv == null && outParam.getFieldIterator().hasNext())
			dtConv = AcDataType.STRUCTURE;
		return ReportParameter.EType.fromAcDataType(dtConv);
	}

	private void importOutputParameter(OutputParameter outParam) throws F1Exception {
		// Unlike inputs, outputs are always created through the factory without looking for an
		// existing parameter of the same name.
		ParameterImpl rparam = getReportParameterCollection2().factory(outParam.getName(),
			toOutputType(outParam), null, true, false, true, false).getImpl();

		copyOutputParameter(outParam, rparam);
		rparam.associateQuery(dataSource);
	}

	/**
	 * Commits the data source changes to the data source.
	 * If no data source exists yet and the user has not used the designer, an exception is thrown.
	 */
	public void commitDesign() throws InvalidStateException, F1Exception {
		// A new data source needs a builder response; it is created in the collection under the
		// pending name and bound to the driver's definition by name.
		if (dataSource == null) {
			if (designResponse == null)
				throw new InvalidStateException(InvalidStateException.eNoOdaDataSourceBuilderResponse);
			dataSource = (OdaDataSource) queryCollection.factory(name);
			dataSource.setOdaDataSourceName(designDataSource.getName());
		} else {
			// An existing data source gets the pending name and properties even without a
			// response, so setName and setProperty edits alone are saved here.
			dataSource.setName(name);
			dataSource.setPublicProperties(properties);
		}

		// Only when the data source builder returned a response
		if (designResponse != null) {
			PropertiesSource pd = (PropertiesSource) dataSource.getDataSource();

			// Set the public and private connection properties
			Properties publicProps = designResponse.getPublicConnectionProperties();
			// A null property set in the response leaves the stored one untouched.
			if (publicProps != null)
				pd.setBaseProperties(publicProps);
			Properties privateProps = designResponse.getPrivateConnectionProperties();
			if (privateProps != null)
				pd.setExtraProperties(privateProps);

			// Get the external state design object
			try {
				// Convert to xml
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document document = docBuilder.newDocument();
				ExternalDesignState edState = designResponse.getExternalDesignState();
				dataSource.setExternalState(null); // assume failure
				if (edState != null) {
					// The state's XML is serialized with a default Transformer and stored as UTF-8
					// bytes, which readExternalState parses back; on any caught exception the
					// stored state stays null.
					document.appendChild(edState.toXml(document));
					StringWriter writer = new StringWriter();
					TransformerFactory transFactory = TransformerFactory.newInstance();
					Transformer trans = transFactory.newTransformer();
					trans.transform(new DOMSource(document), new StreamResult(writer));
					dataSource.setExternalState(writer.toString().getBytes("UTF-8"));
				}
			} catch (ParserConfigurationException ignore) {
			} catch (TransformerException ignore) {
			} catch (UnsupportedEncodingException ignore) {
			}

			DataStreamDefinition dataSet = designResponse.getDataStreamDefinition();
			dataSource.setCommand(dataSet.getCommand());
			// For an existing data source these properties replace the pending ones stored a few
			// lines above.
			dataSource.setPublicProperties(dataSet.getPublicProperties());
			dataSource.setPrivateProperties(dataSet.getPrivateProperties());
			dataSource.setDetailString(dataSet.getDescription());
			dataSource.setType(dataSet.getType());
			dataSource.setMetaData(toQueryMetaData(dataSet.getPrimaryResultSetMetaData()));

			// import and validate the parameters
			getReportParameterCollection2().removeQueryAssociation(dataSource);
			LinkedList inParams = dataSet.getInputParameters();
			int n = inParams.size();
			for (int i = 0; i < n; i++)
				importInputParameter((InputParameter) inParams.get(i));

			LinkedList outParams = dataSet.getOutputParameters();
			n = outParams.size();
			for (int i = 0; i < n; i++)
				importOutputParameter((OutputParameter) outParams.get(i));
		}
		// Later builder runs and connection property lookups now fall back to the stored data
		// source.
		designResponse = null; // all changes committed
	}

	/*
	 * Resets edits to values reflecting the current state of the data source,
	 * as opposed to those most recently edited by the user. This does not
	 * affect results already obtained from the designer.
	 */
	public void resetState() {
		// For a new data source getName produces a fresh generated name, and properties revert to
		// the driver's defaults.
		name = getName();
		properties = (dataSource != null) ? dataSource.getPublicProperties()
			: designDataSource.getProperties();
	}

	private ExternalDesignState readExternalState() {
		// If designResponse is not null, use external state from response.
		// Otherwise use the last known external state.
		ExternalDesignState edState = null;
		if (designResponse != null) {
			edState = designResponse.getExternalDesignState();
		} else if (dataSource != null) {
			// These bytes are the UTF-8 XML written by commitDesign; a parse failure yields null
			// rather than an exception.
			byte[] buf = dataSource.getExternalState();
			if (buf != null) {
				try {
					String xml = new String(buf, "UTF-8");
					StringReader reader = new StringReader(xml);
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
					// stored state is not trusted: resolve no external entities
					docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					docBuilderFactory.setExpandEntityReferences(false);
					DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
					Document document = docBuilder.parse(new InputSource(reader));
					edState = new ExternalDesignState(document.getDocumentElement());
				} catch (SAXException ignore) {
				} catch (IOException ignore) {
				} catch (ParserConfigurationException ignore) {
				}
			}
		}

		return edState;
	}

	private static void copyFromReportParameter(
			OdaNamedObject to, ReportParameter from) {
		to.setName(from.getName());
		to.setDisplayName(from.getDisplayName());
		to.setDescription(from.getDescription());
	}

	private static void copyToInputParameter(
			InputParameter to, ReportParameter from) {
		// Mirrors copyInputParameter in the other direction: fields are added recursively for
		// structures and tables before the scalar attributes are set.
		copyFromReportParameter(to, from);
		AcDataType rpt = from.getType().convertToAcDataType();
		to.setType(rpt);
		if (rpt == AcDataType.STRUCTURE) {
			int n = from.getStructCount();
			for (int i = 0; i < n; i++) {
				InputParameter ODAparam = new InputParameter(true);
				copyToInputParameter(ODAparam, from.getStructParameter(i));
				to.addField(ODAparam);
			}
		} else if (rpt == AcDataType.TABLE) {
			int n = from.getTableColumnCount();
			for (int i = 0; i < n; i++) {
				InputParameter ODAparam = new InputParameter(true);
				copyToInputParameter(ODAparam, from.getTableParameter(i));
				to.addField(ODAparam);
			}
		}

		to.setGroup(from.getGroupName());
		to.setRequired(from.isRequired());
		to.setPassword(from.isPassword());
		to.setHidden(from.isHidden());
		to.setDefaultValue(from.getDefaultValue());
		// An unmapped control type is passed on as null.
		to.setControlType(toInputParameterType(from.getControlType()));
		to.setSelectList(from.getListItems());
	}

	private void copyToOutputParameter(
			OutputParameter to, ReportParameter from) {
		copyFromReportParameter(to, from);
		// The native type is resolved against the current data source, and the struct or table
		// shape comes from the report type.
		to.setDataType(from.getNativeDataType(dataSource));
		ReportParameter.EType rpt = from.getType();
		if (rpt.isStruct()) {
			int n = from.getStructCount();
			for (int i = 0; i < n; i++) {
				OutputParameter ODAparam = new OutputParameter(true);
				copyToOutputParameter(ODAparam, from.getStructParameter(i));
				to.addField(ODAparam);
			}
		} else if (rpt.isTable()) {
			int n = from.getTableColumnCount();
			for (int i = 0; i < n; i++) {
				OutputParameter ODAparam = new OutputParameter(true);
				copyToOutputParameter(ODAparam, from.getTableParameter(i));
				to.addField(ODAparam);
			}
		}
	}

	/*
	 * Builds a data stream definition object from a design response object, if it
	 * exists. Otherwise builds it from scratch.
	 */
	private DataStreamDefinition buildDataStreamDefinition() {
		// An uncommitted response is handed back unchanged, so the builder sees its own last
		// result.
		if (designResponse != null)
			return designResponse.getDataStreamDefinition();

		DataStreamDefinition definition = new DataStreamDefinition(designDataSource);
		// A new data source gets an empty definition bound to the driver's data source.
		if (dataSource == null)
			return definition;

		// copy data query fields
		definition.setType(dataSource.getType());
		definition.setDescription(dataSource.getDetailString());
		definition.setCommand(dataSource.getCommand());
		definition.setPublicProperties(dataSource.getPublicProperties());
		definition.setPrivateProperties(dataSource.getPrivateProperties());

		// convert report parameters associated with query
		Iterator it = getReportParameterCollection2().getAssociatedParameters(dataSource);
		while (it.hasNext()) {
			ReportParameter reportParam = (ReportParameter) it.next();
			if (reportParam.isOutput()) {
				OutputParameter dsParamTo = new OutputParameter(false);
				copyToOutputParameter(dsParamTo, reportParam);
				definition.getOutputParameters().add(dsParamTo);
			} else {
				InputParameter dsParamTo = new InputParameter(false);
				copyToInputParameter(dsParamTo, reportParam);
				definition.getInputParameters().add(dsParamTo);
			}
		}

		// Any exception here, such as metadata that is absent or not OdaQueryMetaData, leaves the
		// definition without primary result set metadata.
		try {
			definition.setPrimaryResultSetMetaData(((OdaQueryMetaData)
				dataSource.getRawMetaDataDirect()).getOdaResultSetMetaData());
		} catch (Exception ignore) {
			// fall through without metadata
		}
		return definition;
	}
}
