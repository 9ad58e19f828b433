/*
 * Links a sheet's formula engine to a GroupNameTable, so that each data extension found during
 * resolution is recorded under its grouping name and virtual name. resolveDataExtensions copies in
 * a new shared origin, invalidates every extension and starts resolution with new field sources.
 * finishResolve must follow it, to finish the table and end the engine's resolution. Formula text
 * is parsed relative to the shared origin and cached by its text. Changes to virtual ranges
 * invalidate all extensions only when the table reports that it changed.
 */
package com.f1j.ss.report.xml;

import com.f1j.calc.DataExtensionResolver;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.Sheet;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.spreadsheet.FieldSource;
import com.f1j.spreadsheet.DataExtension;
import com.f1j.spreadsheet.CellPoint;
import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.FormulaEngine;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;

import java.util.HashMap;
import java.util.List;

public class SheetDataResolver
{
	private final SheetImpl sheet;
	/**
	 * One point object for the resolver's whole life; setOrigin copies values into it rather than
	 * replacing it.
	 */
	private final CellPoint origin = new CellPoint(0, 0);
	private final HashMap parsedFormulas = new HashMap();
	private final GroupNameTable groupingNames;
	/**
	 * Stays null until resolveDataExtensions runs; until then getGroupingSource falls back to the
	 * table's own source.
	 */
	private FieldSource groupingSource = null;
	private FieldSource virtualNameSource = null;

	public SheetDataResolver(Sheet s, List groupNames)
	{
		super();
		this.sheet = (SheetImpl) s;
		groupingNames = new GroupNameTable(getSheet(), groupNames);
	}

	public void resolveDataExtensions(CellPoint newOrigin)
	{
		setOrigin(newOrigin);
		final DataExtensionResolver.Callback job = new DataExtensionResolver.Callback()
		{
			// Called by the engine for each extension it resolves; the names are built from
			// whichever sources are current when the call is made.
			public void resolve(DataExtension ext)
			{
				final String groupingName =
					ext.getGroupingName(getGroupingSource()).toString();
				final String virtualName =
					ext.getVirtualName(getVirtualNameSource()).toString();
				groupingNames.addDataExtension(
					groupingName,
					virtualName,
					ext);
			}
		};
		// Extensions are invalidated before resolution begins, so resolution starts again from a
		// clean state.
		getCalcEngine().invalidateAllDataExtensions();
		// Each argument reads the getter before the field is assigned. On the first call the new
		// sources are built from the table's sources; on later calls they are built from the
		// previous engine sources.
		getCalcEngine().beginResolveDataExtensions(
			job,
			null,
			groupingSource = getCalcEngine().makeNewGroupingSource(getGroupingSource()),
			virtualNameSource = getCalcEngine().makeNewVirtualNameSource(getVirtualNameSource()));
	}

	public void finishResolve()
	{
		groupingNames.finish();
		getCalcEngine().endResolveDataExtensions();
	}

	/**
	 * Parses relative to the shared origin set by setOrigin, using the book group's locale
	 * information.
	 */
	protected CellPoint2 parseFormula(
		CellPoint localOrigin,
		String formulaText)
		throws F1Exception
	{
		final Group g = getBookImpl().getGroup();
		return getCalcEngine().parse(
			formulaText,
			getBookImpl(),
			getSheet(),
			getOrigin().getColumn(),
			getOrigin().getRow(),
			274432,
			null,
			g.getBasicLocaleInfo(1073807362));
	}

	protected BookImpl getBookImpl()
	{
		return (BookImpl) getSheet().getBook();
	}

	protected FormulaEngine getCalcEngine()
	{
		return getBookImpl().getFormulaEngine();
	}

	protected FieldSource getGroupingSource()
	{
		// A source made by the engine takes precedence over the table's source once one exists.
		return (groupingSource != null) ? groupingSource : groupingNames.getGroupingSource();
	}

	protected FieldSource getVirtualNameSource()
	{
		return (virtualNameSource != null) ? virtualNameSource : groupingNames.getVirtualNameSource();
	}

	protected SheetImpl getSheet()
	{
		return sheet;
	}

	// Parsed formulas are cached by their text; each caller gets its own copy.
	protected CellPoint2 getCachedFormula(
		CellPoint localOrigin,
		String formulaText)
		throws F1Exception
	{
		CellPoint2 parsedFormula =
			(CellPoint2) parsedFormulas.get(formulaText);
		// On a miss the text is parsed and stored; a parse failure throws before anything is
		// cached.
		if (parsedFormula == null)
		{
			parsedFormula = parseFormula(localOrigin, formulaText);
			parsedFormulas.put(formulaText, parsedFormula);
		}
		return parsedFormula.duplicate(null);
	}

	public void addRangeReference(CellPoint cellRef, String names)
	{
		groupingNames.addRangeReference(cellRef, names);
	}

	public CellPoint2 getFormula(CellPoint rangeStart, String formulaText)
		throws F1Exception
	{
		return getCachedFormula(rangeStart, formulaText);
	}

	public void setVirtualRanges(String groupName, String rangeNames)
	{
		// The table returns true only when the setting changed; only then is every extension
		// invalidated.
		if (groupingNames.setVirtualRanges(groupName, rangeNames))
			getCalcEngine().invalidateAllDataExtensions();
	}

	public void setVirtualRangeReferences(String groupName, String names)
	{
		if (groupingNames.setVirtualRangeReferences(groupName, names))
			getCalcEngine().invalidateAllDataExtensions();
	}

	public void beginGroup(String name) throws F1Exception
	{
		groupingNames.beginGroup(name);
	}

	public void endGroup(String dummy) throws F1Exception
	{
		groupingNames.endGroup(dummy);
	}

	public CellPoint getOrigin()
	{
		return origin;
	}

	public void setOrigin(CellPoint point)
	{
		// Copies the coordinates, so any reference already returned by getOrigin sees the new
		// value.
		origin.assignPoint(point);
	}
}
