package com.f1j.spreadsheet;

import com.f1j.chart.ChartContext2;
import com.f1j.chart.ChartModel;
import com.f1j.chart.ChartModelImpl;
import com.f1j.mvc.Model;
import com.quavivan.drawing.HostControlShape;
import com.quavivan.drawing.SheetDrawing;
import com.quavivan.drawing.ShapeStyle;

/**
 * A chart frame on a sheet: a shape of the sheet's drawing that shows a chart document. The
 * chart wizard makes one for the selected cells (initialize, setSourceRange), lets the user set
 * up its model, and then places it beside the cells (prepare) before it joins the drawing.
 */
public class ChartTarget extends HostControlShape
{
	/** the rows and columns a new chart frame covers */
	static final int DEFAULT_ROWS = 15;
	/**
	 * Any change here also changes the caps in prepare, which keep the frame inside the sheet.
	 */
	static final int DEFAULT_COLS = 8;

	private final View view;
	private ChartContext2 document;
	private ChartModel chartModel;
	private RangeSelection2 sourceRange;

	/** A chart frame for the drawing of sheet, shown in view. */
	public ChartTarget(View view, SheetImpl sheet)
	{
		// The frame hangs from the root shape of the sheet's drawing.
		this(view, sheet.getDrawings(), sheet.getDrawings().getRootShape());
	}

	public ChartTarget(View view, SheetDrawing drawing, ShapeStyle parent)
	{
		super(drawing, parent);
		this.view = view;
	}

	/** The public shape of a chart frame is an FcChart. */
	public void createShape()
	{
		setShape(new ChartHandle());
	}

	private class ChartHandle extends ShapeHandle implements FcChart
	{
	}

	/** Makes the chart model with a chart document of its own (its values in its data source). */
	public void initialize()
	{
		initialize(view.getGroup());
	}

	/**
	 * The chart model in the group; it is the frame's client data, which the sheet's drawing
	 * records keep as chart XML (SheetShapeIO).
	 */
	void initialize(com.quavivan.util.Group group)
	{
		chartModel = new ChartModelImpl(null, group);
		document = (ChartContext2) chartModel.getDocument();
		clientData = chartModel;
	}

	/**
	 * The cells the chart shows: each column of the first area is a series and each row a point
	 * of it, a first row of text their names and a first column of text the category labels; the
	 * frame is placed beside them.
	 */
	public void setSourceRange(RangeSelection2 range)
	{
		sourceRange = range;
		// Without a model or an area, the range is only stored and no data is set.
		if (chartModel == null || range == null || range.getRangeCount() == 0)
			return;
		AreaRef area = range.getRange(0);
		SheetImpl sheet = view.getCurrentSheet();
		com.f1j.chart.ChartDataSource data = chartModel.getDataSource();
		// Each column of the area is a series and each row a point.
		int series = area.getColCount();
		int points = area.getRowCount();
		// a first row of text above the values names the series
		CellRecord corner = sheet.getCell(area.getRow1(), area.getCol2());
		// A single row is never read as names, so a one-row area is all values. For example, 5
		// rows with text in the top-right cell give first 1 and 4 points.
		int first = points > 1 && corner != null && corner.isText() ? 1 : 0;
		// and a first column of text left of them the categories
		CellRecord side = sheet.getCell(area.getRow2(), area.getCol1());
		int left = series > 1 && side != null && side.isText() ? 1 : 0;
		// Runs only when there is a label column. Category p - first takes the label from row1 +
		// p.
		for (int p = first; p < points && left > 0; p++)
		{
			CellRecord cell = sheet.getCell(area.getRow1() + p, area.getCol1());
			if (cell != null)
				data.setCategoryValue((short) 0, 0, 0, p - first, cell);
		}
		// The label column is not a series. Three columns with labels give 2 series, from columns
		// col1+1 and col1+2.
		data.setSeriesCount(series - left);
		for (int s = 0; s < series - left; s++)
		{
			if (first > 0)
				data.setSeriesName(s, sheet.getCell(area.getRow1(), area.getCol1() + left + s));
			data.setPointCount(s, points - first);
			for (int p = first; p < points; p++)
			{
				CellRecord cell = sheet.getCell(area.getRow1() + p, area.getCol1() + left + s);
				// An empty cell leaves that point unset.
				if (cell != null)
					data.setValue(s, p - first, 0, cell);
			}
		}
		// The document is refreshed once, after every value is in.
		document.refresh(false);
	}

	/** The view that paints the chart in the frame: the chart model's controller. */
	public com.f1j.mvc.ShapeView getView()
	{
		return chartModel == null ? null : ((ChartModelImpl) chartModel).getController();
	}

	public RangeSelection2 getSourceRange()
	{
		return sourceRange;
	}

	public ChartModel getChartModel()
	{
		return chartModel;
	}

	/** The chart document the frame shows (a model of its own). */
	public Model getModel()
	{
		return document;
	}

	/**
	 * Places the frame beside the source cells: from the row of their first area, one column
	 * right of it, over DEFAULT_ROWS rows and DEFAULT_COLS columns (at the active cell when no
	 * cells are given).
	 */
	public void prepare()
	{
		int row = view.getActiveRow();
		// Without source cells, the frame starts one column right of the active cell.
		int col = view.getActiveCol() + 1;
		if (sourceRange != null && sourceRange.getRangeCount() > 0)
		{
			AreaRef area = sourceRange.getRange(0);
			row = area.getRow1();
			// The frame starts two columns past the last source column, leaving one column free.
			// For example, col2 10 gives columns 12 to 19. The cap keeps the last column below
			// MAX_COL.
			col = Math.min(area.getCol2() + 2, CellRange.MAX_COL - DEFAULT_COLS);
		}
		CellShapeAnchor anchor = new CellShapeAnchor();
		anchor.setRow1(row);
		anchor.setCol1(col);
		// The row end is capped at MAX_ROW. The column end is already bounded by the cap above.
		anchor.setRow2(Math.min(row + DEFAULT_ROWS - 1, CellRange.MAX_ROW));
		anchor.setCol2(col + DEFAULT_COLS - 1);
		storeAttributes(anchor);
	}
}
