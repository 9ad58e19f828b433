package com.obvivio.ers.util;

import java.util.Date;
import java.util.Iterator;

import org.w3c.dom.DocumentFragment;

import com.obvivio.util.OrderedMap;

/**
 * Parameters by name, in the order they were first set, written as parameter XML.
 */
public class AcReportParameterCollection
{
	private final OrderedMap parameters = new OrderedMap();

	public AcReportParameterCollection()
	{
	}

	private AcReportParameterImpl param(String name, int type, boolean hidden, boolean required)
	{
		AcReportParameterImpl p = new AcReportParameterImpl(name, type);
		p.setHidden(hidden);
		p.setRequired(required);
		// Setting a name again replaces the whole parameter; with a null value the new one has no
		// value, not the old one's.
		this.parameters.put(name, p);
		return p;
	}

	/** A string parameter. */
	public void setParameter(String name, String value, boolean hidden, boolean required)
	{
		// Type codes used here: 0 string, 1 integer, 2 number, 3 date, 5 date with time, 10
		// currency.
		AcReportParameterImpl p = param(name, 0, hidden, required);
		if (value != null)
			p.setValue(value);
	}

	/** An integer parameter. */
	public void setParameter(String name, int value, boolean hidden, boolean required)
	{
		// Primitive values always set a value, so these overloads never leave it unset.
		param(name, 1, hidden, required).setValue(value);
	}

	/** A parameter of the given type with the value, which may be null. */
	public void setParameter(String name, Object value, int type, boolean hidden, boolean required)
	{
		AcReportParameterImpl p = param(name, type, hidden, required);
		if (value != null)
			p.setValue(value);
	}

	/** A date parameter, with its time of day when withTime. */
	public void setParameter(String name, Date value, boolean hidden, boolean required, boolean withTime)
	{
		AcReportParameterImpl p = param(name, withTime ? 5 : 3, hidden, required);
		if (value != null)
			p.setValue(value);
	}

	/** A number parameter, a currency amount when currency. */
	public void setParameter(String name, double value, boolean hidden, boolean required, boolean currency)
	{
		param(name, currency ? 10 : 2, hidden, required).setValue(value);
	}

	void toXml(DocumentFragment parent)
	{
		// The map's key order is the order the parameters appear in the XML.
		Iterator it = this.parameters.keySet().iterator();
		while (it.hasNext())
		{
			AcReportParameterImpl p = (AcReportParameterImpl) this.parameters.get(it.next());
			// Each parameter writes into a fresh fragment; appending a fragment moves its children
			// into the parent.
			DocumentFragment frag = parent.getOwnerDocument().createDocumentFragment();
			p.toXml(frag);
			parent.appendChild(frag);
		}
	}
}
