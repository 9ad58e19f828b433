package com.f1j.data.query;

/**
 * A condition on the values of a field: the value is compared with the operand by the operator
 * (0 =, 1 <>, 2 <, 3 <=, 4 >, 5 >=). The filter also keeps the value of the field in the row
 * being handled, so that what depends on it can ask whether that value passes.
 */
public class QueryFilter
{
	private final String field;
	private final int operator;
	private final QueryValue2 operand;
	private QueryValue2 currentValue;

	public QueryFilter(String field, int operator, QueryValue2 operand)
	{
		this.field = field;
		this.operator = operator;
		this.operand = operand;
	}

	public String getField()
	{
		return field;
	}

	public QueryValue2 getCurrentValue()
	{
		return currentValue;
	}

	public void setCurrentValue(QueryValue2 value)
	{
		currentValue = value;
	}

	/**
	 * True when the value passes the condition; a missing value passes only "<>" of a present
	 * operand. Numbers compare as numbers, other values as text (ignoring case).
	 */
	public boolean accepts(QueryValue2 value)
	{
		boolean missing = value == null || value.isNull();
		boolean noOperand = operand == null || operand.isNull();
		// With a present operand, a missing value fails every operator but "<>", even "<".
		if (missing && !noOperand)
			return operator == 1;
		int order;
		// Two missing sides compare equal. A value with no operand orders above it: value 5, no
		// operand, ">" passes.
		if (missing || noOperand)
			order = missing == noOperand ? 0 : missing ? -1 : 1;
		else if (value.isNumeric() && operand.isNumeric())
			order = Double.compare(value.getDouble(), operand.getDouble());
		else
			order = value.getString().compareToIgnoreCase(operand.getString());
		// order is negative, zero or positive as in compareTo. Under text order "abc" equals
		// "ABC".
		switch (operator)
		{
		case 1:
			return order != 0;
		case 2:
			return order < 0;
		case 3:
			return order <= 0;
		case 4:
			return order > 0;
		case 5:
			return order >= 0;
		// Any other operator code acts as "=".
		default:
			return order == 0;
		}
	}
}
