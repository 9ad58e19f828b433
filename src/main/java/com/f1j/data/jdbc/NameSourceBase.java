/*
 * Turns a QueryDefinition into a single SQL SELECT statement and records on the definition the
 * parameters its filters bind. getName builds the text in order: the selected fields, each
 * numbered with setIndex in SELECT order, then the FROM list from the referenced tables, with each
 * relationship turned into a WHERE condition or join text. WHERE, GROUP BY, HAVING and ORDER BY
 * follow, and the whole text passes through finish. appendWhere writes join conditions and plain
 * filters straight into the statement. It collects the filters of aggregated fields in a separate
 * buffer, which appendHaving adds after GROUP BY. formatFilter renders each single filter and
 * binds its parameters.
 */
package com.f1j.data.jdbc;

import com.f1j.data.query.JdbcQuery;
import com.quavivan.util.F1Exception;
import com.quavivan.util.StringArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the SQL of a query definition: SELECT the visible fields, FROM the referenced tables
 * and joins, WHERE the relationships and filters (filters of one level joined with AND, the
 * levels with OR), GROUP BY and HAVING when fields are aggregated, ORDER BY the sorts. Equi-joins
 * become conditions, outer joins the ODBC {oj ...} form. Subclasses change the joins for their
 * database and finish the text.
 */
abstract class NameSourceBase implements NameSource {
  protected final QueryDefinition definition;

  NameSourceBase(QueryDefinition definition) {
    this.definition = definition;
  }

  public String getName() throws F1Exception {
    return getName(false);
  }

  public String getName(boolean withoutFilters) throws F1Exception {
    int groupFieldCount;
    // Sorts are normalized first, so appendOrderBy reads the normalized sort list.
    this.definition.normalizeSorts();
    if (!withoutFilters) {
      // Only a build that writes filters gives the definition a new, empty filter list;
      // formatFilter then records each filter's parameters through addFiltersOf.
      QueryDefinition.setFilterListOf(this.definition, new ArrayList());
    }
    int selected = 0;
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("SELECT ");
    int fieldCount = this.definition.getFieldCount();
    // With no fields there is no statement, and the result is an empty string.
    if (fieldCount > 0) {
      int columnIndex = 1;
      for (int i = 0; i < fieldCount; i++) {
        QueryField field = this.definition.getField(i);
        if (field.isHidden()) {
          if (selected > 0) {
            stringBuffer.append(", ");
          }
          stringBuffer.append(field.toSql());
          selected++;
          int nextIndex = columnIndex + 1;
          // Indexes start at 1 and follow the order in which the columns are written into the
          // SELECT list.
          field.setIndex(columnIndex);
          columnIndex = nextIndex;
        }
      }
      stringBuffer.append("\nFROM ");
      StringArray referencedNames =
          QueryDefinition.referencedNamesOf(this.definition);
      StringArray conditions = new StringArray();
      StringArray removedTables = new StringArray();
      StringArray joins = new StringArray();
      int relationshipCount = this.definition.getRelationshipCount();
      if (relationshipCount > 0) {
        for (int i = 0; i < relationshipCount; i++) {
          Relationship relationship = this.definition.getRelationship(i);
          String leftTable = relationship.getLeftColumn().getTableName();
          String rightTable = relationship.getRightColumn().getTableName();
          // A relationship is used only when both of its tables are in the list. The tables are
          // taken out here, and the join method decides how they come back: as plain tables for an
          // equi-join, or inside join text for an outer join.
          if (referencedNames != null
              && referencedNames.find(leftTable) != -1
              && referencedNames.find(rightTable) != -1) {
            referencedNames.remove(leftTable);
            referencedNames.remove(rightTable);
            appendRelationship(relationship, referencedNames, conditions, joins, removedTables);
          }
        }
      }
      if (referencedNames != null) {
        referencedNames.setAllowDuplicates(false);
        // Tables that went into outer join text are taken out of the plain list, so they are not
        // also named on their own.
        if (removedTables.getSize() > 0) {
          for (int i = 0; i < removedTables.getSize(); i++) {
            referencedNames.remove(removedTables.getString(i));
          }
        }
      }
      // FROM lists the plain tables first, each through resolveTableNameOf, and then the outer
      // join clauses. Tables A and B plus one left join of C to D give FROM A, B, {oj C LEFT OUTER
      // JOIN D ON ...}.
      if (referencedNames != null && referencedNames.getSize() > 0) {
        stringBuffer.append(
            QueryDefinition.resolveTableNameOf(
                this.definition, referencedNames.getString(0)));
        for (int i = 1; i < referencedNames.getSize(); i++) {
          stringBuffer.append(", ");
          stringBuffer.append(
              QueryDefinition.resolveTableNameOf(
                  this.definition, referencedNames.getString(i)));
        }
      }
      if (joins.getSize() > 0) {
        if (referencedNames != null && referencedNames.getSize() > 0) {
          stringBuffer.append(", ");
        }
        stringBuffer.append(joins.getString(0));
        for (int i = 1; i < joins.getSize(); i++) {
          stringBuffer.append(", ");
          stringBuffer.append(joins.getString(i));
        }
      }
      StringBuffer having = new StringBuffer();
      // columnSpan becomes appendWhere's filter count; withoutFilters forces it to 0, so only the
      // join conditions are written.
      int columnSpan = withoutFilters ? 0 : this.definition.getColumnSpan();
      if (columnSpan > 0 || (conditions != null && conditions.getSize() > 0)) {
        // appendWhere returns the field count, and that count limits how many fields GROUP BY
        // looks at.
        groupFieldCount = appendWhere(conditions, stringBuffer, columnSpan, fieldCount, having);
      } else {
        groupFieldCount = fieldCount;
      }
      // GROUP BY and HAVING are written only when keepEmptyOf holds. Without it, filters on
      // aggregated fields also stay in WHERE, because appendWhere checks the same flag.
      if (QueryDefinition.keepEmptyOf(this.definition)) {
        appendGroupBy(groupFieldCount, stringBuffer);
        appendHaving(having, stringBuffer);
      }
      appendOrderBy(stringBuffer);
      // Relationship flags are cleared once the text is complete, before finish runs.
      QueryDefinition.clearRelationshipFlagsOf(this.definition);
      return finish(stringBuffer.toString());
    }
    return "";
  }

  private int appendWhere(
      StringArray conditions,
      StringBuffer stringBuffer,
      int filterCount,
      int fieldCount,
      StringBuffer having) {
    if (conditions != null && conditions.getSize() > 0) {
      stringBuffer.append("\nWHERE ");
      conditions.setAllowDuplicates(false);
      // Equi-join conditions come first, joined by AND.
      stringBuffer.append(conditions.getString(0));
      for (int i = 1; i < conditions.getSize(); i++) {
        stringBuffer.append(" AND ");
        stringBuffer.append(conditions.getString(i));
      }
    }
    boolean firstWhere = true;
    boolean firstHaving = true;
    boolean openParenthesis = false;
    if (filterCount > 0) {
      fieldCount = this.definition.getFieldCount();
      if (fieldCount > 0) {
        int maxLevel = QueryDefinition.maxLevelOf(this.definition);
        // Filters of one level are joined with AND, the levels with OR.
        for (int level = 0; level <= maxLevel; level++) {
          // Each level resets its start flags, so the first filtered field of a later level is
          // preceded by OR and the other fields by AND; a level with no filters adds nothing.
          boolean levelStartWhere = true;
          boolean levelStartHaving = true;
          for (int index = 0; index < fieldCount; index++) {
            QueryField field = this.definition.getField(index);
            // A filter goes to HAVING when keepEmptyOf holds and its field's aggregate is neither
            // 0 nor 6. The HAVING text keeps its own first and level flags, so its AND and OR
            // structure matches WHERE.
            boolean inHaving = QueryDefinition.keepEmptyOf(this.definition) && field.getAggregate() != 0 && field.getAggregate() != 6;
            List filters = field.getFiltersAt(level);
            if (filters != null) {
              int size = filters.size();
              if (inHaving) {
                if (firstHaving) {
                  firstHaving = false;
                  levelStartHaving = false;
                } else if (levelStartHaving) {
                  having.append(" OR ");
                  levelStartHaving = false;
                } else {
                  having.append(" AND ");
                }
                // A field with several filters at one level gets them in parentheses, joined by
                // AND.
                if (size > 1) {
                  having.append("(");
                }
                for (int j = 0; j < size; j++) {
                  if (j > 0) {
                    having.append(" AND ");
                  }
                  having.append(formatFilter(index, (QueryFilter) filters.get(j), field));
                }
                if (size > 1) {
                  having.append(")");
                }
                continue;
              }
              // After a join condition c, the filters follow as AND ( ... ), and the bracket is
              // closed at the end. Level 0 with a on field A and b1, b2 on field B, plus level 1
              // with d on A, gives WHERE c AND (a AND (b1 AND b2) OR d). Because AND binds tighter
              // than OR, this groups the filters per level.
              if (firstWhere) {
                if (conditions != null && conditions.getSize() > 0) {
                  stringBuffer.append(" AND (");
                  openParenthesis = true;
                } else {
                  stringBuffer.append("\nWHERE ");
                }
                firstWhere = false;
                levelStartWhere = false;
              } else if (levelStartWhere) {
                stringBuffer.append(" OR ");
                levelStartWhere = false;
              } else {
                stringBuffer.append(" AND ");
              }
              if (size > 1) {
                stringBuffer.append("(");
              }
              for (int j = 0; j < size; j++) {
                if (j > 0) {
                  stringBuffer.append(" AND ");
                }
                stringBuffer.append(formatFilter(index, (QueryFilter) filters.get(j), field));
              }
              if (size > 1) {
                stringBuffer.append(")");
              }
            }
          }
        }
      }
    }
    if (openParenthesis) {
      stringBuffer.append(")");
    }
    // Returns the definition's field count when filters were written, else the count passed in; in
    // getName both are the same value.
    return fieldCount;
  }

  private void appendHaving(StringBuffer having, StringBuffer stringBuffer) {
    String text = having.toString();
    if (text.length() > 0) {
      stringBuffer.append("\nHAVING ");
      stringBuffer.append(text);
    }
  }

  private void appendGroupBy(int fieldCount, StringBuffer stringBuffer) {
    int grouped = 0;
    for (int i = 0; i < fieldCount; i++) {
      QueryField field = this.definition.getField(i);
      // Only fields without an aggregate (0) are grouped, in field order, each written with
      // toSqlExpression(false).
      if (field.getAggregate() == 0) {
        if (grouped > 0) {
          stringBuffer.append(", ");
        } else {
          stringBuffer.append("\nGROUP BY ");
        }
        stringBuffer.append(field.toSqlExpression(false));
        grouped++;
      }
    }
  }

  protected void appendOrderBy(StringBuffer stringBuffer) {
    int sortCount = this.definition.getSortCount();
    if (sortCount > 0) {
      boolean first = true;
      for (int i = 0; i < sortCount; i++) {
        QuerySort sort = this.definition.getSort(i);
        // Sorts whose type is not sorting are skipped, and the first sort written opens ORDER BY.
        if (sort.getSortType().isSorting()) {
          if (first) {
            first = false;
            stringBuffer.append("\nORDER BY ");
          } else {
            stringBuffer.append(", ");
          }
          stringBuffer.append(sort.getField().toSqlExpression(false));
          if (sort.isDescending()) {
            stringBuffer.append(" DESC");
          }
        }
      }
    }
  }

  protected String finish(String sql) {
    // The base version returns the statement exactly as built.
    return sql;
  }

  protected void appendRelationship(Relationship relationship, StringArray tableNames, StringArray conditions, StringArray joins, StringArray removedTables) {
    StringBuffer stringBuffer = new StringBuffer();
    // Inner joins become WHERE conditions, and every other type becomes outer join text.
    if (relationship.getType() == Relationship.kInnerJoin) {
      appendEquiJoin(stringBuffer, tableNames, relationship, conditions);
    } else {
      appendOuterJoin(stringBuffer, tableNames, relationship, removedTables, joins, conditions);
    }
  }

  protected void appendOuterJoin(StringBuffer stringBuffer, StringArray tableNames, Relationship relationship, StringArray removedTables, StringArray joins, StringArray conditions) {
    stringBuffer.append("{oj ");
    // A left join writes the left table first. Any other outer type is written as the same left
    // outer join with the two sides swapped, so this method only ever emits LEFT OUTER JOIN.
    if (relationship.getType() == Relationship.kLeftJoin) {
      stringBuffer.append(relationship.getLeftColumn().toNormalizedTable(this.definition));
      stringBuffer.append(" LEFT OUTER JOIN ");
      stringBuffer.append(relationship.getRightColumn().toNormalizedTable(this.definition));
      stringBuffer.append(" ON ");
      stringBuffer.append(relationship.getLeftColumn().toNormalizedString(this.definition));
      stringBuffer.append(QueryDefinition.relationshipTextOf(this.definition, relationship));
      stringBuffer.append(relationship.getRightColumn().toNormalizedString(this.definition));
    } else {
      stringBuffer.append(relationship.getRightColumn().toNormalizedTable(this.definition));
      stringBuffer.append(" LEFT OUTER JOIN ");
      stringBuffer.append(relationship.getLeftColumn().toNormalizedTable(this.definition));
      stringBuffer.append(" ON ");
      stringBuffer.append(relationship.getRightColumn().toNormalizedString(this.definition));
      stringBuffer.append(QueryDefinition.relationshipTextOf(this.definition, relationship));
      stringBuffer.append(relationship.getLeftColumn().toNormalizedString(this.definition));
    }
    stringBuffer.append(" }");
    // Both tables go to removedTables, so getName takes them out of the plain FROM list.
    removedTables.add(relationship.getLeftColumn().getTableName());
    removedTables.add(relationship.getRightColumn().getTableName());
    joins.add(stringBuffer.toString());
  }

  protected void appendEquiJoin(StringBuffer stringBuffer, StringArray tableNames, Relationship relationship, StringArray conditions) {
    // Both tables go back into the plain list that getName took them out of, and the join becomes
    // the condition: left column, relationship text, right column.
    tableNames.add(relationship.getLeftColumn().getTableName());
    tableNames.add(relationship.getRightColumn().getTableName());
    stringBuffer.append(relationship.getLeftColumn().toNormalizedString(this.definition));
    stringBuffer.append(QueryDefinition.relationshipTextOf(this.definition, relationship));
    stringBuffer.append(relationship.getRightColumn().toNormalizedString(this.definition));
    conditions.add(stringBuffer.toString());
  }

  private String formatFilter(int fieldIndex, QueryFilter queryFilter, QueryField queryField) {
    Identifier identifier = queryField.getIdentifier();
    ArrayList parameters = new ArrayList();
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append('(');
    // The comparison is replaced by its bound form before anything below reads it; the bound
    // values are collected in parameters for the addFiltersOf call at the end.
    queryFilter.setComparison(JdbcQuery.bindParameters(queryFilter.getComparison(), parameters, QueryDefinition.queryOf(this.definition).getBook()));
    int sqlType = QueryDefinition.dataTypeOf(this.definition, identifier);
    if (queryFilter.isAdHoc()) {
      stringBuffer.append(queryFilter.getAdHocString(identifier.toString()));
    } else if (queryFilter.getType() == QueryFilter.kLiteral) {
      String comparison = queryFilter.getComparisonString().trim();
      // A literal starting with :? or :! is written by ConditionFormatter alone; any other literal
      // is placed after the field's expression.
      if (comparison.startsWith(":?") || comparison.startsWith(":!")) {
        new ConditionFormatter(this.definition).appendFormatted(stringBuffer, comparison, identifier);
      } else {
        stringBuffer.append(queryField.toSqlExpression(true));
        char charAt = comparison.charAt(0);
        // A space is added unless the comparison starts with =, < or >: "LIKE 'a%'" becomes (expr
        // LIKE 'a%'), while "=5" becomes (expr=5).
        if (!Character.isWhitespace(charAt) && charAt != '=' && charAt != '<' && charAt != '>') {
          stringBuffer.append(' ');
        }
        new ConditionFormatter(this.definition).appendFormatted(stringBuffer, comparison, identifier);
      }
    } else {
      // Other filter types write the expression, then the type's operator text, then the value
      // formatted for that type.
      stringBuffer.append(queryField.toSqlExpression(true));
      stringBuffer.append(queryFilter.getTypeString());
      stringBuffer.append(QueryDefinition.formatValueOf(this.definition, queryFilter.getType(), identifier, queryFilter.getComparisonString()));
    }
    stringBuffer.append(')');
    // After the text is built, the bound parameters are recorded under the field's normalized
    // name, with its index and SQL type.
    QueryDefinition.addFiltersOf(this.definition, parameters.iterator(), identifier.toNormalizedString(this.definition), fieldIndex, sqlType);
    return stringBuffer.toString();
  }
}
