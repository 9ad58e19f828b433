/*
 * Exercises the drawing layer through a test page, Page, that acts as host, serializer and reader
 * and stores each anchor as a RectEdit rectangle. Drawings come from the page and share one
 * DrawingGroup per test. The round-trip tests write the group records and then a drawing's records
 * with RecordWriter. They read them back in that same order with DrawingRecordReader into a new
 * group. Other tests cover grouping, z-order and the packing of shape properties.
 */
package com.quavivan.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavivan.nio.ByteBuffer;
import com.quavivan.paint.EmuSize;
import com.quavivan.paint.LongRect;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Group;

import org.junit.Test;

/**
 * The drawing layer through its own classes: shapes kept in the drawing records, and
 * grouping and z-order of shapes, on a page that places shapes by plain rectangles.
 */
public class DrawingTest {
	/**
	 * An anchor that is a rectangle in drawing units.
	 */
	static class RectEdit extends Edit {
		/**
		 * Edges in drawing units, with no check that left ≤ right or top ≤ bottom.
		 */
		long left, top, right, bottom;

		RectEdit() {
		}

		RectEdit(long l, long t, long r, long b) {
			left = l;
			top = t;
			right = r;
			bottom = b;
		}

		/**
		 * Overwrites all four edges from the source, which must itself be a RectEdit or the cast
		 * fails.
		 */
		public void copy(Copyable source, CopyInfo info) {
			RectEdit e = (RectEdit) source;
			left = e.left;
			top = e.top;
			right = e.right;
			bottom = e.bottom;
		}
	}

	/**
	 * A page that keeps anchors as rectangles, allows every change, and writes an anchor as four
	 * ints in its client anchor record.
	 */
	static class Page implements DrawingHost, ShapeSerializer, ShapeReader {
		public SheetDrawing createDrawing(DrawingGroup group) {
			// The page passes itself as the drawing's host.
			return new SheetDrawing(this, group);
		}

		public Edit createAnchor(Edit edit, ShapeAnchor anchor) {
			// The edit is returned unchanged, so every anchor in these tests stays a RectEdit.
			return edit;
		}

		public ShapeAnchor toShapeAnchor(Edit edit) {
			return null;
		}

		public void getBounds(Edit edit, LongRect r) {
			RectEdit e = (RectEdit) edit;
			r.set(e.left, e.top, e.right, e.bottom);
		}

		public void setBounds(Edit edit, LongRect r) {
			RectEdit e = (RectEdit) edit;
			e.left = r.left;
			e.top = r.top;
			e.right = r.right;
			e.bottom = r.bottom;
		}

		public void getSize(Edit edit, EmuSize size) {
			RectEdit e = (RectEdit) edit;
			// Width is right minus left, so the rectangle 100, 200, 300, 400 gives a size of 200
			// by 200.
			size.first = e.right - e.left;
			size.second = e.bottom - e.top;
		}

		public void setSize(Edit edit, long width, long height) {
			RectEdit e = (RectEdit) edit;
			// The left and top edges stay fixed and only right and bottom move.
			e.right = e.left + width;
			e.bottom = e.top + height;
		}

		public void applyPaint(Edit edit, EmuSize paintBounds) {
		}

		public void prepareAnchor(DrawObject shape) {
		}

		public void commitAnchor(DrawObject shape) {
		}

		public void checkChangesAllowed(DrawObject shape) {
		}

		public void checkSelectionAllowed(DrawObject shape) {
		}

		public void addShape(DrawObject shape) {
		}

		public TextBody createTextBody() {
			return new TextBody();
		}

		public ShapeFormat createFormat(ShapeList layout) {
			// Takes the layer from the first shape's container, so an empty list fails here.
			return new ShapeFormat(layout.get(0).container.layer);
		}

		public void writeObject(ByteBuffer buffer, Object owner, Edit edit, DrawingHost host) {
			RectEdit e = (RectEdit) edit;
			// Each long edge is narrowed to an int, so coordinates must fit in an int to survive a
			// round trip.
			buffer.putInt((int) e.left);
			buffer.putInt((int) e.top);
			buffer.putInt((int) e.right);
			buffer.putInt((int) e.bottom);
		}

		public void writeShape(ByteBuffer buffer, Object owner, DrawObject shape) {
		}

		public void writeShapeData(ByteBuffer buffer, Object owner, DrawObject shape) {
		}

		public int sizeOf(Object owner) {
			return 0;
		}

		public void attachToCell(DrawingHost host, SheetDrawing drawing) {
		}

		public Edit readObject(Object owner, byte[] data, int offset, int length) {
			ByteBuffer b = ByteBuffer.wrap(data, offset, length);
			// The four ints are read in the order writeObject wrote them, left, top, right,
			// bottom, and that order must stay in step with writeObject.
			return new RectEdit(b.getInt(), b.getInt(), b.getInt(), b.getInt());
		}

		public DrawObject readShape(Object owner, DrawObject shape, byte[] data, int offset, int length) {
			// Returns the shape it was given, so the reader's own decoding stands.
			return shape;
		}

		public void readShapeData(Object owner, DrawObject shape, byte[] data, int offset, int length) {
		}
	}

	private final Page page = new Page();
	/**
	 * JUnit builds a new instance for each test, so every test starts with a fresh page and group.
	 */
	private final DrawingGroup group = new DrawingGroup(new Group());

	private SheetDrawing newDrawing() {
		// Drawings are created through the page and then added to the shared group that the tests
		// write out.
		SheetDrawing drawing = page.createDrawing(group);
		group.addDrawing(drawing);
		return drawing;
	}

	private static byte[] bytes(ByteBuffer b) {
		// The position is reset to 0 so the copy always runs from the start of the buffer up to
		// its limit, whatever was read or written before.
		byte[] data = new byte[b.limit()];
		b.setPosition(0);
		b.get(data, 0, data.length);
		return data;
	}

	@Test
	public void shapesKeptInDrawingRecords() throws Exception {
		SheetDrawing drawing = newDrawing();
		DrawObject oval = drawing.addShape((short) 1, new RectEdit(100, 200, 300, 400));
		oval.flippedH = true;
		DrawObject line = drawing.addShape((short) 2, new RectEdit(10, 20, 30, 40));
		line.setInt((short) 459, 19050);

		RecordWriter writer = new RecordWriter(page);
		// Group records are written first and read back first below, before the drawing records
		// that are read against them.
		byte[] groupRecords = bytes(writer.writeSheet(group));
		byte[] drawingRecords = bytes(writer.writeObject(drawing, null));

		DrawingGroup read = new DrawingGroup(new Group());
		DrawingRecordReader reader = new DrawingRecordReader(page);
		reader.read(read, null, groupRecords, 0, groupRecords.length);
		SheetDrawing back = reader.readObject(null, page, drawingRecords, 0, drawingRecords.length);

		assertEquals(2, back.getShapeCount());
		DrawObject first = back.getShape(0);
		assertEquals(1, first.getAutoShape());
		assertTrue(first.isHorizontalFlip2());
		// right comes back as 300, which shows the anchor passed through writeObject and
		// readObject.
		assertEquals(300, ((RectEdit) first.peekAttributes()).right);
		DrawObject second = back.getShape(1);
		assertEquals(2, second.getAutoShape());
		assertEquals(19050, second.getInt((short) 459));
		assertTrue(second.getBoolean((short) 508));
		// The serial survives the round trip, so the shape read back matches the original oval.
		assertEquals(oval.getSerial(), first.getSerial());
	}

	@Test
	public void picturesAreStoredOnceAndKeptInRecords() throws Exception {
		// A 3 by 2 pixel image encoded as PNG serves as picture data.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", png);
		byte[] data = png.toByteArray();

		SheetDrawing drawing = newDrawing();
		PictureShape first = (PictureShape) drawing.addPicture(data, new RectEdit(0, 0, 30, 20));
		// The same bytes are added once as an array and once as a stream. They are stored a single
		// time in the group, and that entry counts two references.
		PictureShape second = (PictureShape) drawing.addPicture(new java.io.ByteArrayInputStream(data), new RectEdit(50, 0, 80, 20));
		assertEquals(1, group.pictures.getSize());
		assertEquals(2, first.getPicture().refCount);
		assertTrue(first.getPicture() == second.getPicture());
		// widthUnits is the pixel width times 9525, so 3 pixels give 28575.
		assertEquals(3 * 9525, first.getMetrics().widthUnits);

		RecordWriter writer = new RecordWriter(page);
		byte[] groupRecords = bytes(writer.writeSheet(group));
		byte[] drawingRecords = bytes(writer.writeObject(drawing, null));
		DrawingGroup read = new DrawingGroup(new Group());
		DrawingRecordReader reader = new DrawingRecordReader(page);
		reader.read(read, null, groupRecords, 0, groupRecords.length);
		SheetDrawing back = reader.readObject(null, page, drawingRecords, 0, drawingRecords.length);

		assertEquals(1, read.pictures.getSize());
		assertEquals(2, read.pictures.getEntry(0).refCount);
		assertTrue(java.util.Arrays.equals(data, read.pictures.getEntry(0).getData()));
		// Index 1 is the second picture, which reads back with the same bytes through the shared
		// entry.
		PictureShape shape = (PictureShape) back.getShape(1);
		assertTrue(java.util.Arrays.equals(data, shape.getPicture().getData()));
	}

	@Test
	public void groupUngroupAndRegroupKeepPlaces() throws Exception {
		SheetDrawing drawing = newDrawing();
		DrawObject a = drawing.addShape((short) 0, new RectEdit(0, 0, 100, 100));
		DrawObject b = drawing.addShape((short) 1, new RectEdit(200, 50, 400, 150));

		// Grouping leaves one top-level shape. Its anchor spans both children, so right takes b's
		// 400.
		DrawObject grouped = new ShapeRangeImpl(drawing, new DrawObject[] { a, b }).group(null);
		assertEquals(1, drawing.getShapeCount());
		assertTrue(grouped.isGroupShape());
		assertEquals(400, ((RectEdit) grouped.peekAttributes()).right);
		assertFalse(a.hasClientAnchor());

		// Ungrouping returns both shapes, with b back at left 200 and bottom 150 as it was added.
		new ShapeRangeImpl(drawing, new DrawObject[] { grouped }).ungroup(null);
		assertEquals(2, drawing.getShapeCount());
		RectEdit placed = (RectEdit) b.peekAttributes();
		assertEquals(200, placed.left);
		assertEquals(150, placed.bottom);

		ShapeRange range = new ShapeRangeImpl(drawing, new DrawObject[] { a }).getShapeRange();
		assertTrue(range.canRegroup());
		// Regrouping starts from a alone and rebuilds the group with both of its former members.
		DrawObject again = new ShapeRangeImpl(drawing, new DrawObject[] { a }).regroup(null);
		assertEquals(1, drawing.getShapeCount());
		assertEquals(2, ((ShapeStyle) again).getChildCount());
	}

	@Test
	public void zOrderMovesWithinTheGroup() throws Exception {
		SheetDrawing drawing = newDrawing();
		DrawObject a = drawing.addShape((short) 0, new RectEdit(0, 0, 10, 10));
		DrawObject b = drawing.addShape((short) 1, new RectEdit(0, 0, 10, 10));
		DrawObject c = drawing.addShape((short) 3, new RectEdit(0, 0, 10, 10));

		// Starting order is a, b, c at positions 0, 1, 2. Bringing a to the front gives b, c, a,
		// so a is at 2 and b at 0.
		a.getShape().bringToFront();
		assertEquals(2, a.getShape().getZOrderPosition());
		assertEquals(0, b.getZOrderPosition2());
		// Sending c backward swaps it with b, which gives c at 0.
		c.getShape().sendBackward();
		assertEquals(0, c.getZOrderPosition2());
		assertEquals(2, b.getShape().setZOrder(new ZOrderAction((short) 0)));
	}

	@Test
	public void booleanPropertiesShareTheirGroupBits() {
		ShapeProperties p = new ShapeProperties();
		// Properties 508 and 507 are stored in one shared property. Clearing 508 keeps 507 set,
		// and the count stays 1.
		p.setBoolean((short) 508, true);
		p.setBoolean((short) 507, true);
		p.setBoolean((short) 508, false);
		assertFalse(p.getBoolean((short) 508));
		assertTrue(p.getBoolean((short) 507));
		assertEquals(1, p.getPropertyCount());
		p.setDouble((short) 4, 90.0);
		// The double is kept as an int with 16 fraction bits, so 90.0 reads as 90 << 16, which is
		// 5898240.
		assertEquals(90 << 16, p.getInt((short) 4));
		assertEquals(90.0, p.getDouble((short) 4), 0.0);
	}
}
