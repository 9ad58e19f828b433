package com.f1j.data.query;

import com.f1j.ss.report.ReportParameter;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps query parameters either as indexed parameters (keyed by index)
 * or as named parameters (keyed by name).
 */
public class DatabaseQueryParameters extends Obj implements DatabaseQueryParamCollection {
	/**
	 * Keys are Integer for indexed parameters and the trimmed String name for named ones (flag 4),
	 * so one map holds both kinds.
	 */
	protected Hashtable parameters;
	protected DataQueryImpl query;

	/**
	 * Creates a new instance
	 */
	DatabaseQueryParameters(DataQueryImpl query) {
		this.query = query;
		parameters = new Hashtable();
	}

	/**
	 Adds an indexed input (IN) parameter.
	 @param sqlType the database data type to bind this parameter
	 @param value a string representation of the parameter's value
	**/
	public void addInputParameter(int i, int sqlType, String value) throws F1Exception {
		// Flags 33 set the 0x20 and input (1) bits; this overload is never named.
		setParameter(i, 33, sqlType, value, null, null, true,
			true);
	}

	/**
	 Adds an indexed or named input (IN) parameter.
	 @param sqlType the database data type to bind this parameter
	 @param value a string representation of the parameter's value
	 @param name the parameter's name (or null if this parameter should be indexed)
	**/
	public void addInputParameter(int i, int sqlType, String value, String name) throws F1Exception {
		int flags = 33;
		if (name != null && name.length() > 0) {
			// Bit 4 makes the parameter keyed by name instead of index.
			flags |= 4;
		}
		setParameter(i, flags, sqlType, value, null, name, true, true);
	}

	/**
	 Adds an indexed or named input (IN) parameter.
	 @param sqlType the database data type to bind this parameter
	 @param value a string representation of the parameter's value
	 @param name the parameter's name (or null if this parameter should be indexed)
	**/
	public void addInputParameter(int i, int flags, int sqlType, String value, String name) throws F1Exception {
		// Bit 0x20 is always added to caller flags; setParameter adds bit 1 too.
		flags |= 0x20;
		setParameter(i, flags, sqlType, value, null, name, true, true);
	}

	/**
	 Adds an indexed or named input (IN) parameter.
	 @param sqlType the database data type to bind this parameter
	 @param value a string representation of the parameter's value
	 @param column column associated with parameter (only for mapped 
	 paramaters, i.e. used in lookup)
	 @param name the parameter's name (or null if this parameter should be indexed)
	**/
	public void addInputParameter(int i, int flags, int sqlType, String value, String column, String name) throws F1Exception {
		flags |= 0x20;
		setParameter(i, flags, sqlType, value, column, name, true, true);
	}

	/**
	 Sets an indexed or named parameter.
	 @param sqlType the database data type to bind this parameter
	 @param value a string representation of the parameter's value
	 @param column column associated with parameter (only for mapped 
	 paramaters, i.e. used in lookup)
	 @param name the parameter's name (or null if this parameter should be indexed)
	**/
	public void setParameter(int i, int flags, int sqlType, String value, String column, String name, boolean hasValue, boolean isAdHoc)
		throws F1Exception {
		// Every parameter set here gets the input bit.
		flags |= 1;
		storeParameter(i, flags, sqlType, value, column, name, hasValue, isAdHoc);
	}

	/**
	 Sets an indexed parameter from a ReportParameter.
	**/
	public void addReportParameter(int i, ReportParameter rp) throws F1Exception {
		// 36 sets bits 4 and 0x20, so report parameters are stored by name; a blank name makes
		// storeParameter drop it.
		int flags = 36;
		if (rp.isOutput()) {
			flags |= 2;
		} else {
			flags |= 1;
		}
		// The SQL type is the short type offset by 16384; the report's defined-name status is
		// passed as hasValue.
		storeParameter(
			i,
			flags,
			rp.getType().getShortType() + 16384,
			rp.getValueLocal(),
			null,
			rp.getName(),
			rp.isDefinedName(),
			false);
	}

	/**
	 Clears all parameternames and values
	**/
	public void clear() {
		DatabaseQueryParameter dqp;
		// Named entries are removed as they are enumerated; the final clear() also removes indexed
		// entries.
		for (Enumeration e = parameters.keys(); e.hasMoreElements();) {
			dqp = (DatabaseQueryParameter)parameters.get(e.nextElement());
			if (dqp.getName() != null) {
				removeParameter(dqp.getName());
			}
		}
		parameters.clear();
	}
	/**
	 * @return the current number of input parameters
	 */
	public int getInputParameterCount() {
		int count = 0;
		DatabaseQueryParameter dqp;
		for (Enumeration e = parameters.keys(); e.hasMoreElements();) {
			dqp = (DatabaseQueryParameter)parameters.get(e.nextElement());
			if (dqp.isInputParameter()) {
				++count;
			}
		}
		return count;
	}

	/**
	 * @return the current number of output parameters
	 */
	public int getOutputParameterCount() {
		int count = 0;
		DatabaseQueryParameter dqp;
		for (Enumeration e = parameters.keys(); e.hasMoreElements();) {
			dqp = (DatabaseQueryParameter)parameters.get(e.nextElement());
			if (dqp.isOutputParameter()) {
				++count;
			}
		}
		return count;
	}

	/**
	 * get parameter by name

	 * @return Object the parameter
	 */
	public DatabaseQueryParameter getNamedParameter(String name) {
		return (DatabaseQueryParameter)parameters.get(name);
	}

	/**
	 * get parameter by index

	 * @return Object the parameter
	 */
	public DatabaseQueryParameter getParameter(int i) {
		// Indexed entries live under Integer keys, so a name lookup never finds them.
		return (DatabaseQueryParameter)parameters.get(new Integer(i));
	}

	/**
	 Converts the parameter to a named parameter. Does nothing if paramter doesn't exist.

	 @param i index
	**/
	public void convertToNamed(int i) {
		// Only indexed entries are moved; a matching name key is replaced.
		Integer index = new Integer(i);
		DatabaseQueryParameter dqp = getParameter(i);
		if (dqp != null) {
			dqp.convertToNamed();
			parameters.remove(index);
			parameters.put(dqp.getName(), dqp);
		}
	}

	/**
	 Removes parameter.

	 @param i index
	**/
	public void removeParameter(int i) {
		if (getParameter(i) != null) {
			parameters.remove(new Integer(i));
		}
	}

	/**
	 Removes parameter.

	 @param name  the parameter name
	**/
	public void removeParameter(String name) {
		if (getNamedParameter(name) != null) {
			parameters.remove(name);
		}
	}

	/**
	 Sets an indexed output parameter.
	**/
	public void setOutputParameterInfo(int i, int sqlType) {
		setOutputParameterInfo(i, sqlType, null);
	}


	/**
	 Sets an indexed or named output parameter.
	**/
	public void setOutputParameterInfo(int i, int sqlType, String name) {
		// Bit 2 marks output; no input bit is set here.
		try {
			int flags = 2;
			if (name != null && name.length() > 0) {
				flags |= 4;
			}
			// storeParameter failures are dropped, so this method never throws.
			storeParameter(i, flags, sqlType, null, null, name, false, true);
		} catch (F1Exception e) {}

	}

	/**
	 Find and return first output parameter in lists order or null if there are
	 no output parameters
	*/
	public DatabaseQueryParameter getOutputParameter() {
		DatabaseQueryParameter param, retVal = null;
		// Hashtable enumeration order is unspecified, so "first" can be any output parameter.
		for (Enumeration e = parameters.keys(); e.hasMoreElements();) {
			param =  (DatabaseQueryParameter)parameters.get(e.nextElement());
			if (param.isOutputParameter()) {
				retVal = param;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Clears all output parameter information.
	 */
	public void clearOutputParameterInfo() {
		DatabaseQueryParameter dqp;
		Object next;
		for (Enumeration e = parameters.keys(); e.hasMoreElements();) {
			next = e.nextElement();
			dqp = (DatabaseQueryParameter)parameters.get(next);
			if (dqp.isOutputParameter()) {
				// Removal during key enumeration of a Hashtable is allowed but may skip or reach
				// entries unevenly.
				parameters.remove(next);
			}
		}
	}

	/**
	*  Returns all parameters in this query, or null when none exist.
	**/
	public DatabaseQueryParameter[] get() {
		DatabaseQueryParameter retVal[];
		retVal = new DatabaseQueryParameter[parameters.size()];
		Enumeration e = parameters.elements();
		DatabaseQueryParameter dqp;
		int i = 0;
		while (e.hasMoreElements()) {
			dqp = (DatabaseQueryParameter)e.nextElement();
			retVal[i++] = dqp;
		}
		// An empty collection gives null, never an empty array.
		return retVal.length > 0 ? retVal : null;
	}

	/**
	  @return  indicates whether or not any input parameters exist in this query
	**/
	public boolean isContainsInputParameters() {
		boolean retVal = false;
		for (Enumeration e = parameters.keys(); e.hasMoreElements();) {
			Object keyNext = e.nextElement();
			if (((DatabaseQueryParameter) parameters.get(keyNext)).isInputParameter()) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	/**
	 *  @return  indicates whether or not any output parameters exist in this query
	 */
	public boolean isContainsOutputParameters() {
		boolean retVal = false;
		for (Enumeration e = parameters.keys(); e.hasMoreElements();) {
			Object keyNext = e.nextElement();
			DatabaseQueryParameter dqp = (DatabaseQueryParameter) parameters.get(keyNext);
			if (dqp.isOutputParameter()) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	/* Same as isContainsOutputParameters
	*/
	public boolean isContainsOutputParameter() {
		return isContainsOutputParameters();
	}

	public boolean isParameterUsed(String name) {
		if (name == null) {
			return false;
		}
		for (Enumeration e = parameters.keys(); e.hasMoreElements();) {
			Object keyNext = e.nextElement();
			if (name.equals(((QueryParameterRef) parameters.get(keyNext)).getName())) {
				return true;
			}
		}
		return false;
	}

	// returns true if parater exists and is not a adhoc entry.
	public boolean isParameterRequired(String name) {
		if (name == null) {
			return false;
		}
		QueryParameterRef found;
		for (Enumeration e = parameters.keys(); e.hasMoreElements();) {
			Object keyNext = e.nextElement();
			found = (QueryParameterRef) parameters.get(keyNext);
			if (name.equals(found.getName())) {
				// Only the first matching entry in enumeration order decides the result.
				return !found.isAdHocParameter();
			}
		}
		return false;
	}

	/**********************************************************************************
	 * Implimentation of the Copyable copy method.
	 **********************************************************************************/
	public void copy(Copyable _src, CopyInfo _ci) {
		DatabaseQueryParameters src = (DatabaseQueryParameters) _src;
		Enumeration e = src.parameters.keys();
		QueryParameterRef pRef = null;
		Object next = null;
		String value = null;
		while (e.hasMoreElements()) {
			next = e.nextElement();
			pRef = (QueryParameterRef) src.parameters.get(next);
			try {
				// A report parameter with the same name overrides the copied value; entries are
				// stored as ad hoc with a value.
				ReportParameter rp = query.getBook().getReportParameterCollection().findParameter(pRef.getName());
				value = (rp != null ? rp.getValueLocal() : pRef.getValue());
				storeParameter(
					pRef.getIndex(),
					pRef.getFlags(),
					pRef.getSQLType(),
					value,
					pRef.getColumn(),
					pRef.getName(),
					true,
					true);
			} catch (F1Exception ex) {
				// a parameter that cannot be stored is skipped
			}
		}
	}
	/**********************************************************************************
	 * Implimentation of the Copyable clone method.
	 **********************************************************************************/
	public Copyable clone(CopyInfo _ci) {
		// Entries are deep-cloned under the same keys; the query is shared.
		DatabaseQueryParameters clone = new DatabaseQueryParameters(query);
		Enumeration e = parameters.keys();
		Object next = null;
		Copyable pRef = null;
		while (e.hasMoreElements()) {
			next = e.nextElement();
			pRef = (Copyable) parameters.get(next);
			clone.parameters.put(next, pRef.clone(_ci));
		}
		return clone;
	}

	public void resetParameters() {
		QueryParameterRef pRef;
		Object next;
		for (Enumeration e = parameters.keys(); e.hasMoreElements();) {
			next = e.nextElement();
			pRef = (QueryParameterRef) parameters.get(next);
			pRef.resolveNamedParameter();
		}
	}
	
	/**
	 Sets an indexed or named parameter.
	 @param i index
	 @param sqlType the database data type to bind this parameter
	 @param value a string representation of the parameter's value
	*/
	protected void storeParameter(
		int i,
		int flags,
		int sqlType,
		String value,
		String column,
		String name,
		boolean hasValue,
		boolean isAdhoc)
		throws F1Exception {
		// A named parameter without a usable name is silently dropped.
		if ((flags & 4) > 0 && (name == null || name.trim().length() == 0)) {
			// error invalid configuration on paramater.  return gracefully
			return;
		}
		// Names are trimmed and blanks become null so indexed entries carry no empty name.
		if (name != null) {
			name = name.trim();
			if (name.length() == 0) {
				name = null;
			}
		}

		if ((flags & 4) > 0) {
			QueryParameterRef param = new QueryParameterRef(query, i, sqlType, flags, value, name, column, hasValue, isAdhoc);
			// Storing under an existing key replaces the old entry; the last write wins.
			if (parameters.containsKey(name)) {
				parameters.remove(name);
			}
			parameters.put(name, param);
		} else {
			Integer index = new Integer(i);
			QueryParameterRef param = new QueryParameterRef(query, index.intValue(), sqlType, flags, value, name, column, hasValue, isAdhoc);
			if (parameters.containsKey(index)) {
				parameters.remove(index);
			}
			parameters.put(index, param);
		}
	}
}
