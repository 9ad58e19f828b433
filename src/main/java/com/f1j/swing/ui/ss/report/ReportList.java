/*
 * Shows a report's columns as a draggable Swing list and lets the user rearrange them by drag and
 * drop between lists. Double-clicking a row passes its Column to the owning ReportPanel. Dragging
 * packs the identifiers of the selected Columns into an IdentifierTransferable and records this
 * list as the owner's drag source; handleDragOver uses that to refuse drops back onto the same
 * list. handleDrop stores the dropped identifiers and row, then starts a one-shot timer, and
 * actionPerformed later rewrites the query definition's columns and refreshes the owner.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Column;
import com.f1j.data.jdbc.Identifier;
import com.f1j.swing.tools.BaseList;
import com.f1j.swing.tools.Dialogs;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

class ReportList extends BaseList implements ActionListener
{
	protected ReportPanel owner;
	private DefaultListModel model;
	/**
	 * Set together by handleDrop and consumed once by actionPerformed. Null and -1 mean no drop is
	 * waiting.
	 */
	private IdentifierList pendingItems = null;
	private int pendingIndex = -1;

	// Constructors
	public ReportList(DefaultListModel columns, ReportPanel owner)
	{
		super(columns, true, true);
		this.owner = owner;
		this.model = columns;
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					try
					{
						int index = locationToIndex(e.getPoint());
						// An F1Exception raised while selecting the column is ignored, so the
						// double-click simply has no effect.
						Column column = (Column)modelOf(ReportList.this).getElementAt(index);
						ReportList.this.owner.selectColumn(column);
					}
					catch (F1Exception ex) {}
				}
			}
		});
		setCellRenderer(new ColumnCellRenderer());
		// On Java versions before 1.4, the list font becomes Arial with the look-and-feel's list
		// style and size.
		if (ObjConst.getJavaVersion() < 1.4)
		{
			FontUIResource listFont = (FontUIResource) UIManager.getDefaults().get("List.font");
			setFont(new Font("Arial", listFont.getStyle(), listFont.getSize()));
		}
	}

	public void resetSelection()
	{
		clearSelection();
	}

	public void startDrag(Object value, DragGestureEvent event)
	{
		Object[] values = (Object[])value;

		// A lone column whose isAll is true clears the owner's drag source, so handleDragOver
		// rejects every drop of it. Any other selection marks this list as the source.
		if (values.length == 1 && values[0] != null && ((Column)values[0]).isAll())
			owner.setDragSourceList((ReportList)null);
		else
			owner.setDragSourceList(this);

		// The anonymous subclass adds typed access to the identifiers collected below.
		IdentifierList data = new IdentifierList()
		{
			Identifier identifierAt(int index)
			{
				return (Identifier)elementAt(index);
			}
		};
		// Values that are not Columns are skipped, so data may hold fewer entries than the
		// selection.
		for (int i = 0; i < values.length; i++)
			addIdentifier(data, values[i]);
		IdentifierTransferable transferable = new IdentifierTransferable(data);
		super.dragHandler.beginDrag(event, transferable);
	}

	private void addIdentifier(IdentifierList data, Object value)
	{
		if (value instanceof Column)
			data.addElement(((Column)value).getIdentifier());
	}

	public void handleDragOver(DropTargetDragEvent event)
	{
		// Accept drops below the first row, only when the drag started in another list.
		if (locationToIndex(event.getLocation()) < 1
			|| owner.getDragSourceList() == null || this == owner.getDragSourceList())
			event.rejectDrag();
		else
			event.acceptDrag(event.getDropAction());
	}

	// Overridden to disable autoscrolling in some conditions.
	public void autoscroll(Point cursorPosition)
	{
		// No autoscrolling while this list is the drag source.
		if (owner.getDragSourceList() != this)
			super.autoscroll(cursorPosition);
	}

	// Timer callback: replace the columns starting at the drop row with the dropped ones.
	public void actionPerformed(ActionEvent ev)
	{
		// Both fields are cleared before the work starts, so a later call cannot replay the same
		// drop.
		if (pendingItems != null && pendingIndex != -1)
		{
			IdentifierList source = pendingItems;
			pendingItems = null;
			int index = pendingIndex;
			pendingIndex = -1;
			// Columns are overwritten one by one from the drop row down, so dropping 3 items on
			// row 2 replaces rows 2, 3 and 4; items beyond the last row are ignored.
			int n = Math.min(source.size(), model.getSize() - index);
			for (int i = 0; i < n; i++)
			{
				Identifier id = (Identifier)source.elementAt(i);
				Column dest = (Column)model.getElementAt(index);
				// If a dropped column's type differs from the destination's type, the user must
				// confirm. Any answer but Yes returns at once: earlier replacements stay, and the
				// refresh below is skipped.
				if (owner.getQueryDefinition().findColumn(id).getType()
					!= dest.getType())
				{
					if (Dialogs.showConfirmDialog(
						owner, owner.resourceString(1073741861),
						owner.getBook().getApplicationName(), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
						return;
				}
				// Each dropped identifier replaces the destination column's identifier in the
				// query definition. index then moves to the next row.
				owner.getQueryDefinition().replaceColumn(0,
					id, dest.getIdentifier(), 0);
				index++;
			}
			// Reached only when every item was replaced without a refused confirmation.
			owner.refreshColumns();
			owner.repaint();
		}
	}

	public void handleDrop(DropTargetDropEvent dropEvent)
	{
		try
		{
			int insertionPoint = locationToIndex(dropEvent.getLocation());
			// JList gives -1 only for an empty list, and such a drop is rejected.
			if (insertionPoint > -1)
			{
				Transferable transfer = dropEvent.getTransferable();
				if (transfer.isDataFlavorSupported(IdentifierTransferable.FLAVOR))
				{
					pendingItems = (IdentifierList)transfer.getTransferData(
						IdentifierTransferable.FLAVOR);
					pendingIndex = insertionPoint;
					// The drop is reported complete before any column changes; the real work
					// happens in actionPerformed.
					dropEvent.getDropTargetContext().dropComplete(true);

					// Use the timer to call actionPerformed once the drop is complete.
					Timer dropFlash = new Timer(100, this);  // 100ms delay
					// Non-repeating, so actionPerformed runs once, about 100 ms later, on the
					// Swing event thread.
					dropFlash.setRepeats(false);
					dropFlash.start();
					return;
				}
			}
			// A transfer without the identifier flavor, or one that fails to read below, is
			// rejected and leaves the pending fields untouched.
			dropEvent.rejectDrop();
		}
		catch (IOException e) {
			dropEvent.rejectDrop();
		}
		catch (UnsupportedFlavorException ufe) {
			dropEvent.rejectDrop();
		}
	}

	/**
	 * Lets the anonymous mouse listener reach the private model.
	 */
	static DefaultListModel modelOf(ReportList list)
	{
		return list.model;
	}

	// Now we have to define a cell renderer if we display Columns and not Strings.
	private class ColumnCellRenderer extends DefaultListCellRenderer
		implements ListCellRenderer<Object>
	{
		// FYI, this method will be called several times for each visible cell,
		// so don't do any 1-time-only operations in it.
		public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
		{
			String name = "";
			boolean unique = false;
			boolean sorted = false;
			if (value instanceof Column)
			{
				Column column = (Column)value;
				// Row 0 is treated as the all-columns entry. When it is sorted, every row renders
				// in italic.
				Column all = (Column)list.getModel().getElementAt(0);
				name = column.getDisplayName();
				unique = column.isUnique();
				sorted = ReportList.this.owner.isSorted(column)
					|| ReportList.this.owner.isSorted(all);
			}

			// The superclass sets the text, colors and font first. The font is then overridden: a
			// sorted unique column, for example, becomes bold italic.
			super.getListCellRendererComponent(list, name, index, isSelected,
				cellHasFocus);

			if (sorted)
				setFont(list.getFont().deriveFont(Font.ITALIC
					| (unique ? Font.BOLD : 0)));
			else if (unique)
				setFont(list.getFont().deriveFont(Font.BOLD));
			return this;
		}
	}
}
