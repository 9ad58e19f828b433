/*
 * Runs a drag inside the application without the platform drag-and-drop system. A single instance
 * listens to AWT mouse and mouse-motion events, and start or startWithTarget arms it with the drag
 * data. While a drag runs, each mouse event updates the hovered component and finds the nearest
 * DragDropTarget ancestor, or the default target when there is none. That target gets ENTER and
 * EXIT when it changes, OVER on drag and DROP on release, and the event is then consumed. The
 * cursor a target returns is put on the root window; cursors set on descendants are saved and
 * cleared when the first cursor is applied, and restored when the drop finishes.
 */
package com.f1j.swing.common;

import com.quavivan.util.Obj;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.dnd.DragSource;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

/**
 * Follows a drag through the AWT mouse events, keeps the drag cursor on the
 * window and passes enter, over, exit and drop events to the drop targets.
 */

public class DragCursorManager extends Obj implements AWTEventListener
{
	// singleton
	private static DragCursorManager instance = new DragCursorManager();

	/**
	 * Set only while DROP is being dispatched and the drag torn down, so mouse events caused by
	 * the drop are ignored instead of being handled as part of the finished drag.
	 */
	private boolean inDrop;
	/**
	 * A drag is in progress only while this is non-null; eventDispatched leaves mouse events alone
	 * when it is null.
	 */
	private Object dragData;
	/**
	 * Used when no DragDropTarget is under the mouse and when a target rejects the drag; may be
	 * null.
	 */
	private DragDropTarget defaultDropTarget;
	private DragDropTarget dropTarget;
	private Component hoverComponent;
	private Component rootComponent;
	private Cursor savedCursor;		// of hover component
	/**
	 * Holds the cursors that descendants of the root had explicitly set before the drag, keyed by
	 * component, with the root's own cursor stored under the root. An empty table means the tree
	 * has not been walked yet in this drag.
	 */
	private Hashtable savedCursors = new Hashtable();
	private MouseEvent lastEvent;
	private Cursor dragCursor;

	public static void start(Object data, Cursor cursor, MouseEvent event)
	{
		instance.begin(data, cursor, null, event);
	}

	public static void startWithTarget(
		Object data, Cursor cursor, DragDropTarget defaultTarget, MouseEvent event)
	{
		instance.begin(data, cursor, defaultTarget, event);
	}

	/**
	 * A second call with the same data while a drag runs only replaces the cursor and the default
	 * target; a different data object throws InvalidDnDOperationException. The root is found by
	 * walking parents from the event's component up to the top-level container.
	 */
	private void begin(Object data, Cursor cursor, DragDropTarget defaultTarget, MouseEvent event)
	{
		// A null cursor falls back to the move-no-drop cursor, which setComponentCursor also uses
		// whenever it is given null.
		dragCursor = (cursor == null) ? DragSource.DefaultMoveNoDrop : cursor;
		defaultDropTarget = defaultTarget;

		if (dragData == null)
		{
			dragData = data;
			dropTarget = null;
			hoverComponent = null;
			lastEvent = event;
			rootComponent = event.getComponent();
			Container parent;
			while ((parent = rootComponent.getParent()) != null)
			{
				rootComponent = parent;
			}

			// dragData must already be set, because applyCursor does nothing without a drag, and
			// that first call is what saves and clears the descendants' cursors.
			applyCursor(cursor);
			// Picks the first drop target from the pressed component, which sends it ENTER.
			setHoverComponent(event.getComponent());
		}
		else if (dragData != data)
		{
			throw new InvalidDnDOperationException();
		}
	}

	/**
	 * @return the data of the current drag, or null
	 */
	static Object getCurrentData()
	{
		return instance.getDragData();
	}

	private Object getDragData()
	{
		return dragData;
	}

	private DragCursorManager()
	{
		// Registered once, when the singleton is created, so mouse and mouse-motion events reach
		// eventDispatched whether or not a drag is running.
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	/**
	 * On MOUSE_ENTERED the entered component becomes the hover component; for any other event the
	 * current one is kept, but setHoverComponent still runs so the drop target is looked up again
	 * and the cursor reapplied.
	 */
	private void updateHover()
	{
		if(lastEvent != null)
		{
			Component component = (lastEvent.getID() == MouseEvent.MOUSE_ENTERED) ?
				lastEvent.getComponent() : hoverComponent;
			setHoverComponent(component);
		}
	}

	private void setHoverComponent(Component component)
	{
		// The previous hover component gets back the cursor it had explicitly set, or null so it
		// inherits again.
		if(hoverComponent != null)
		{
			hoverComponent.setCursor(savedCursor);
		}
		hoverComponent = component;
		savedCursor = (hoverComponent != null && hoverComponent.isCursorSet()) ? hoverComponent.getCursor() : null;
		// The hover component shows the root's current cursor, so the drag cursor also appears
		// over a child that has its own cursor.
		setComponentCursor(hoverComponent, rootComponent.getCursor());
		for (Component c = hoverComponent; c != null; c = c.getParent())
		{
			if (c instanceof DragDropTarget)
			{
				setDropTarget((DragDropTarget)c);
				return;
			}
		}
		setDropTarget(null);
	}

	private void setDropTarget(DragDropTarget target)
	{
		// EXIT goes to the old target and ENTER to the new one only when the target actually
		// changes.
		DragDropTarget newTarget = (target == null) ? defaultDropTarget : target;
		if(dropTarget != newTarget)
		{
			dispatchDrag(DragDropEvent.EXIT);
			dropTarget = newTarget;
			dispatchDrag(DragDropEvent.ENTER);
		}
	}

	public void eventDispatched(AWTEvent event)
	{
		if (this.inDrop)	// drop causes reentrant calls
		{
			return;
		}

		if (event instanceof MouseEvent)
		{
			lastEvent = (MouseEvent)event;
			if (dragData != null)
			{
				// Runs before the switch so that DROP and OVER go to the target under the current
				// event.
				updateHover();

				switch(lastEvent.getID())
				{
					case MouseEvent.MOUSE_RELEASED:
						this.inDrop = true;
						try
						{
							dispatchDrag(DragDropEvent.DROP);
							finish();
							// Clearing dragData ends the drag: later mouse events are no longer
							// consumed, and the next start call is accepted.
							dragData = null;
							dropTarget = null;
							hoverComponent = null;
						}
						finally
						{
							this.inDrop = false;
						}
						break;

					case MouseEvent.MOUSE_DRAGGED:
						dispatchDrag(DragDropEvent.OVER);
						break;
				}
				// Every mouse event seen during a drag, the release included, is marked consumed.
				lastEvent.consume();
			}
		}
	}

	/**
	 * With no target, the drag cursor is shown. Otherwise the target handles the event and returns
	 * a cursor. If a target other than the default rejects anything but EXIT, the drag switches to
	 * the default target, which sends EXIT and ENTER, and the returned cursor is not applied. The
	 * check against the default target keeps that switch from repeating.
	 */
	private void dispatchDrag(int action)
	{
		if (dropTarget == null)
		{
			applyCursor((Cursor) null);
		}
		else
		{
			DragDropEvent dragEvent = new DragDropEvent(action, dropTarget, lastEvent);
			Cursor cursor = dropTarget.processDragDropEvent(dragEvent);
			if (dragEvent.isRejected() && action != DragDropEvent.EXIT
				&& dropTarget != defaultDropTarget)
			{
				// the target rejected the drag: fall back to the default target
				setDropTarget(defaultDropTarget);
			}
			else
			{
				applyCursor(cursor);
			}
		}
	}

	private void applyCursor(Cursor cursor)
	{
		// this method only traverses the tree one time
		// the first time a cursor is set after a
		// drag starts.
		if (dragData != null)
		{
			if (savedCursors.isEmpty())
			{
				// The root's cursor goes in first; once the table is non-empty, the tree walk is
				// not repeated during this drag.
				savedCursors.put(rootComponent, rootComponent.getCursor());
				saveCursors(rootComponent);
			}
			setComponentCursor(rootComponent, cursor);
		}
	}

	private void setComponentCursor(Component component, Cursor cursor)
	{
		if (cursor == null)
		{
			cursor = dragCursor;
		}
		component.setCursor(cursor);
	}

	/**
	 * Restores the hover component's own cursor and clears the root's so it inherits again. It
	 * then puts back every saved descendant cursor and empties the table, so the next drag walks
	 * the tree afresh.
	 */
	private void finish()
	{
		if (hoverComponent != null)
		{
			hoverComponent.setCursor(savedCursor);
		}
		rootComponent.setCursor( (Cursor)null);
		restoreCursors(rootComponent);
		savedCursors.clear();
	}

	/**
	 * Walks the whole tree depth-first. Children with an explicitly set cursor are recorded and
	 * cleared so they inherit the root's drag cursor; other children are removed from the table.
	 */
	private void saveCursors(Component component)
	{
		Cursor cursor = component.isCursorSet() ? component.getCursor() : null;
		if(component != rootComponent)
		{
			if(cursor == null)
			{
				savedCursors.remove(component);
			}
			else
			{
				savedCursors.put(component, cursor);
				component.setCursor(null);
			}
		}
		if(component instanceof Container)
		{
			Container container = (Container)component;
			for(int i = container.getComponentCount(); i-- > 0;)
			{
				saveCursors(container.getComponent(i));
			}
		}
	}

	/**
	 * Mirrors saveCursors: a component without an entry keeps whatever cursor it has now.
	 */
	private void restoreCursors(Component component)
	{
		if(component != rootComponent)
		{
			Cursor cursor = (Cursor)savedCursors.get(component);
			if (cursor != null)
			{
				component.setCursor(cursor);
			}
		}
		if(component instanceof Container)
		{
			Container container = (Container)component;
			for(int i = container.getComponentCount(); i-- > 0;)
			{
				restoreCursors(container.getComponent(i));
			}
		}
	}
}
