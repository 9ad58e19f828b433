/*
 * Drives a controller's mouse handling through a stub adapter and one recording tool, then checks
 * the phases the tool logs. Each test sets the adapter's position fields, calls mouseDown,
 * mouseMove and mouseUp on the controller, and reads the log. findMouseHandler decides whether a
 * gesture starts at all, and the adapter must be initialised with the controller before any mouse
 * call.
 */
package com.f1j.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.f1j.ui.UIPanel;
import com.quavivan.paint.Painter;
import com.quavivan.util.RscBase;

import org.junit.Test;

/**
 * How a handle routes the mouse to its tools (drag gestures: a press starts the
 * tool under the mouse, moves drag it, the release drops it, Escape cancels it).
 */
public class MouseRoutingTest {

	/** an adapter whose mouse position the test sets */
	static class TestAdapter extends Adapter {
		/**
		 * Positions returned by getMouseX and getMouseY. They start at 0, so a test that never
		 * sets them presses at 0.
		 */
		int x, y;

		public UIPanel getPanel() { return null; }
		public boolean isFocus() { return true; }
		public void getLock() { }
		public void releaseLock() { }
		public int getMouseX() { return x; }
		public int getMouseY() { return y; }
		public boolean isShiftDown() { return false; }
		public boolean isControlDown() { return false; }
		public boolean isAltDown() { return false; }
		/**
		 * The left button always reads as down, so every press can start a gesture.
		 */
		public boolean isLeftButtonDown() { return true; }
		public boolean isPopupTrigger() { return false; }
		public Object getMouseComponent() { return null; }
		public void setAllowChangeSelection(boolean allow) { }
		public int getUILocale() { return 1033; }
		public String editText(String t, String s, int r, int c, int a, int b) { return null; }
		public int messageBox(String m, String t, short s) { return 1; }
		public int getRGB(int index) { return 0; }
		public Painter acquirePainter() { return null; }
		public short createCursor(RscBase rsc, int id) { return 0; }
		public PrintJob createPrintJob(PrintController pc, Object job) { return null; }
		public PrintJob createPreviewJob(PrintController pc) { return null; }
	}

	/** records the phases it goes through */
	static class RecordingTool extends MouseHandler {
		final StringBuilder log = new StringBuilder();
		boolean over = true;

		RecordingTool(ShapeHandle owner) {
			// 12 is the cursor the controller reports while this tool is under the mouse, as the
			// last test checks.
			super(owner, (short) 12, false);
		}

		public boolean matches() { return over; }
		public boolean begin() { log.append("begin@").append(getX()).append(' '); return true; }
		public boolean drag() { log.append("drag@").append(getX()).append(' '); return true; }
		public boolean drop() { log.append("drop "); return true; }
		public boolean click() { log.append("click "); return true; }
		public boolean end() { log.append("end"); return true; }
	}

	static class OneToolController extends Controller {
		RecordingTool tool;

		OneToolController() {
			super(null);
			// The controller itself is passed as the owning handle.
			tool = new RecordingTool(this);
		}

		/**
		 * Offers the tool in slot 0 only when it matches. Returning false means no tool is under
		 * the mouse.
		 */
		protected boolean findMouseHandler(MouseHandler[] handlers) {
			if (!tool.matches())
				return false;
			handlers[0] = tool;
			return true;
		}
	}

	private OneToolController setUp(TestAdapter a) {
		OneToolController c = new OneToolController();
		// Connects adapter and controller; mouse calls before this would not reach the
		// controller's adapter.
		a.init(null, c);
		return c;
	}

	@Test
	public void pressMoveReleaseDragsAndDrops() {
		TestAdapter a = new TestAdapter();
		OneToolController c = setUp(a);
		a.x = 5;
		c.mouseDown();
		assertTrue(c.isTracking());
		a.x = 9;
		c.mouseMove();
		// The mouse moved between press and release, so the release drops instead of clicking.
		c.mouseUp();
		assertFalse(c.isTracking());
		assertEquals("begin@5 drag@9 drop end", c.tool.log.toString());
	}

	@Test
	public void releaseInPlaceIsAClickAndEscapeCancels() {
		TestAdapter a = new TestAdapter();
		OneToolController c = setUp(a);
		c.mouseDown();
		// Press and release at the same place give click and no drag or drop.
		c.mouseUp();
		assertEquals("begin@0 click end", c.tool.log.toString());

		c.tool.log.setLength(0);
		c.mouseDown();
		// 27 is the Escape key code. It is consumed, tracking stops and the tool is marked
		// canceled, so the later release logs only end.
		assertTrue(c.handleKey(null, 27));
		assertFalse(c.isTracking());
		assertTrue(c.tool.isCanceled());
		c.mouseUp();
		assertEquals("begin@0 end", c.tool.log.toString());
	}

	@Test
	public void noToolUnderTheMouseMeansNoGestureAndDefaultCursor() {
		TestAdapter a = new TestAdapter();
		OneToolController c = setUp(a);
		c.tool.over = false;
		c.mouseDown();
		assertFalse(c.isTracking());
		// Without a matching tool the press starts nothing and the cursor stays 0.
		assertEquals(0, c.getCursor());
		c.tool.over = true;
		c.mouseMove();
		assertEquals(12, c.getCursor());
	}
}
