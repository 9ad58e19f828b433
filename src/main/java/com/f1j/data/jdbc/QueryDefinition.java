/*
 * Holds an editable SQL query definition made of source tables, selected fields, join
 * relationships and sorts, and turns it into SQL text. Tables come either from one active catalog
 * or from a flat list that is built lazily from the catalogs or from the ColumnProvider's table
 * specs. Columns are resolved through group, table and column name parts that the provider's name
 * parser splits out. load and save read and write the same sequence: flags, then tables or
 * catalogs, fields, relationships and sorts. validate prunes fields, relationships and sorts whose
 * columns no longer resolve, and one of three NameSourceBase builders renders the SQL.
 */
package com.f1j.data.jdbc;

import com.f1j.data.query.ESortType;
import com.f1j.data.query.FilterPart;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.query.SortingModel;
import com.f1j.data.query.SortingModelInfo;
import com.f1j.data.query.TableSpec;
import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.ModelOutput;
import com.quavivan.util.Array;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.DateTime;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.StringArray;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Every list field uses null to mean empty: the count getters return 0 for null, and each remove
 * or clear method turns a list that becomes empty back into null.
 */
public class QueryDefinition extends Obj {
  private Array fields;
  private Array relationships;
  private Array sorts;
  private Array tableGroups;
  private Array tables;
  /**
   * The active catalog. When it is set, getTable and getTableCount read its tables and ignore the
   * flat tables list.
   */
  private Catalog tableGroup;
  private boolean grouped;
  private boolean keepEmpty;
  /**
   * Created on first use by getQueryInfo for the current query. resetQueryInfo closes it so that
   * the next call builds a fresh provider.
   */
  private ColumnProvider queryInfo;
  private String groupPrefix;
  /**
   * Supplied from outside through setFilterListOf. addFilters appends to it, so the list must be
   * set before any filters are added.
   */
  private List filterList;
  private JdbcQuery query;
  private String expressionLabel = "expr";
  /**
   * Class objects for the list element types, resolved once by classForName and then reused by
   * every Array that is created.
   */
  static Class fieldClass;
  static Class tableClass;
  static Class sortClass;
  static Class tableGroupClass;
  static Class relationshipClass;

  /** Copies of the sort and field lists, taken before those lists are rebuilt. */
  private class SortSnapshot {
    final Array sortArray;
    final Array fieldArray;
    private final QueryDefinition owner;

    /**
     * Both copies are filled from the owner's current lists, so later calls to clearSorts or
     * clearFields on the owner leave the snapshot intact.
     */
    SortSnapshot() {
      this.owner = QueryDefinition.this;
      this.sortArray =
          new Array(
              QueryDefinition.sortClass == null
                  ? (QueryDefinition.sortClass =
                      QueryDefinition.classForName("com.f1j.data.jdbc.QuerySort"))
                  : QueryDefinition.sortClass);
      this.fieldArray =
          new Array(
              QueryDefinition.fieldClass == null
                  ? (QueryDefinition.fieldClass =
                      QueryDefinition.classForName("com.f1j.data.jdbc.QueryField"))
                  : QueryDefinition.fieldClass);
      copyInto(this.sortArray, QueryDefinition.sortArrayOf(QueryDefinition.this));
      copyInto(this.fieldArray, QueryDefinition.fieldArrayOf(QueryDefinition.this));
    }

    public QueryField fieldAt(int i) {
      return (QueryField) this.fieldArray.get(i);
    }

    public int fieldCount() {
      return this.fieldArray == null ? 0 : this.fieldArray.getSize();
    }

    public QuerySort sortAt(int i) {
      return (QuerySort) this.sortArray.get(i);
    }

    /**
     * Each element goes in at its own index, so the copy keeps the source order; ensureSize only
     * reserves room for it.
     */
    private void copyInto(Array target, Array source) {
      target.ensureSize(source.getSize());
      for (int i = 0; i < source.getSize(); i++) {
        target.insert(source.get(i), i);
      }
    }

    /**
     * Compares with matches rather than identity, so an equivalent field object in the copy is
     * found as well.
     */
    public int indexOfField(QueryField queryField) {
      int fieldCount = fieldCount();
      for (int i = 0; i < fieldCount; i++) {
        if (fieldAt(i).matches(queryField)) {
          return i;
        }
      }
      return -1;
    }

    /**
     * Returns null when no field matches, and leaves the copy unchanged in that case.
     */
    public QueryField removeField(QueryField queryField) {
      int indexOfField = indexOfField(queryField);
      if (indexOfField == -1) {
        return null;
      }
      QueryField field = (QueryField) this.fieldArray.get(indexOfField);
      this.fieldArray.remove(field);
      return field;
    }

    public QueryField removeFieldAt(int i) {
      QueryField field = (QueryField) this.fieldArray.get(i);
      this.fieldArray.remove(field);
      return field;
    }
  }

  public QueryDefinition(JdbcQuery jdbcQuery) {
    setQuery(jdbcQuery);
  }

  public JdbcQuery getQuery() {
    return this.query;
  }

  /**
   * The provider is tied to the query, so replacing the query also drops and closes any provider
   * that is already open.
   */
  public void setQuery(JdbcQuery jdbcQuery) {
    this.query = jdbcQuery;
    resetQueryInfo();
  }

  public BookImpl getBook() {
    return this.query.getBook();
  }

  /**
   * Resolution follows three cases: a group name picks a table inside that catalog, a missing
   * table name takes the first table in table order with a loaded column of that name, and
   * otherwise the table is looked up by name among the current tables. Only columns that are
   * already loaded are returned.
   */
  private Column lookupLoadedColumn(String groupName, String tableName, String columnName) {
    if (groupName != null) {
      Catalog group = findTableGroup(groupName);
      if (group != null) {
        Table table = (Table) group.getChildByName(tableName, false);
        if (table != null) {
          return table.getLoadedColumn(columnName);
        }
      }
      return null;
    } else if (tableName == null) {
      int tableCount = getTableCount();
      for (int i = 0; i < tableCount; i++) {
        Column loadedColumn = getTable(i).getLoadedColumn(columnName);
        if (loadedColumn != null) {
          return loadedColumn;
        }
      }
      return null;
    } else {
      Table table = findTable(tableName);
      if (table == null) {
        return null;
      }
      return table.getLoadedColumn(columnName);
    }
  }

  /**
   * The name is split by the provider's parser; for example, a name with only a column part
   * searches every current table in order.
   */
  public Column findLoadedColumnByName(String name) {
    return lookupLoadedColumn(
        getGroupPart(name), getTablePart(name), getColumnPart(name));
  }

  public Column lookupColumn(Identifier identifier) {
    return lookupLoadedColumn(
        identifier.getGroupName(), identifier.getTableName(), identifier.getColumnName());
  }

  public Column findColumn(Identifier identifier) {
    return findColumnInGroup(
        identifier.getGroupName(), identifier.getTableName(), identifier.getColumnName());
  }

  public Column findColumnByName(String name) {
    if (name == null || name.length() == 0) {
      return null;
    }
    return findColumnInGroup(
        getGroupPart(name), getTablePart(name), getColumnPart(name));
  }

  /**
   * Any non-null table returns its own normalized names. Only a null table falls through and lists
   * the columns of every shown table, after building the catalogs if they are still absent.
   */
  public String[] getNormalizedColumnNames(Table table) {
    if (table instanceof Table) {
      return table.getColumnNames(true);
    }
    if (this.tableGroups == null) {
      rebuildTableGroups();
    }
    StringArray stringArray = new StringArray();
    for (int i = 0; i < getTableCount(); i++) {
      Table shownTable = getTable(i);
      if (shownTable.isShown()) {
        int columnCount = shownTable.getColumnCount();
        for (int column = 0; column < columnCount; column++) {
          stringArray.add(
              shownTable.getColumn(column).getIdentifier().toNormalizedString(this));
        }
      }
    }
    return stringArray.getArray();
  }

  /**
   * A negative index appends the field; any other index inserts it there and shifts the later
   * fields back.
   */
  public void insertField(QueryField queryField, int index) {
    if (this.fields == null) {
      this.fields =
          new Array(
              fieldClass == null
                  ? (fieldClass = classForName("com.f1j.data.jdbc.QueryField"))
                  : fieldClass);
    }
    if (index >= 0) {
      this.fields.insert(queryField, index);
    } else {
      this.fields.add(queryField);
    }
  }

  /**
   * The fields of the kind, from the index on, that use the column use the other column
   * instead; the rest of each field is kept.
   */
  public void replaceColumn(int from, Identifier with, Identifier column, int kind) {
    for (int i = from; i < getFieldCount(); i++) {
      QueryField field = getField(i);
      if (field.getKind() == kind && column.equals(field.getIdentifier())) {
        this.fields.set(i, new QueryField(this, kind, with, field.getAlias(), field.getAggregate(),
            field.isHidden(), field.getSortType(), field.isVisible()));
      }
    }
  }

  public QueryField getField(int index) {
    return (QueryField) this.fields.get(index);
  }

  public boolean isEmpty() {
    return getFieldCount() == 0;
  }

  /**
   * Counts down index over the fields whose isHidden() returns true and returns the field at which
   * the count reaches zero. It returns null when there are too few such fields.
   */
  public QueryField getVisibleField(int index) {
    int fieldCount = getFieldCount();
    for (int i = 0; i < fieldCount; i++) {
      QueryField queryField = (QueryField) this.fields.get(i);
      if (queryField.isHidden()) {
        int current = index;
        index = current - 1;
        if (current == 0) {
          return queryField;
        }
      }
    }
    return null;
  }

  public int getFieldCount() {
    return this.fields == null ? 0 : this.fields.getSize();
  }

  /**
   * Adds up the filter counts of all fields; for example, fields with 2, 0 and 1 filters give 3.
   */
  public int getColumnSpan() {
    int count = 0;
    int fieldCount = getFieldCount();
    for (int i = 0; i < fieldCount; i++) {
      count += getField(i).countFilters();
    }
    return count;
  }

  public void setGrouped(boolean grouped) {
    this.grouped = grouped;
  }

  /**
   * Starts at -1, so a definition without fields reports -1.
   */
  private int getMaxLevel() {
    int maxLevel = -1;
    int fieldCount = getFieldCount();
    for (int i = 0; i < fieldCount; i++) {
      maxLevel = Math.max(maxLevel, getField(i).getMaxLevel());
    }
    return maxLevel;
  }

  public void setGroupPrefix(String groupPrefix) {
    this.groupPrefix = groupPrefix;
  }

  String getExpressionLabel() {
    return this.expressionLabel;
  }

  public List getFilterList() {
    return this.filterList;
  }

  public Relationship getRelationship(int index) {
    return (Relationship) this.relationships.get(index);
  }

  public int getRelationshipCount() {
    return this.relationships == null ? 0 : this.relationships.getSize();
  }

  public void setKeepEmpty(boolean keepEmpty) {
    this.keepEmpty = keepEmpty;
  }

  public boolean isKeepEmpty() {
    return this.keepEmpty;
  }

  public QuerySort getSort(int index) {
    return (QuerySort) this.sorts.get(index);
  }

  public int getSortCount() {
    return this.sorts == null ? 0 : this.sorts.getSize();
  }

  /**
   * With no active catalog, the first access builds the flat list through loadTables.
   */
  public Table getTable(int index) {
    if (this.tableGroup != null) {
      return this.tableGroup.getTable(index);
    }
    if (this.tables == null) {
      loadTables();
    }
    return (Table) this.tables.get(index);
  }

  public Catalog getActiveTableGroup() {
    return this.tableGroup;
  }

  /**
   * Builds the catalogs only when neither catalogs nor a flat table list exist yet, so a
   * definition that has a flat list reports 0 without asking the provider.
   */
  public int getTableGroupCount() {
    if (this.tableGroups == null
        && this.tables == null) {
      rebuildTableGroups();
    }
    return this.tableGroups == null ? 0 : this.tableGroups.getSize();
  }

  public Catalog getTableGroup(int index) {
    if (this.tableGroups == null) {
      rebuildTableGroups();
    }
    if (this.tableGroups == null) {
      return null;
    }
    return (Catalog) this.tableGroups.get(index);
  }

  /**
   * The match ignores case, whereas indexOfTable compares table names exactly.
   */
  private int indexOfTableGroup(String name) {
    if (this.tableGroups == null) {
      rebuildTableGroups();
    }
    if (this.tableGroups != null) {
      int size = this.tableGroups.getSize();
      for (int i = 0; i < size; i++) {
        if (((Catalog) this.tableGroups.get(i))
            .getName()
            .equalsIgnoreCase(name)) {
          return i;
        }
      }
      return -1;
    }
    return -1;
  }

  private Catalog findTableGroup(String name) {
    int indexOfTableGroup = indexOfTableGroup(name);
    return indexOfTableGroup == -1 ? null : (Catalog) this.tableGroups.get(indexOfTableGroup);
  }

  /**
   * An existing list is emptied and reused. If catalogs exist, their tables are flattened in
   * catalog order; otherwise one Table is made per spec the provider returns for the requested
   * table types 0 and 1.
   */
  private void loadTables() {
    try {
      if (this.tables != null) {
        this.tables.clear();
      } else {
        Class cls = tableClass;
        if (cls == null) {
          cls = classForName("com.f1j.data.jdbc.Table");
          tableClass = cls;
        }
        this.tables = new Array(cls);
      }
      // getTableGroupCount may call rebuildTableGroups here, because this.tables is already
      // non-null at this point and cannot trigger another loadTables.
      int tableGroupCount = getTableGroupCount();
      if (tableGroupCount > 0) {
        for (int i = 0; i < tableGroupCount; i++) {
          Catalog group = getTableGroup(i);
          int tableCount = group.getTableCount();
          for (int table = 0; table < tableCount; table++) {
            this.tables.add(group.getTable(table));
          }
        }
        return;
      }
      TableSpec[] specs = getQueryInfo().getTables(null, new int[] {0, 1});
      if (specs != null) {
        for (int i = 0; i < specs.length; i++) {
          TableSpec tableSpec = specs[i];
          this.tables.add(new Table(this, tableSpec.getName(), null, tableSpec.getType()));
        }
      }
    } catch (SQLException e) {
    }

  }

  /**
   * Returns null both when the name is absent and when loading the tables fails.
   */
  public Table findTable(String name) {
    int indexOfTable = indexOfTable(name);
    return indexOfTable < 0 ? null : getTable(indexOfTable);
  }

  /**
   * This method does not load anything: before the flat list is built and with no active catalog,
   * it returns 0.
   */
  public int getTableCount() {
    if (this.tableGroup != null) {
      return this.tableGroup.getTableCount();
    }
    return this.tables == null ? 0 : this.tables.getSize();
  }

  public int getShownTableCount() {
    int tableCount = getTableCount();
    int count = 0;
    for (int i = 0; i < tableCount; i++) {
      if (getTable(i).isShown()) {
        count++;
      }
    }
    return count;
  }

  /**
   * A table is kept when its type is one of the requested ones. For example, withType0 and
   * withType2 keep types 0 and 2 and skip type 1. With no type requested at all, nothing is kept.
   */
  public Vector getTablesByType(
      boolean withType0, boolean withType1, boolean withType2, boolean shownOnly) {
    Vector vector = new Vector();
    int tableCount = getTableCount();
    for (int i = 0; i < tableCount; i++) {
      Table table = getTable(i);
      if ((!withType0 || table.getType() != 0)
          && ((!withType1 || table.getType() != 1)
              && (!withType2 || table.getType() != 2))) {
        continue;
      }
      if (shownOnly) {
        if (table.isShown()) {
          vector.add(table);
        }
      } else {
        vector.add(table);
      }
    }
    return vector;
  }

  /**
   * A table without a parent goes into the flat list, which is built first if needed; a table that
   * has a parent catalog becomes one more child of that catalog.
   */
  public Table addAliasedTable(Table table, String alias) {
    Table aliased = new Table(table, alias);
    if (table.getParent() == null) {
      if (this.tables == null) {
        loadTables();
      }
      this.tables.add(aliased);
    } else {
      table.getParent().addChild(aliased);
    }
    return aliased;
  }

  /**
   * The filter is attached to the field, not to this definition; the caller receives it so it can
   * adjust it further.
   */
  public QueryFilter addFilter(
      QueryField queryField, int filterType, String comparison, int position, short options) {
    QueryFilter queryFilter = new QueryFilter(filterType, comparison, position, options);
    queryField.addFilter(queryFilter);
    return queryFilter;
  }

  /**
   * Both names are resolved through findColumnByName before linking, so an unknown name gives a
   * null column.
   */
  public Relationship addRelationship(
      int type, String leftName, String rightName, int operator) {
    return linkColumns(
        type, findColumnByName(leftName), findColumnByName(rightName), operator);
  }

  public Relationship addRelationshipById(
      int type, Identifier left, Identifier right, int operator) {
    return linkColumns(
        type, findColumn(left), findColumn(right), operator);
  }

  /**
   * Besides recording the sort, it sets the field's sort type and makes the field's visible flag
   * equal to grouped.
   */
  public QuerySort addSort(
      QueryField queryField, int position, ESortType eSortType, boolean grouped) {
    if (this.sorts == null) {
      this.sorts =
          new Array(
              sortClass == null
                  ? (sortClass = classForName("com.f1j.data.jdbc.QuerySort"))
                  : sortClass);
    }
    QuerySort querySort = new QuerySort(this, queryField, position, eSortType, grouped);
    queryField.setSortType(eSortType);
    queryField.setVisible(grouped);
    this.sorts.add(querySort);
    return querySort;
  }

  public QuerySort addDefaultSort(
      QueryField queryField, int position, ESortType eSortType) {
    return addSort(queryField, position, eSortType, false);
  }

  /**
   * The clone shares the same query and gets its own copies of every list through copy.
   */
  public Copyable clone(CopyInfo copyInfo) {
    QueryDefinition queryDefinition = new QueryDefinition(this.query);
    queryDefinition.copy(this, copyInfo);
    return queryDefinition;
  }

  /**
   * Each list is cleared first and then replaced by a clone of the source list, and every cloned
   * table, catalog, relationship and sort is pointed back at this definition.
   */
  public void copy(Copyable copyable, CopyInfo copyInfo) {
    QueryDefinition queryDefinition = (QueryDefinition) copyable;
    this.keepEmpty = queryDefinition.keepEmpty;
    this.grouped = queryDefinition.grouped;
    this.grouped = queryDefinition.grouped;
    this.groupPrefix = queryDefinition.groupPrefix;
    clearTables();
    if (queryDefinition.getTableCount() > 0
        && queryDefinition.tables != null) {
      this.tables = (Array) queryDefinition.tables.clone(copyInfo);
      for (int i = 0; i < getTableCount(); i++) {
        Table table = getTable(i);
        table.setQueryState(this);
        table.clearSourceTable();
      }
    }
    clearTableGroups();
    if (queryDefinition.getTableGroupCount() > 0) {
      this.tableGroups = (Array) queryDefinition.tableGroups.clone(copyInfo);
      for (int i = 0; i < getTableGroupCount(); i++) {
        getTableGroup(i).setQueryState(
            this);
      }
    }
    // The active catalog is found again by name among the cloned catalogs, so it refers to this
    // copy's object rather than to the source's.
    if (queryDefinition.tableGroup != null) {
      this.tableGroup =
          findTableGroup(queryDefinition.tableGroup.getName());
    } else {
      this.tableGroup = null;
    }
    clearRelationships();
    if (queryDefinition.getRelationshipCount() > 0) {
      this.relationships = (Array) queryDefinition.relationships.clone(copyInfo);
      for (int i = 0; i < getRelationshipCount(); i++) {
        getRelationship(i).setQueryState(this);
      }
    }
    clearFields();
    if (queryDefinition.getFieldCount() > 0) {
      this.fields = (Array) queryDefinition.fields.clone(copyInfo);
    }
    clearSorts();
    if (queryDefinition.getSortCount() > 0) {
      this.sorts = (Array) queryDefinition.sorts.clone(copyInfo);
      for (int i = 0; i < getSortCount(); i++) {
        getSort(i).setQueryState(this);
      }
    }
  }

  /**
   * Matching is exact and case-sensitive, on either the alias-or-name or the identifier text. The
   * first match in field order wins.
   */
  public QueryField findField(String name, boolean useAlias) {
    int fieldCount = getFieldCount();
    for (int i = 0; i < fieldCount; i++) {
      QueryField field = getField(i);
      if (name.equals(field.getAliasOrName(useAlias))
          || name.equals(field.getIdentifierText())) {
        return field;
      }
    }
    return null;
  }

  /**
   * For every other shown table, each column name of that table is looked up in the given table. A
   * pair is joined with relationship type 0 and operator 0 when both columns have the same type
   * and at least one of them is unique; "*" is skipped. Because addRelationship reuses an existing
   * link, calling this again adds no duplicates.
   */
  public boolean autoJoinTable(Table table) {
    int joined = 0;
    int tableCount = getTableCount();
    for (int i = 0; i < tableCount; i++) {
      Table other = getTable(i);
      if (other.isShown()
          && !other.getName().equals(table.getName())) {
        int columnCount = other.getColumnCount();
        for (int index = 0; index < columnCount; index++) {
          Column column = table.getColumn(other.getColumn(index).getName());
          if (column != null && !column.getName().equals("*")) {
            Column otherColumn = other.getColumn(index);
            if (otherColumn.getType() == column.getType()
                && (otherColumn.isUnique() || column.isUnique())) {
              addRelationship(
                  0, otherColumn.getAbsoluteName(), column.getAbsoluteName(), 0);
              joined++;
            }
          }
        }
      }
    }
    return joined > 0;
  }

  private String resolveTableName(String name) {
    Table table = findTable(name);
    return table == null ? null : table.getQualifiedName();
  }

  /**
   * The name as written in SQL: in the database's identifier quotes when it is not a plain
   * identifier (letters, digits and underscores, not starting with a digit) or is "*" unquoted.
   */
  public String quoteIdentifier(String name) {
    // Bare names run through the loop below; for example, "order_2" stays plain while "2nd" or
    // "unit price" is not plain.
    if (name == null || name.equals("*")) {
      return name;
    }
    boolean plain = name.length() > 0 && !Character.isDigit(name.charAt(0));
    for (int i = 0; plain && i < name.length(); i++) {
      char c = name.charAt(i);
      plain = Character.isLetterOrDigit(c) || c == '_';
    }
    String quote = getQueryInfo().getNameParser().getQuote();
    // A name longer than one character that already starts and ends with the quote is returned as
    // it is, so "\"a b\"" is not quoted a second time. With no quote string, every name is
    // returned unchanged.
    if (plain || quote == null || (name.startsWith(quote) && name.endsWith(quote) && name.length() > 1)) {
      return name;
    }
    return quote + name + quote;
  }

  public Identifier toIdentifier(String name) {
    return new Identifier(
        getGroupPart(name), getTablePart(name), getColumnPart(name));
  }

  public String getGroupPart(String name) {
    return getQueryInfo().getNameParser().getGroupPart(name);
  }

  public String getTablePart(String name) {
    return getQueryInfo().getNameParser().getTablePart(name);
  }

  public String getColumnPart(String name) {
    return getQueryInfo().getNameParser().getColumnPart(name);
  }

  public String getNamePart(String name) {
    return getQueryInfo().getNameParser().getNamePart(name);
  }

  /**
   * The flags decode as follows: bit 1 is keepEmpty, bit 2 is grouped, and bit 4 says that bit 8
   * carries the query's option flag. The reads that follow must keep the same order that save
   * writes.
   */
  public void load(int flags, BiffSheetReader reader)
      throws Exception {
    setKeepEmpty((flags & 1) != 0);
    setGrouped((flags & 2) != 0);
    if ((flags & 4) != 0) {
      this.query.setOptionFlag((flags & 8) != 0);
    }
    int groupCount = reader.readInt();
    if (groupCount > 0) {
      // This is the index of the active catalog among those that follow; -1 leaves no active
      // catalog.
      int activeGroup = reader.readInt();
      this.tableGroups =
          new Array(
              tableGroupClass == null
                  ? (tableGroupClass = classForName("com.f1j.data.jdbc.Catalog"))
                  : tableGroupClass);
      for (int i = 0; i < groupCount; i++) {
        this.tableGroups.add(new Catalog(this, reader));
      }
      if (activeGroup > -1) {
        this.tableGroup = getTableGroup(activeGroup);
      }
    } else {
      this.tableGroups = null;
      this.tableGroup = null;
      // Without catalogs the stream carries a table count and then that many tables, and a count
      // of 0 leaves the flat list null.
      int tableCount = reader.readInt();
      if (tableCount > 0) {
        Class cls = tableClass;
        if (cls == null) {
          cls = classForName("com.f1j.data.jdbc.Table");
          tableClass = cls;
        }
        this.tables = new Array(cls);
        for (int i = 0; i < tableCount; i++) {
          this.tables.add(new Table(this, null, reader));
        }
      } else {
        this.tables = null;
      }
    }
    int fieldCount = reader.readInt();
    if (fieldCount > 0) {
      this.fields =
          new Array(
              fieldClass == null
                  ? (fieldClass = classForName("com.f1j.data.jdbc.QueryField"))
                  : fieldClass);
      for (int i = 0; i < fieldCount; i++) {
        this.fields.add(new QueryField(this, reader));
      }
    } else {
      this.fields = null;
    }
    int relationshipCount = reader.readInt();
    if (relationshipCount > 0) {
      this.relationships =
          new Array(
              relationshipClass == null
                  ? (relationshipClass =
                      classForName("com.f1j.data.jdbc.Relationship"))
                  : relationshipClass);
      for (int i = 0; i < relationshipCount; i++) {
        this.relationships.add(
            new Relationship(reader, this));
      }
    } else {
      this.relationships = null;
    }
    int sortCount = reader.readInt();
    if (sortCount > 0) {
      this.sorts =
          new Array(
              sortClass == null
                  ? (sortClass = classForName("com.f1j.data.jdbc.QuerySort"))
                  : sortClass);
      for (int i = 0; i < sortCount; i++) {
        this.sorts.add(new QuerySort(reader, this));
      }
      return;
    }
    this.sorts = null;
  }

  /**
   * Catalogs whose names the provider still reports are reused, matched regardless of case, so
   * their loaded state survives; new names get fresh catalogs. If no catalog is active, the
   * default group is chosen, or the first catalog when the default is not found. An SQLException
   * stops the rebuild at that step, and the caller sees no exception.
   */
  public void rebuildTableGroups() {
    try {
      Array array =
          new Array(
              tableGroupClass == null
                  ? (tableGroupClass = classForName("com.f1j.data.jdbc.Catalog"))
                  : tableGroupClass);
      String[] groupNames = getQueryInfo().getGroupNames();
      if (groupNames != null) {
        for (int i = 0; i < groupNames.length; i++) {
          String name = groupNames[i];
          Catalog existing =
              this.tableGroups != null
                  ? findTableGroup(name)
                  : null;
          array.add(
              existing != null
                  ? existing
                  : new Catalog(this, name));
        }
      }
      clearTableGroups();
      this.tableGroups = array;
      if (getTableGroupCount() > 0
          && this.tableGroup == null) {
        setActiveTableGroup(getDefaultGroupName());
        if (this.tableGroup == null) {
          this.tableGroup = getTableGroup(0);
        }
      }
      if (this.tableGroup != null) {
        this.tableGroup.loadChildren();
      } else {
        // With no active catalog, the flat list is merged with what the provider reports; the
        // result replaces this.tables.
        this.tables =
            Catalog.mergeTables(this.tables, null, this);
      }
      // After the table set changes, links to missing tables are removed, column caches are reset,
      // and validate prunes whatever no longer resolves.
      removeInvalidRelationships();
      for (int i = 0; i < getTableCount(); i++) {
        getTable(i).invalidateColumnCache();
      }
      validate();
    } catch (SQLException e) {
    }

  }

  /**
   * A null name switches to the flat list and builds it if it is absent. An unknown name leaves no
   * active catalog.
   */
  public void setActiveTableGroup(String name) {
    if (name == null) {
      this.tableGroup = null;
      if (this.tables == null) {
        loadTables();
      }
    } else {
      this.tableGroup = findTableGroup(name);
      if (this.tableGroup != null) {
        this.tableGroup.ensureLoaded();
      }
    }
  }

  /**
   * Walks from the end backwards, because each removal shifts the later indexes down. A
   * relationship goes when either of its tables is no longer among the current tables.
   */
  private void removeInvalidRelationships() {
    for (int index = getRelationshipCount() - 1;
        index >= 0;
        index--) {
      Relationship relationship =
          getRelationship(index);
      if (indexOfTable(relationship.getLeftColumn().getTableName()) == -1) {
        removeRelationship(index);
      } else if (indexOfTable(relationship.getRightColumn().getTableName())
          == -1) {
        removeRelationship(index);
      }
    }
  }

  /**
   * The matching child is removed from the source table's parent catalog as well as from the flat
   * list, and then any relationships that pointed at the table are dropped.
   */
  public void removeTable(Table table) {
    if (table.getSourceTable().getParent() != null) {
      table
          .getSourceTable()
          .getParent()
          .removeChild(
              table
                  .getSourceTable()
                  .getParent()
                  .getChildByName(table.getName(), false));
    }
    if (this.tables != null) {
      this.tables.remove(indexOfTable(table.getName()), 1);
    }
    removeInvalidRelationships();
  }

  public void clearFields() {
    if (this.fields != null) {
      this.fields.clear();
      this.fields = null;
    }
  }

  private void clearTableGroups() {
    if (this.tableGroups != null) {
      this.tableGroups.clear();
      this.tableGroups = null;
    }
  }

  private void clearTables() {
    if (this.tables != null) {
      this.tables.clear();
      this.tables = null;
    }
  }

  /**
   * This empties the filters of every field but keeps the fields themselves.
   */
  public void resetFields() {
    int fieldCount = getFieldCount();
    for (int i = 0; i < fieldCount; i++) {
      getField(i).clearFilters();
    }
  }

  private void clearRelationships() {
    if (this.relationships != null) {
      this.relationships.clear();
      this.relationships = null;
    }
  }

  public void clearSorts() {
    if (this.sorts != null) {
      this.sorts.clear();
      this.sorts = null;
    }
  }

  /**
   * Once the last field is gone, the list goes back to null, so getFieldCount reports 0.
   */
  private void removeField(int index) {
    this.fields.remove(this.fields.get(index));
    if (this.fields.getSize() == 0) {
      this.fields.clear();
      this.fields = null;
    }
  }

  private void removeRelationship(int index) {
    this.relationships.remove(index, 1);
    if (this.relationships.getSize() < 1) {
      clearRelationships();
    }
  }

  public void removeRelationship(Relationship relationship) {
    this.relationships.remove(relationship);
    if (this.relationships.getSize() < 1) {
      clearRelationships();
    }
  }

  public void removeSort(int index) {
    this.sorts.remove(index, 1);
    if (this.sorts.getSize() < 1) {
      clearSorts();
    }
  }

  public String toString() {
    return super.toString();
  }

  /**
   * The order matters: fields go first, then links to unresolved columns, then sorts, and
   * removeBrokenSorts finishes by normalizing the sort order.
   */
  public void validate() {
    removeUnusedFields();
    removeBrokenRelationships();
    removeBrokenSorts();
  }

  /**
   * Bit 4 is always written, so a saved file always carries the option flag in bit 8. For example,
   * keepEmpty true, grouped false and the option set gives 4|1|8 = 13.
   */
  public void save(ModelOutput output)
      throws Exception {
    int flags = 4;
    if (this.keepEmpty) {
      flags = 4 | 1;
    }
    if (this.grouped) {
      flags |= 2;
    }
    if (this.query.isOptionFlag()) {
      flags |= 8;
    }
    output.writeInt(flags);
    // A count of 0 writes the flat table list, building it first if needed; otherwise the active
    // catalog's index (or -1) is written before the catalogs.
    int tableGroupCount = getTableGroupCount();
    output.writeInt(tableGroupCount);
    if (tableGroupCount == 0) {
      if (this.tables == null) {
        loadTables();
      }
      int tableCount = getTableCount();
      output.writeInt(tableCount);
      for (int i = 0; i < tableCount; i++) {
        getTable(i).write(output);
      }
    } else {
      output.writeInt(this.tableGroup != null ? indexOfTableGroup(this.tableGroup.getName()) : -1);
      for (int i = 0; i < tableGroupCount; i++) {
        getTableGroup(i).write(output);
      }
    }
    output.writeInt(getFieldCount());
    for (int i = 0; i < getFieldCount(); i++) {
      getField(i).write(output);
    }
    output.writeInt(getRelationshipCount());
    for (int i = 0; i < getRelationshipCount();
        i++) {
      getRelationship(i).write(output);
    }
    output.writeInt(getSortCount());
    for (int i = 0; i < getSortCount(); i++) {
      getSort(i).write(output);
    }
  }

  public ColumnProvider getQueryInfo() {
    if (this.queryInfo == null) {
      this.queryInfo = new ColumnProvider(this.query);
    }
    return this.queryInfo;
  }

  public void resetQueryInfo() {
    if (this.queryInfo != null) {
      this.queryInfo.close();
      this.queryInfo = null;
    }
  }

  public String getDefaultGroupName() {
    return getQueryInfo().getDefaultGroupName();
  }

  /**
   * This runs only when the first sort has position -1. It moves each sorted field to the front in
   * sort order, re-adds the sorts with positions 0, 1 and so on, and appends the remaining fields
   * in their old order. For example, fields [A, B, C] sorted on C and then A become [C, A, B],
   * with sort positions 0 and 1.
   */
  public void normalizeSorts() {
    int sortCount = getSortCount();
    if (sortCount > 0
        && getSort(0).getPosition() == -1) {
      SortSnapshot snapshot = new SortSnapshot();
      clearSorts();
      clearFields();
      for (int i = 0; i < sortCount; i++) {
        QuerySort sort = snapshot.sortAt(i);
        insertField(snapshot.removeField(sort.getField()), -1);
        addSort(
            sort.getField(), i, sort.getSortType(), sort.isGrouped());
      }
      while (snapshot.fieldCount() > 0) {
        insertField(snapshot.removeFieldAt(0), -1);
      }
    }
  }

  /**
   * Only column fields (kinds 0 and 1) are checked; other kinds stay even though they have no
   * column. The loop runs backwards so that removals do not skip entries.
   */
  private void removeUnusedFields() {
    for (int index = getFieldCount() - 1;
        index >= 0;
        index--) {
      QueryField field = getField(index);
      if (field != null
          && ((field.getKind() == 0 || field.getKind() == 1)
              && findColumn(field.getIdentifier()) == null)) {
        removeField(index);
      }
    }
  }

  /**
   * This follows the same three cases as lookupLoadedColumn, but it uses getColumn instead of
   * loaded columns and returns null at once for a null or empty column name.
   */
  private Column findColumnInGroup(
      String groupName, String tableName, String columnName) {
    if (columnName == null || columnName.length() == 0) {
      return null;
    }
    if (groupName != null) {
      Catalog group = findTableGroup(groupName);
      if (group != null) {
        Table table = group.findTable(tableName);
        if (table != null) {
          return table.getColumn(columnName);
        }
      }
      return null;
    } else if (tableName == null) {
      int tableCount = getTableCount();
      for (int i = 0; i < tableCount; i++) {
        Column column = getTable(i).getColumn(columnName);
        if (column != null) {
          return column;
        }
      }
      return null;
    } else {
      Table table = findTable(tableName);
      if (table == null) {
        return null;
      }
      return table.getColumn(columnName);
    }
  }

  /**
   * An operator that is not listed gives an empty string.
   */
  private String getOperatorSymbol(Relationship relationship) {
    String symbol = "";
    switch (relationship.getOperator()) {
      case Relationship.kEquals:
        symbol = "=";
        break;
      case Relationship.kNotEquals:
        symbol = "<>";
        break;
      case Relationship.kGreaterThan:
        symbol = ">";
        break;
      case Relationship.kGreaterThanEqual:
        symbol = ">=";
        break;
      case Relationship.kLessThan:
        symbol = "<";
        break;
      case Relationship.kLessThanEqual:
        symbol = "<=";
        break;
    }
    return symbol;
  }

  private Relationship findRelationshipBetween(
      Column left, Column right) {
    int indexOfRelationship = indexOfRelationship(left, right);
    return indexOfRelationship < 0 ? null : getRelationship(indexOfRelationship);
  }

  /**
   * Returns null when there are no fields. Otherwise it collects the table names of the column
   * fields (kinds 0 and 1), followed by the names of all shown tables.
   */
  private StringArray getReferencedNames() {
    int fieldCount = getFieldCount();
    if (fieldCount < 1) {
      return null;
    }
    StringArray stringArray = new StringArray(null, false, false, false);
    for (int i = 0; i < fieldCount; i++) {
      QueryField field = getField(i);
      if (field.getKind() == 0
          || field.getKind() == 1) {
        stringArray.add(field.getTableName());
      }
    }
    int tableCount = getTableCount();
    for (int i = 0; i < tableCount; i++) {
      Table table = getTable(i);
      if (table.isShown()) {
        stringArray.add(table.getName());
      }
    }
    return stringArray;
  }

  /**
   * An existing relationship between the two columns, in either direction, is reused and
   * overwritten by setValues. Adding A-B after B-A therefore updates the existing link instead of
   * adding a second one.
   */
  private Relationship linkColumns(
      int type, Column left, Column right, int operator) {
    Relationship relationship = findRelationshipBetween(left, right);
    if (relationship == null) {
      relationship =
          findRelationshipBetween(right, left);
    }
    if (relationship == null) {
      if (this.relationships == null) {
        this.relationships =
            new Array(
                relationshipClass == null
                    ? (relationshipClass =
                        classForName("com.f1j.data.jdbc.Relationship"))
                    : relationshipClass);
      }
      relationship = new Relationship(this);
      this.relationships.add(relationship);
    }
    relationship.setValues(type, left.getIdentifier(), right.getIdentifier(), operator);
    return relationship;
  }

  public int indexOfField(QueryField queryField) {
    return indexOfVisibleField(queryField, false);
  }

  /**
   * With visibleOnly set, only fields whose isHidden() returns true are counted. The result is the
   * position among the counted fields, compared by identity, or -1.
   */
  private int indexOfVisibleField(QueryField queryField, boolean visibleOnly) {
    int fieldCount = getFieldCount();
    int position = 0;
    for (int i = 0; i < fieldCount; i++) {
      QueryField field = getField(i);
      if (!visibleOnly || field.isHidden()) {
        if (field == queryField) {
          return position;
        }
        position++;
      }
    }
    return -1;
  }

  public int indexOfFieldRef(QueryField queryField) {
    int fieldCount = getFieldCount();
    for (int i = 0; i < fieldCount; i++) {
      if (getField(i).matches(queryField)) {
        return i;
      }
    }
    return -1;
  }

  private int indexOfRelationship(Column left, Column right) {
    int relationshipCount = getRelationshipCount();
    for (int i = 0; i < relationshipCount; i++) {
      if (getRelationship(i).matches(left.getIdentifier(), right.getIdentifier())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * The flat list is built only when there is no active catalog; names are compared exactly.
   */
  private int indexOfTable(String name) {
    if (this.tableGroup == null
        && this.tables == null) {
      loadTables();
    }
    int tableCount = getTableCount();
    for (int i = 0; i < tableCount; i++) {
      if (name.equals(getTable(i).getName())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns true for the begins-with, contains and like filter families. formatValue then keeps
   * the surrounding quotes for values of those filters.
   */
  private boolean isNumericType(int type) {
    switch (type) {
      case QueryFilter.kBeginsWith:
      case QueryFilter.kDoesNotBeginWith:
      case QueryFilter.kContains:
      case QueryFilter.kDoesNotContain:
      case QueryFilter.kLike:
      case QueryFilter.kNotLike:
        return true;
      default:
        return false;
    }
  }

  /**
   * Blank values and parameters come back trimmed and otherwise untouched. The column's
   * java.sql.Types code selects how the text is formatted, and every other result passes through
   * getNamePart.
   */
  private String formatValue(
      int filterType, Identifier identifier, String value) {
    boolean numeric;
    String text = value.trim();
    int length = text.length();
    if (length == 0 || QueryFilter.isParameter(text)) {
      return text;
    }
    if (isNumericType(filterType)) {
      numeric = true;
    } else {
      numeric = false;
    }
    if (text.length() == 0) {
      return text;
    }
    if (QueryFilter.isParameter(text)) {
      return text;
    }
    boolean quotedStart = text.charAt(0) == '\"' || text.charAt(0) == '\'';
    boolean quotedEnd = text.charAt(length - 1) == '\"' || text.charAt(length - 1) == '\'';
    switch (findColumn(identifier).getType()) {
      // For LONGVARCHAR, CHAR and VARCHAR columns, a single quote is added on each side that lacks
      // a quote. For example, abc becomes 'abc', while "abc" stays as it is.
      case -1:
      case 1:
      case 12:
        if (!quotedStart) {
          text = new StringBuffer().append('\'').append(text).toString();
        }
        if (!quotedEnd) {
          text = new StringBuffer().append(text).append('\'').toString();
        }
        return getNamePart(text);
      // For DATE, TIME and TIMESTAMP columns, text already in a JDBC escape (starting with "{") is
      // kept; other text is converted by formatDateLiteral.
      case 91:
      case 92:
      case 93:
        if (!text.startsWith("{")) {
          text = formatDateLiteral(text);
        }
        return getNamePart(text);
      // For other types, one quote character is removed from each quoted end unless the filter is
      // in the isNumericType set. For example, '42' under an equality filter becomes 42.
      default:
        if (quotedStart && !numeric) {
          text = text.substring(1);
        }
        if (quotedEnd && !numeric) {
          text = text.substring(0, text.length() - 1);
        }
        return getNamePart(text);
    }
  }

  /**
   * The text is first parsed as a date; if that fails, it is parsed as a number that must use the
   * whole text and be a valid date serial. Only a successful parse turns it into a JDBC escape;
   * otherwise the original text is returned. Both parsers go back to the group in finally blocks.
   */
  private String formatDateLiteral(String text) {
    Group group = getQuery().getGroup();
    DateTime dateTime = new DateTime();
    ParseCursor stringParser = group.getStringParser(text);
    String result = text;
    try {
      BasicLocaleInfo basicLocaleInfo = group.getBasicLocaleInfo();
      if (!dateTime.stringToDateTime(group, stringParser, null)) {
        ParseCursor numberParser = group.getStringParser(text);
        try {
          if (numberParser.parseNumber(basicLocaleInfo.m_ctThousandsSeparator, basicLocaleInfo.m_ctDecimalSeparator) && numberParser.atEnd() && DateTime.isValidDate(numberParser.number)) {
            dateTime.numberToDateTime(numberParser.number, 0);
          } else {
            return result;
          }
        } finally {
          group.release(numberParser);
        }
      }
      return dateTime.dateToJDBCEscape();
    } finally {
      group.release(stringParser);
    }
  }

  /**
   * Maps the column's java.sql.Types code: BIT gives 16391; TINYINT, BIGINT, NUMERIC, DECIMAL,
   * INTEGER and SMALLINT give 16386; FLOAT, REAL and DOUBLE give 16387; DATE, TIME and TIMESTAMP
   * give 16388. Any other type, or a column that is not found, keeps 16385.
   */
  private int getSqlType(Identifier identifier) {
    int sqlType = 16385;
    Column column = findColumn(identifier);
    if (column != null) {
      switch (column.getType()) {
        case -7:
          sqlType = 16391;
          break;
        case -6:
        case -5:
        case 2:
        case 3:
        case 4:
        case 5:
          sqlType = 16386;
          break;
        case 6:
        case 7:
        case 8:
          sqlType = 16387;
          break;
        case 91:
        case 92:
        case 93:
          sqlType = 16388;
          break;
      }
    }
    return sqlType;
  }

  /**
   * Each part is bound to the field's name, index and type before it is appended to filterList, so
   * filterList must already be set.
   */
  private void addFilters(
      Iterator iterator, String name, int fieldIndex, int sqlType) {
    while (iterator.hasNext()) {
      FilterPart filterPart = (FilterPart) iterator.next();
      filterPart.bind(name, fieldIndex, sqlType);
      this.filterList.add(filterPart);
    }
  }

  private void clearRelationshipFlags() {
    for (int index = getRelationshipCount() - 1;
        index >= 0;
        index--) {
      getRelationship(index).setDirty(false);
    }
  }

  /**
   * A relationship is removed when either of its column identifiers no longer resolves. The walk
   * runs backwards because removals shift the indexes.
   */
  private void removeBrokenRelationships() {
    for (int index = getRelationshipCount() - 1;
        index >= 0;
        index--) {
      Relationship relationship =
          getRelationship(index);
      if (findColumn(relationship.getLeftColumn()) == null) {
        removeRelationship(index);
      } else if (
          findColumn(relationship.getRightColumn())
              == null) {
        removeRelationship(index);
      }
    }
  }

  /**
   * A sort is dropped when it has no field, or when its column field (kind 0 or 1) no longer
   * resolves by name.
   */
  private void removeBrokenSorts() {
    for (int index = getSortCount() - 1;
        index >= 0;
        index--) {
      QueryField field = getSort(index).getField();
      if (field == null
          || (field.getKind() == 0 || field.getKind() == 1)
              && findColumnByName(field.getIdentifierText())
                  == null) {
        removeSort(index);
      }
    }
    normalizeSorts();
  }

  /**
   * With includeAll false, only sorts that report isSorted are included. Each key is the field
   * identifier formatted by format(false, false, true).
   */
  public SortingModelInfo getSortingModel(boolean includeAll) {
    SortingModelInfo sortingModel = new SortingModel();
    int sortCount = getSortCount();
    for (int i = 0; i < sortCount; i++) {
      QuerySort sort = getSort(i);
      if (includeAll || sort.isSorted()) {
        sortingModel.add(
            sort.getField().getIdentifier().format(false, false, true),
            sort.getSortType());
      }
    }
    return sortingModel;
  }

  /**
   * The sorts are appended after any existing ones, with positions 0 to n-1, and each key is
   * matched by findField without aliases.
   */
  public void setSortingModel(SortingModelInfo sortingModelInfo) {
    int sortCount = sortingModelInfo.getSortCount();
    for (int i = 0; i < sortCount; i++) {
      SortingModelInfo.SortInfo sortInfo = sortingModelInfo.getSortInfo(i);
      addSort(
          findField(sortInfo.getKey(), false), i, sortInfo.getSortType(), false);
    }
  }

  /**
   * The indexes are 1-based positions among the fields counted by indexOfVisibleField. For
   * example, the second counted field gives 2, and a field that is not found gives 0.
   */
  public int[] getSortFieldIndexes() {
    int sortCount = getSortCount();
    int[] indexes = new int[sortCount];
    for (int i = 0; i < sortCount; i++) {
      indexes[i] =
          indexOfVisibleField(getSort(i).getField(), true) + 1;
    }
    return indexes;
  }

  public int[] getSortDirections() {
    int sortCount = getSortCount();
    int[] directions = new int[sortCount];
    for (int i = 0; i < sortCount; i++) {
      directions[i] = getSort(i).getSortType().getIndex();
    }
    return directions;
  }

  /**
   * The length limit comes from the driver metadata: 0 there means 32, and a failure means 8. The
   * name is cut to that limit, and '.' and ' ' become '_'. A number suffix is then raised until no
   * field has the name. For example, with limit 8 and "Quantity" taken, 8+1 > 8 cuts the base to
   * "Quantit", giving "Quantit1".
   */
  String makeUniqueName(String name, boolean numbered) {
    int maxLength;
    int suffix = 1;
    try {
      maxLength = getQueryInfo().getMetaData().getMaxColumnNameLength();
      if (maxLength == 0) {
        maxLength = 32;
      }
    } catch (Exception e) {
      maxLength = 8;
    }
    StringBuffer stringBuffer = new StringBuffer(name);
    if (name.length() > maxLength) {
      stringBuffer.setLength(maxLength);
    }
    int length = stringBuffer.length();
    for (int i = 0; i < length; i++) {
      char charAt = stringBuffer.charAt(i);
      if (charAt == '.'
          || charAt == ' ') {
        stringBuffer.replace(i, i + 1, "_");
      }
    }
    int baseLength = stringBuffer.length();
    if (numbered) {
      stringBuffer.append(suffix);
      suffix++;
    }
    while (findField(stringBuffer.toString(), false) != null) {
      // The suffix width is estimated as suffix/10+1, which is 1 for suffixes 1 to 9 and 2 for
      // suffixes 10 to 19.
      if (baseLength + ((suffix / 10) + 1) > maxLength) {
        stringBuffer.setLength(Math.max(0, maxLength - ((suffix / 10) + 1)));
      } else {
        stringBuffer.setLength(baseLength);
      }
      stringBuffer.append(suffix);
      suffix++;
    }
    return stringBuffer.toString();
  }

  public String toSql() throws F1Exception {
    return getSqlBuilder().getName();
  }

  public String toSql(boolean withoutFilters) throws F1Exception {
    return getSqlBuilder().getName(withoutFilters);
  }

  /**
   * Providers that support or require "(+)" joins get the outer-join builder; others get a builder
   * that flattens newlines when the provider wants single-line SQL, or the plain base builder.
   */
  private NameSource getSqlBuilder() {
    NameSource builder;
    if (!getQueryInfo().supportsPlusJoin()
        && !getQueryInfo().requiresPlusJoin()) {
      if (getQueryInfo().isSingleLineSql()) {
        builder = new NameSourceBase(this) {
          private final QueryDefinition definition;

          {
            this.definition = QueryDefinition.this;
          }

          @Override
          protected String finish(String sql) {
            return sql.replace('\n', ' ');
          }
        };
      } else {
        // the plain multi-line form: the base builder as it is
        builder = new NameSourceBase(this) {
        };
      }
    } else {
      builder = new NameSourceBase(this) {
        private final QueryDefinition definition;

        {
          this.definition = QueryDefinition.this;
        }

        // The outer join becomes a WHERE condition rather than a JOIN clause. A right join marks
        // the left column and a left join marks the right column, so a left join on A.id and B.id
        // yields A.id = B.id(+) after whatever text the buffer already holds.
        @Override
        protected void appendOuterJoin(
            StringBuffer stringBuffer,
            StringArray tableNames,
            Relationship relationship,
            StringArray removedTables,
            StringArray joins,
            StringArray conditions) {
          tableNames.add(relationship.getLeftColumn().getTableName());
          tableNames.add(relationship.getRightColumn().getTableName());
          stringBuffer.append(
              relationship
                  .getLeftColumn()
                  .toNormalizedString(this.definition));
          if (relationship.getType() == Relationship.kRightJoin) {
            stringBuffer.append("(+)");
          }
          stringBuffer.append(
              QueryDefinition.relationshipTextOf(
                  this.definition, relationship));
          stringBuffer.append(
              relationship
                  .getRightColumn()
                  .toNormalizedString(this.definition));
          if (relationship.getType() == Relationship.kLeftJoin) {
            stringBuffer.append("(+)");
          }
          conditions.add(stringBuffer.toString());
        }
      };
    }
    return builder;
  }

  /**
   * A class that cannot be found becomes a NoClassDefFoundError, so callers need no checked
   * exception.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * The static ...Of helpers give SortSnapshot and the SQL builders access to private state and
   * methods.
   */
  static Array sortArrayOf(QueryDefinition queryDefinition) {
    return queryDefinition.sorts;
  }

  static Array fieldArrayOf(QueryDefinition queryDefinition) {
    return queryDefinition.fields;
  }

  static List setFilterListOf(
      QueryDefinition queryDefinition, List list) {
    queryDefinition.filterList = list;
    return list;
  }

  static StringArray referencedNamesOf(QueryDefinition queryDefinition) {
    return queryDefinition.getReferencedNames();
  }

  static String resolveTableNameOf(
      QueryDefinition queryDefinition, String name) {
    return queryDefinition.resolveTableName(name);
  }

  // Totals (GROUP BY the plain fields, HAVING the aggregate filters): the SQL mode of the query
  // editor, or a field with an aggregate, which the database takes only with them.
  static boolean keepEmptyOf(QueryDefinition queryDefinition) {
    // For example, with keepEmpty false and aggregates 0, 6 and 2, the third field sets totals and
    // the loop stops there.
    boolean totals = queryDefinition.keepEmpty;
    for (int i = 0; !totals && i < queryDefinition.getFieldCount(); i++) {
      int aggregate = queryDefinition.getField(i).getAggregate();
      totals = aggregate != 0 && aggregate != 6;
    }
    return totals;
  }

  static void clearRelationshipFlagsOf(QueryDefinition queryDefinition) {
    queryDefinition.clearRelationshipFlags();
  }

  static int maxLevelOf(QueryDefinition queryDefinition) {
    return queryDefinition.getMaxLevel();
  }

  static String relationshipTextOf(
      QueryDefinition queryDefinition, Relationship relationship) {
    return queryDefinition.getOperatorSymbol(relationship);
  }

  static JdbcQuery queryOf(QueryDefinition queryDefinition) {
    return queryDefinition.query;
  }

  static int dataTypeOf(QueryDefinition queryDefinition, Identifier identifier) {
    return queryDefinition.getSqlType(identifier);
  }

  /**
   * The value is formatted by the rules in formatValue, so the identifier is expected to resolve
   * to a column.
   */
  static String formatValueOf(
      QueryDefinition queryDefinition, int filterType, Identifier identifier, String value) {
    return queryDefinition.formatValue(filterType, identifier, value);
  }

  static void addFiltersOf(
      QueryDefinition queryDefinition, Iterator iterator, String name, int fieldIndex, int sqlType) {
    queryDefinition.addFilters(iterator, name, fieldIndex, sqlType);
  }
}
