package com.f1j.data.jdbc;

import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.ModelOutput;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Obj;

import java.text.DateFormat;

/**
 Embodies part of a query data filter. A query data filter is made up of any number of QueryFilter instances.
 Each QueryFilter instance defines the filter type (EQUALS, NOT EQUALS, etc.) and the filter value.
 Filters can be organized into groups using the filter level attribute.

 Filters are connected using the AND or OR SQL operators.
 */
public class QueryFilter extends Obj {
	/** Constant defines a literal comparison. */
	public static final int kLiteral = -1;
	/** Constant defines an &quot;equals&quot; comparison. */
	public static final int kEquals = 0;
	/** Constant defines a &quot;not equals&quot; comparison. */
	public static final int kNotEquals = 1;
	/** Constant defines a &quot;greater than&quot; comparison. */
	public static final int kGreaterThan = 2;
	/** Constant defines a &quot;greater than or equal to&quot; comparison. */
	public static final int kGreaterThanEqual = 3;
	/** Constant defines a &quot;less than&quot; comparison. */
	public static final int kLessThan = 4;
	/** Constant defines a &quot;less than or equal to&quot; comparison. */
	public static final int kLessThanEqual = 5;
	/** Constant defines a &quot;Begins With&quot; comparison. */
	public static final int kBeginsWith = 6;
	/** Constant defines a &quot;Does Not Begin With&quot; comparison. */
	public static final int kDoesNotBeginWith = 7;
	/** Constant defines a &quot;Ends With&quot; comparison. */
	public static final int kEndsWith = 8;
	/** Constant defines a &quot;Does Not End With&quot; comparison. */
	public static final int kDoesNotEndWith = 9;
	/** Constant defines a &quot;Contains&quot; comparison. */
	public static final int kContains = 10;
	/** Constant defines a &quot;Does Not Contain&quot; comparison. */
	public static final int kDoesNotContain = 11;
	/** Constant defines a &quot;Like&quot; comparison. */
	public static final int kLike = 12;
	/** Constant defines a &quot;Not Like&quot; comparison. */
	public static final int kNotLike = 13;
	/** Constant defines a &quot;Null&quot; comparison. */
	public static final int kNull = 14;
	/** Constant defines a &quot;Not Null&quot; comparison. */
	public static final int kNotNull = 15;
	/** maximum allowable level of filter nesting. */
	public static final int kMaxLevel = 6;
	
	// Filter connectors
	
	/** Constant defines default connection for this filter.  */
	public static final short CONNECT_DEFAULT =  -1; 
	/** Constant defines an &quot;AND&quot; connection. */
	public static final short CONNECT_AND = 0;
	/** Constant defines an &quot;OR&quot; connection. */
	public static final short CONNECT_OR = 1;
        
        /**
         * Returns an adhoc specifier of 0 if the filter comparison is not an
         * adhoc (does not start with ':?' or ':!'), 1 if the filter 
         * comparison is an adhoc with a '?', and 2 if the filter 
         * comparison is an adhoc with a '!'. 
         * @return an adhoc specifier of 0 if the filter comparison is not an
         * adhoc, 1 if the filter comparison is an adhoc with a '?', and 2 if
         * the filter comparison is an adhoc with a '!'.
         */
        public short getAdHoc() {
            if (comparison == null)
                return 0;
            if (comparison.startsWith(":?") || comparison.startsWith("=:?"))
                return 1;
            if (comparison.startsWith(":!") || comparison.startsWith("=:!"))
                return 2;
            return 0;
        }
        
        /**
         * Returns true if the given operand value represents an adhoc parameter
         * operand (after trimming it starts with ':?', ':!', '=:?' or '=:!').
         * @param operand operand value
         * @return true if the given operand value represents an adhoc parameter
         * operand.
         */
        public static boolean isAdHoc(String operand) {
            if (operand == null)
                return false;
            String trimmed = operand.trim();
            return (trimmed.startsWith(":?") || trimmed.startsWith(":!") || trimmed.startsWith("=:?") || trimmed.startsWith("=:!"));
        }
        
        /**
         * Returns true if this filter is an adhoc parameter filter.
         * @return true if this filter is an adhoc parameter filter.
         */
        public boolean isAdHoc() {
            return isAdHoc(comparison);
        }
        
        
        /**
         * Returns a normalized version of the adhoc string for this filter, where
         * all whitespace and dots are replaced with '_' characters and the 
         * prefix ':' and '?' or '!' characters are prepended to the expression, e.g.
         * :?Param_Expression
         * @param operand operand value
         * @return stripped down, normalized operand value
         */
        public String getAdHocString(String operand) {
            String value = comparison.trim();
            if (!isAdHoc())
                return value;
            
            if (value.startsWith("=:?") || value.startsWith("=:!"))
                value = value.substring(1);
            if (value.length() > 2)
                return value;
            StringBuffer newOp = new StringBuffer();
            if (isAdHocTrue(value))
                newOp.append(":?");
            else
                newOp.append(":!");
            int len = operand.length();
            for (int i = 0; i < len; i++) {
                char cc = operand.charAt(i);
                if (Character.isWhitespace(cc) || cc == '.')
                    newOp.append('_');
                else
                    newOp.append(cc);
            }
            return newOp.toString();
        }

        /**
         * Returns true if the given operand value represents an adhoc parameter
         * operand set to '?'.
         * @param operand operand value
         * @return true if the given operand value represents an adhoc parameter
         * operand set to '?'.
         */
        public static boolean isAdHocTrue(String operand) {
            if (operand == null)
                return false;
            String trimmed = operand.trim();
            return trimmed.startsWith(":?");
        }
        
        /**
         * Returns true if the given operand value represents an adhoc parameter
         * operand set to '!'.
         * @param operand operand value
         * @return true if the given operand value represents an adhoc parameter
         * operand set to '!'.
         */
        public static boolean isAdHocFalse(String operand) {
            if (operand == null)
                return false;
            String trimmed = operand.trim();
            return trimmed.startsWith(":!");
        }

        /**
         * Returns true if the given operand value represents a parameter (its
         * first character other than whitespace and '%' is ':' or '?').
         * @param operand operand value
         * @return true if the given operand value represents a parameter (its
         * first character other than whitespace and '%' is ':' or '?').
         */
	public static boolean isParameter(String operand) {
            if (operand == null)
                return false;
            int i = 0;
            int len = operand.length();
            while(i < len && (Character.isWhitespace(operand.charAt(i)) || operand.charAt(i) == '%'))
                i++;
            if (i==len)
                return false;
            return ( (operand.charAt(i) == ':') || (operand.charAt(i) == '?'));
        }
        
        /**
         * Returns true if this filter is a parameter filter (its first
         * character other than whitespace and '%' is ':' or '?').
         * @return true if this filter is a parameter filter (its first
         * character other than whitespace and '%' is ':' or '?').
         */
        public boolean isParameter() {
            return isParameter(comparison);
        }
        
        /** 
         *  Get the right-hand side of the filter expression.
         *  @return the right-hand side of the filter expression.
         */
        public String getComparison() {
            return comparison;
        }
        
	/** 
	 *  Set the right-hand side of the filter expression.
	 *  @param comparison - the right-hand side of the filter expression.
	 */
	public void setComparison(String comparison) {
            this.comparison = comparison;
	}
        
        /** 
         *  Get the right-hand side of the filter expression, suitable for
         *  creating the WHERE portion of a SQL statement.
         *  @return right-hand side of the filter expression, suitable for
         *  creating the WHERE portion of a SQL statement.
         */
        public String getComparisonString() {
            switch(type) {
		case kLiteral:
			return comparison;
                case kEquals:
                case kNotEquals:
                case kGreaterThan:
                case kGreaterThanEqual:
                case kLessThan:
                case kLessThanEqual:
                case kLike:
                case kNotLike:
                    if (isTextValue() && (! isParameter()))
                        return quoteIfNeeded(comparison);
                    else
                        return comparison;
                case kBeginsWith:
                case kDoesNotBeginWith:
                    if (isParameter())
                        return ensureSuffix(comparison, '%');
                    else 
                        return quoteIfNeeded(ensureSuffix(comparison, '%'));
                case kEndsWith:
                case kDoesNotEndWith:
                    if (isParameter())
                        return ensurePrefix(comparison, '%');
                    else
                        return quoteIfNeeded(ensurePrefix(comparison, '%'));
                case kContains:
                case kDoesNotContain:
                    if (isParameter())
                        return ensurePrefix(ensureSuffix(comparison, '%'), '%');
                    else
                        return quoteIfNeeded(ensurePrefix(ensureSuffix(comparison, '%'), '%'));
                case kNull:
                case kNotNull:
                    return "";
            }
            return "=";
        }
	
	/** Get the filter operation type */
	public int getType() {
		return type;
	}
        
        public String getTypeString() {
            switch (type) {
		case kLiteral:
		    return "";
                case kEquals:
                    return "=";
                case kNotEquals:
                    return "<>";
                case kGreaterThan:
                    return ">";
                case kGreaterThanEqual:
                    return ">=";
                case kLessThan:
                    return "<";
                case kLessThanEqual:
                    return "<=";
                case kBeginsWith:
                    return " Like ";
                case kDoesNotBeginWith:
                    return " Not Like ";
                case kEndsWith:
                    return " Like ";
                case kDoesNotEndWith:
                    return " Not Like ";
                case kContains:
                    return " Like ";
                case kDoesNotContain:
                    return " Not Like ";
                case kLike:
                    return " Like ";
                case kNotLike:
                    return " Not Like ";
                case kNull:
                    return " Is Null";
                case kNotNull:
                    return " Is Not Null";
            }
            return "=";
        }

	/** Get the filter level */
	public int getLevel() {
		return level;
	}
        
    /** Get the connection between this filter and the next one in the filter string. */
    public short getConnect() {
        return connect;
    }
	 
        
    /**
     *  Returns true if the given operator constant is null ({@link QueryFilter#kNull} or {@link QueryFilter#kNotNull}).
     *  @return boolean value
     */
    public static boolean isNullOperator(int op) {
        return (op == kNull || op == kNotNull);
    }
    
    /**
     *  Returns true if this query filter expresses a null operator (its type is either {@link QueryFilter#kNull} or {@link QueryFilter#kNotNull}).
     *  @return boolean value
     */
    public boolean isNullOperator() {
        return isNullOperator(this.type);
    }
	
	QueryFilter(int type, String comparison, int level, short connect) {
            this.comparison = comparison;
            this.connect = connect;
            this.type = type;
            this.level = level;
	}
	 
	QueryFilter(BiffSheetReader sheetReader) throws Exception {
            type = sheetReader.readInt();
            comparison = sheetReader.readString();
            // the stored adhoc specifier is derived from the comparison, so it is skipped
            sheetReader.readShort();
            level = sheetReader.readInt();
            connect = sheetReader.readShort();
	}
	 
	void write(ModelOutput output) throws Exception {
            output.writeInt(type);
            output.writeString(comparison);
            output.writeShort(getAdHoc());
            output.writeInt(level);
            output.writeShort(connect);
	}
	
	/**
	 Returns a string representation of this QueryFilter instance.
     */
	public String toString() {
		return super.toString();
	}
        
    /** The filter comparison. */
	private String comparison;
    /** The connect type, AND or OR */
    private short connect;
	
    /** The type of filter operation. */
	private int type;
         
    /** The filter level. */ 
	private int level;	
	
    /**
     * Create a deep copy.
     */
    public Copyable clone(CopyInfo aInfo) {
        return new QueryFilter(type, comparison, level, connect);
    }
	
	/**
	 * Make a destructive in-place copy of calling object.
     */
	public void copy(Copyable aOther, CopyInfo aInfo) {
            QueryFilter obj = ((QueryFilter) aOther);
            type = obj.type;
            comparison = obj.comparison;
            level = obj.level;
            connect = obj.connect;
	}

        private boolean isInteger() {
            try{
                Integer.parseInt(comparison);
                return true;
            }
            catch(Exception ignore){ }
            return false;
        }
        
        private boolean isDouble() {
            try{
                Double.parseDouble(comparison);
                return true;
            }
            catch(Exception ignore){ }
            return false;
        }
        
        private boolean isDate() {
            if (
                    comparison.startsWith("{t") ||
                    comparison.startsWith("{d") ||
                    comparison.startsWith("{d")) {
                return true;
            }
            try{
                DateFormat.getDateInstance().parse(comparison);
                return true;
            }
            catch(Exception ignore){ }
            return false;
        }
        
        private boolean isTextValue() {
            return ! (isInteger() || isDouble() || isDate());
        }
        
        private static String ensurePrefix(String value, char prefix) {
            if (value.length() == 0)
                return String.valueOf(prefix);
            if (value.charAt(0) == prefix)
                return value;
            if (value.charAt(0) == '\'') {
                if (value.charAt(1) == prefix)
                    return value;
                return "'" + prefix + value.substring(1);
            }
            return prefix + value;
        }
        
        private static String ensureSuffix(String value, char suffix) {
            int end = value.length()-1;
            if (end < 0)
                return String.valueOf(suffix);
            if (value.charAt(end) == suffix)
                return value;
            if (value.charAt(end) == '\'' && value.charAt(0) == '\'') {
                if (value.charAt(end-1) == suffix)
                    return value;
                return value.substring(0, end) + suffix + "'";
            }
            return value + suffix;
        }
        
        private static String quoteIfNeeded(String value) {
            if (value.startsWith("\"") || value.startsWith("'") || 
                    value.startsWith(":") || value.equals("?"))
                return value;
            return "'" + value.replace("'", "''") + "'";
        }
        
    
}
