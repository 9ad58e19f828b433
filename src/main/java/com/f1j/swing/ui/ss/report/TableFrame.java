package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Column;
import com.f1j.data.jdbc.Table;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * An internal frame in the report layout showing one table with its columns. It keeps the
 * relationship links that start at its columns, and writes its bounds back to the table.
 */
class TableFrame extends JInternalFrame
{
	private static final int DEFAULT_WIDTH = 150;
	private static final int DEFAULT_HEIGHT = 160;
	private static final int GAP = 20;

	private final Table table;
	private final Vector columns;
	private final JList list;
	private final Vector links = new Vector();

	/**
	 * Frame for the table, at the table's saved location, or right of x when the table has none.
	 */
	TableFrame(final TableScrollPane pane, Table table, int x)
	{
		// Resizable and closable, but neither maximizable nor iconifiable.
		super(table.getName(), true, true, false, false);
		this.table = table;
		this.columns = table.getColumnVector(true);
		Vector names = new Vector();
		for (int i = 0; i < columns.size(); i++)
			names.addElement(((Column)columns.elementAt(i)).getName());
		list = new JList(names);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);

		// A saved location counts only with a positive width and height and a non-negative left
		// and top. Anything else gets the default bounds.
		if (table.getWidth() > 0 && table.getHeight() > 0 && table.getLeft() >= 0 && table.getTop() >= 0)
			setBounds(table.getLeft(), table.getTop(), table.getWidth(), table.getHeight());
		else
		{
			// For example, x = 200 gives bounds (220, 20, 150, 160). These are written back, so
			// the table holds a location from then on.
			setBounds(x + GAP, GAP, DEFAULT_WIDTH, DEFAULT_HEIGHT);
			table.setLocation(getBounds());
		}

		// Every move and resize writes the frame's bounds into the table and repaints the whole
		// pane.
		addComponentListener(new ComponentAdapter()
		{
			public void componentMoved(ComponentEvent e)
			{
				changed(pane);
			}

			public void componentResized(ComponentEvent e)
			{
				changed(pane);
			}
		});
	}

	private void changed(TableScrollPane pane)
	{
		TableFrame.this.table.setLocation(getBounds());
		pane.repaint();
	}

	Table getTable()
	{
		return table;
	}

	/**
	 * The vertical offset, from the top of the frame, of the middle of the column's row; held
	 * inside the list's visible area when the row is scrolled out of view.
	 */
	int getColumnOffset(Column column)
	{
		int index = columns.indexOf(column);
		Rectangle visible = list.getVisibleRect();
		Point top = SwingUtilities.convertPoint(list, visible.x, visible.y, this);
		// An unknown column, or one without cell bounds, gives the top of the list's visible area.
		if (index < 0 || list.getCellBounds(index, index) == null)
			return top.y;
		Rectangle cell = list.getCellBounds(index, index);
		int y = cell.y + cell.height / 2;
		// For example, a visible area at y 40 with height 100 and a cell at y 200 with height 16
		// give a middle of 208. That is clamped to 140, so the result is top.y + 100.
		y = Math.max(visible.y, Math.min(visible.y + visible.height, y));
		return top.y + (y - visible.y);
	}

	void addLink(RelationLink link)
	{
		links.addElement(link);
	}

	void clearLinks()
	{
		links.removeAllElements();
	}

	int getLinkCount()
	{
		return links.size();
	}

	RelationLink getLink(int index)
	{
		return (RelationLink)links.elementAt(index);
	}
}
