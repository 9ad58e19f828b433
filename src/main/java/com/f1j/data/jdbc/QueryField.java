/*
 * Holds one field of a query definition: an identifier, a kind code, an aggregate code, an
 * optional alias, sort and visibility flags, and filters grouped by level. The kind and aggregate
 * decide how the field is rendered. toSqlExpression and toSql build SQL text and quote names
 * through the QueryDefinition context, and an aggregated or kind 2 field with no alias gets a
 * generated one that is built once and cached. The binary constructor and write handle the same
 * fields in the same order, so they must be changed together.
 */
package com.f1j.data.jdbc;

import com.f1j.data.query.ESortType;
import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.ModelOutput;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Obj;
import com.quavivan.util.StringHelpers;

import java.util.Vector;

public class QueryField extends Obj {

	private Identifier identifier =null;
	private String alias = null;
	private int kind = 0;
	private int aggregate = 0;
	private boolean hidden = false;
	private ESortType sortType;
	private boolean visible;
	/**
	 * Indexed by filter level; each slot is either null or a Vector of the filters at that level.
	 * The whole list is null until the first filter is added.
	 */
	private Vector filterLevels;
	private QueryDefinition context;
	/**
	 * The generated alias from buildAliasText; once set it is reused, and copy carries it over.
	 */
	private String cachedText;
	/**
	 * Starts at -1; toSqlExpression prints it in place of the expression when it is not asked for
	 * full text.
	 */
	private int index;

	
	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	
	public Copyable clone(CopyInfo info) 
	{
		// The constructor already sets the scalar fields; copy then clones the filters.
		QueryField field = new QueryField(this.context, this.kind, this.identifier, this.alias, this.aggregate, this.hidden, this.sortType, this.visible);
		field.copy(this, info);
		return field;
	}

	public void copy(Copyable source, CopyInfo info) 
	{
		QueryField field = (QueryField)source;
		this.kind = field.getKind();
		// The identifier is shared with the source, while each filter is cloned.
		this.identifier = field.identifier;
		this.alias = field.getAlias();
		this.aggregate = field.getAggregate();
		this.hidden = field.isHidden();
		this.sortType = field.getSortType();
		this.visible = field.isVisible();
		this.context = field.context;
		this.cachedText = field.cachedText;
		// Existing filters are dropped so the source's filters replace them rather than being
		// added to them.
		this.clearFilters();
		Vector filters = field.getAllFilters();
		if(filters != null) {
			int size = filters.size();

			for(int i = 0; i < size; ++i) {
				this.addFilter((QueryFilter)((QueryFilter)filters.elementAt(i)).clone(info));
			}
		}

	}

	/**
	 * For example, two kind 0 fields with equal identifiers match even when their aliases differ.
	 */
	public boolean matches(QueryField other) 
	{
		if(this.kind != other.getKind()) 
		{
			return false;
		} 
		else 
		{
			// For kinds 1 and 2 aggregate and alias text must match as well.
			return this.kind != 1 && this.kind != 2?this.identifier.equals(other.identifier):this.aggregate == other.getAggregate() && this.identifier.equals(other.identifier) && (this.alias == null ? other.getAlias() == null : this.alias.equals(other.getAlias()));
		}
	}

	public int getAggregate() 
	{
		return this.aggregate;
	}

	public String getIdentifierText() 
	{
		return this.identifier.toString();
	}

	public String getNormalizedName() 
	{
		// Kinds 0 and 1 are quoted through the context; any other kind returns the identifier's
		// plain text.
		return this.kind != 0 && (this.kind != 1) ?this.identifier.toString():this.identifier.toNormalizedString(this.context);
	}

	public Identifier getIdentifier() {
		return this.identifier;
	}

	public String getRawName() 
	{
		return this.kind != 0 && (this.kind != 1) ?"":this.identifier.toString();
	}

	public String getAliasOrName(boolean build) 
	{
		// Kind 0, and kind 1 with aggregate 0 or 6, return the identifier text and ignore any
		// alias. Otherwise the alias is used; when it is empty and the field is aggregated kind 1
		// or kind 2, the generated alias is used instead, which is null if build is false and
		// nothing is cached yet.
		if(this.kind != 0 && (this.kind != 1 || this.aggregate != 0 && this.aggregate != 6)) 
		{
			return StringHelpers.isNullOrEmpty(this.alias, true) && (this.kind == 1 && this.aggregate != 0 && this.aggregate != 6 || this.kind == 2)?this.buildAliasText(build):this.alias;
		} 
		else
		{
			return this.getIdentifierText();
		}
	}

	public String getTableName() 
	{
		// Identifier keeps the table part in its schema slot, so this is the table name for kinds
		// 0 and 1.
		return this.kind != 0 && (this.kind != 1) ?"":this.identifier.getSchema();
	}

	private String normalize(String name)
	{
		return this.context.quoteIdentifier(name);
	}

	public String toSqlExpression(boolean full) 
	{
		StringBuffer buffer = new StringBuffer("");
		// Unless full is true, aggregated kind 1 and all kind 2 fields are written as their index,
		// e.g. index 3 gives "3".
		if(full || this.kind == 0 || this.kind == 1 && (this.aggregate == 0 || this.aggregate == 6)) 
		{
			switch(this.kind)
			{
			case 0:
				buffer.append(this.identifier.toNormalizedString(this.context));
				break;
			case 1:
				// For example, aggregate 1 gives "(SUM(" plus the quoted name plus "))".
				if(this.aggregate != 0 && this.aggregate != 6) {
					buffer.append("(");
					buffer.append(this.getAggregateName());
					buffer.append("(");
					buffer.append(this.identifier.toNormalizedString(this.context));
					buffer.append(")");
					buffer.append(")");
				} else {
					buffer.append(this.identifier.toNormalizedString(this.context));
				}
				break;
			case 2:
				if(this.aggregate != 0 && this.aggregate != 6) {
					buffer.append("(");
					buffer.append(this.getAggregateName());
					buffer.append("(");
					buffer.append(this.getIdentifierText());
					buffer.append(")");
					buffer.append(")");
				} else {
					// Kind 2 text goes in unquoted, wrapped only in parentheses; any other kind
					// adds nothing, so the result is "".
					buffer.append("(");
					buffer.append(this.getIdentifierText());
					buffer.append(")");
				}
			}
		} else 
		{
			buffer.append(this.getIndex());
		}

		return buffer.toString();
	}

	public String toSql() {
		StringBuffer buffer = new StringBuffer("");
		buffer.append(this.toSqlExpression(true));
		// An explicit alias is quoted and used. Otherwise aggregated kind 1 and kind 2 fields get
		// a generated alias so the result column has a name, and plain columns get no AS clause.
		if(this.alias != null && this.alias.length() > 0) {
			buffer.append(" AS ");
			buffer.append(this.normalize(this.alias));
		} else if(this.kind == 1 && this.aggregate != 0 && this.aggregate != 6 || this.kind == 2) {
			buffer.append(" AS ");
			buffer.append(this.normalize(this.buildAliasText(true)));
		}

		return buffer.toString();
	}

	public boolean isVisible() 
	{
		return this.visible;
	}

	public int getKind() 
	{
		return this.kind;
	}

	public boolean isAscending() 
	{
		return this.sortType.isAscending();
	}

	public boolean isDescending() 
	{
		return this.sortType.isDescending();
	}

	public ESortType getSortType() 
	{
		return this.sortType;
	}

	public String getAlias()
	{
		return this.alias;
	}

	public boolean isHidden() 
	{
		return this.hidden;
	}

	public QueryField(QueryDefinition queryDefinition, int k, Identifier identifier, String alias, int aggregate, boolean bhidden, ESortType eSortType) 
	{
		// Fields made through this constructor start not visible.
		this(queryDefinition, k, identifier, alias, aggregate, bhidden, eSortType, false);
	}

	public QueryField(QueryDefinition queryDefinition, int k, Identifier identifier, String alias, int aggregate, boolean bhidden, ESortType eSortType, boolean visible)
	{
		this.filterLevels = null;
		this.context = null;
		this.cachedText = null;
		this.index = -1;
		this.context = queryDefinition;
		this.kind = k;
		this.identifier = identifier;
		this.alias = alias;
		this.aggregate = aggregate;
		this.hidden = bhidden;
		this.sortType = eSortType;
		this.visible = visible;
	}

	/**
	 * Reads the values in the order write writes them: hidden, visible, sort index, aggregate,
	 * kind, identifier, alias, then the filter count and the filters.
	 */
	QueryField(QueryDefinition context, BiffSheetReader reader) throws Exception
	{
		this.filterLevels = null;
		this.context = null;
		this.cachedText = null;
		this.index = -1;
		this.context = context;
		this.hidden = reader.readInt() != 0;
		this.visible = reader.readInt() != 0;
		this.sortType = ESortType.getSortType(reader.readInt());
		this.aggregate = reader.readInt();
		this.kind = reader.readInt();
		this.identifier = new Identifier(reader.readString(), 0);
		this.alias = reader.readString();
		// write stores a null alias as "", so an empty string read back becomes null again.
		if(this.alias.length() < 1) {
			this.alias = null;
		}

		int filterCount = reader.readInt();
		if(filterCount > 0) {
			for(int i = 0; i < filterCount; ++i) {
				this.addFilter(new QueryFilter(reader));
			}
		}

	}

	void write(ModelOutput writer) throws Exception {
		writer.writeInt(this.hidden?1:0);
		writer.writeInt(this.visible?1:0);
		writer.writeInt(this.sortType.getIndex());
		writer.writeInt(this.aggregate);
		writer.writeInt(this.kind);
		// The identifier is read back through the stored-name constructor with shift 0.
		writer.writeString(this.identifier.toEscapedString());
		writer.writeString(this.alias == null?"":this.alias);
		Vector filters = this.getAllFilters();
		int size;
		// Filters are written flattened, lowest level first. On reading, addFilter puts each one
		// back into its level using getLevel.
		if(filters != null && filters.size() != 0) {
			size = filters.size();
		} else {
			size = 0;
		}

		writer.writeInt(size);

		for(int i = 0; i < size; ++i) {
			((QueryFilter)filters.elementAt(i)).write(writer);
		}

	}

	private String buildAliasText(boolean build) {
		if(this.cachedText == null && build) {
			StringBuffer buffer = new StringBuffer();
			// The base name is a unique name from the context's expression label for kind 2, and
			// the identifier's table slot (the column name) for other kinds. For example,
			// aggregate 2 on column "price" gives "AVGofprice", which the context then makes
			// unique.
			String baseName = this.kind == 2?this.context.makeUniqueName(this.context.getExpressionLabel(), true):this.identifier.getTable();
			if(this.aggregate != 0 && this.aggregate != 6) {
				buffer.append(this.getAggregateName());
				buffer.append("of");
			}

			buffer.append(baseName);
			this.cachedText = this.context.makeUniqueName(buffer.toString(), false);
		}

		return this.cachedText;
	}

	/**
	 * Codes 1 to 5 give SQL function names; 0, 6 and any other code give "", and callers check for
	 * 0 and 6 before asking.
	 */
	private String getAggregateName()
	{
		switch(this.aggregate)
		{
		case 1:
			return "SUM";
		case 2:
			return "AVG";
		case 3:
			return "MIN";
		case 4:
			return "MAX";
		case 5:
			return "COUNT";
		default:
			return "";
		}
	}

	public void setVisible(boolean visible) 
	{
		this.visible = visible;
	}

	public void setSortType(ESortType sortType) 
	{
		this.sortType = sortType;
	}

	public void addFilter(QueryFilter filter) 
	{
		if(this.filterLevels == null) 
		{
			this.filterLevels = new Vector();
		}

		int i = filter.getLevel();
		int required = i + 1;
		// The list is padded with null slots until the index exists. For example, an empty list
		// and level 2 end with four slots, and slot 2 then receives a new Vector. A negative level
		// throws.
		if(required > this.filterLevels.size()) 
		{
			for(int size = this.filterLevels.size(); size <= required; ++size) 
			{
				this.filterLevels.addElement((Object)null);
			}
		}

		Vector level = (Vector)this.filterLevels.elementAt(i);
		if(level == null) 
		{
			level = new Vector();
			this.filterLevels.setElementAt(level, i);
		}

		level.addElement(filter);
	}

	public int getMaxLevel() 
	{
		// Returns the highest level holding at least one filter; empty or null slots are skipped,
		// and -1 means there are no filters.
		int maxLevel = -1;
		if(this.filterLevels == null) 
		{
			return maxLevel;
		} 
		else 
		{
			int size = this.filterLevels.size();

			for(int i = 0; i < size; ++i) 
			{
				Vector level = (Vector)this.filterLevels.elementAt(i);
				if(level != null && level.size() > 0) 
					maxLevel = i;
			}

			return maxLevel;
		}

	}

	public void clearFilters() {
		this.filterLevels = null;
	}

	public Vector getFiltersAt(int level) {
		// Returns null both for levels past the end of the list and for levels that were never
		// filled.
		return this.filterLevels == null?null:(level < this.filterLevels.size()?(Vector)this.filterLevels.elementAt(level):null);
	}

	public int countFilters() 
	{
		int count = 0;
		if(this.filterLevels == null) 
		{
			return count;
		} 
		else 
		{
			int size = this.filterLevels.size();

			for(int i = 0; i < size; ++i) 
			{
				Vector level = (Vector)this.filterLevels.elementAt(i);
				if(level != null)
				{
					int levelSize = level.size();
					for(int j = 0; j < levelSize; ++j) 
					{
						++count;
					}
				}
			}
			return count;
		}
	}
	
	/**
	 * Never returns null. The result is a new Vector with lower levels first and the order of
	 * addition kept within each level.
	 */
	public Vector getAllFilters() 
	{
		Vector filters = new Vector();
		if(this.filterLevels == null) 
		{
			return filters;
		} 
		else 
		{
			int size = this.filterLevels.size();

			for(int i = 0; i < size; ++i) 
			{
				Vector level = (Vector)this.filterLevels.elementAt(i);
				if(level != null) 
				{
					int levelSize = level.size();

					for(int j = 0; j < levelSize; ++j) {
						filters.addElement(level.elementAt(j));
					}
				}
			}

			return filters;
		}
	}


}
