/*
 * Holds a validation rule as a compiled formula together with the cell it was compiled for, plus a
 * text string. Rules arrive as formula text through setRule or setRuleLocal, which differ only in
 * the locale info they parse with, or already compiled through setCompiledRule. getRule and
 * getRuleLocal turn the compiled form back into text for a given cell. Each setter marks its
 * property changed, so mergeFrom copies only what was set.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.PropertyFormatBase;

public class ValidationRuleFormat extends PropertyFormatBase
        implements ValidationFormat
{
    /**
     * Null until a rule is set, and the getRule methods return null while it is.
     */
    private CellPoint2 compiledRule;
    private int rowIndex;
    private int columnIndex;
    private String text;
    /**
     * Supplies the book and the locale info used for parsing and unparsing.
     */
    private BookHost owner;

    public ValidationRuleFormat(BookHost owner)
    {
        super(owner);
        this.owner = owner;
    }

    public void reset()
    {
        super.reset();
    }

    public String getRule(int row, int column)
    {
        if (this.compiledRule == null)
            return null;
        return CellFormula.unparseFormula(this.owner.getBook(), this.compiledRule, row, column, this.owner.getGroup().getBasicLocaleInfo(536870912));
    }

    public String getRuleLocal(int row, int column)
    {
        if (this.compiledRule == null)
            return null;
        return CellFormula.unparseFormula(this.owner.getBook(), this.compiledRule, row, column, this.owner.getGroup().getBasicLocaleInfo());
    }

    public String getText()
    {
        return this.text;
    }

    public void setRule(String rule, int column, int row)
            throws F1Exception
    {
        // Parsing comes first, so a formula that fails with F1Exception leaves the stored rule,
        // cell and change mark untouched.
        CellPoint2 compiled = CellFormula.parseFormula(this.owner.getBook(), rule, column, row, this.owner.getGroup().getBasicLocaleInfo(536870912));

        markChanged(ValidationFormat.eRule, true);
        this.compiledRule = compiled;
        this.columnIndex = column;
        this.rowIndex = row;
    }

    public void setRuleLocal(String rule, int column, int row)
            throws F1Exception
    {
        CellPoint2 compiled = CellFormula.parseFormula(this.owner.getBook(), rule, column, row, this.owner.getGroup().getBasicLocaleInfo());

        markChanged(ValidationFormat.eRule, true);
        this.compiledRule = compiled;
        this.columnIndex = column;
        this.rowIndex = row;
    }

    public void setText(String text)
    {
        markChanged(ValidationFormat.eText, true);
        this.text = text;
    }

    public CellPoint2 getCompiledRule()
    {
        return this.compiledRule;
    }

    /**
     * Unparses the compiled rule using the cell recorded when it was set, and gives null if no
     * rule is stored.
     */
    public String getRuleText()
    {
        return ValidationRuleFormat.this.getRule(this.columnIndex, this.rowIndex);
    }

    public String getRuleTextLocal()
    {
        return ValidationRuleFormat.this.getRuleLocal(this.columnIndex, this.rowIndex);
    }

    public void setCompiledRule(CellPoint2 compiledRule, int column, int row)
    {
        markChanged(ValidationFormat.eRule, true);
        this.compiledRule = compiledRule;
        this.columnIndex = column;
        this.rowIndex = row;
    }

    public String toString()
    {
        return super.toString();
    }

    public void checkProperty(FormatBase.EProperty property)
            throws InvalidArgumentException
    {
        if (!(property instanceof ValidationProperty))
            throw new InvalidArgumentException();
    }

    public void copy(Copyable source, CopyInfo info)
    {
        super.copy(source, info);
        ValidationRuleFormat other = (ValidationRuleFormat)source;
        // The compiled rule object is shared with the source rather than duplicated.
        this.compiledRule = other.compiledRule;
        this.rowIndex = other.rowIndex;
        this.columnIndex = other.columnIndex;
        this.text = other.text;
    }

    public void mergeFrom(ValidationRuleFormat other)
    {
        if (!other.hasChanges())
            return;

        // The compiled form and its cell are taken over as they are, without reparsing.
        if (other.isSet(ValidationFormat.eRule))
            setCompiledRule(other.compiledRule, other.columnIndex, other.rowIndex);

        if (other.isSet(ValidationFormat.eText))
            setText(other.text);
    }

    public int compare(Copyable source, CopyInfo info)
    {
        int compare = super.compare(source, info);
        if (compare != 0)
            return compare;

        ValidationRuleFormat other = (ValidationRuleFormat)source;
        // Returns 0 only when the same compiled rule object, the same cell and the same text
        // reference are held; otherwise it returns 1.
        return (((this.compiledRule == other.compiledRule) && (this.rowIndex == other.rowIndex) && (this.columnIndex == other.columnIndex) && (this.text == other.text)) ? 0 : 1);
    }
}
