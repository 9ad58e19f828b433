package com.quavivan.drawing;

import com.quavivan.paint.EmuSize;

import com.f1j.imagex.ImageFormat;
import com.quavivan.nio.ByteBuffer;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.Array;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Guid;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.Lockable;
import com.quavivan.util.Obj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The drawing of one sheet or chart: the root group (patriarch) whose children are the top-level
 * shapes in z-order, the page that hosts it (factory), the group it belongs to (layer), its id
 * and shape id range, and the groups that can still be regrouped. Changes are collected by the
 * registry for undo.
 */
public class SheetDrawing extends Obj implements Lockable, Drawable {
	public DrawingGroup layer;
	public DrawingHost factory;
	public ShapeList layout;
	public Updater registry = new Updater();
	public int drawingId;
	public int lastShapeId;
	public int clusterIndex;

	/**
	 * The root has no owner; its children are the top-level shapes.
	 */
	private ShapeStyle root;
	private Array regroupItems = new Array(RegroupInfo.class);
	private int changeCount;

	public SheetDrawing() {
	}

	/**
	 * An empty drawing in the group that takes its host from the drawing it is copied from.
	 */
	public SheetDrawing(DrawingGroup layer) {
		// factory stays null until copy takes it from the source.
		this(null, layer);
	}

	public SheetDrawing(DrawingHost factory, DrawingGroup layer) {
		this.factory = factory;
		this.layer = layer;
		this.root = new ShapeStyle(this, null);
		this.layout = new ShapeList(this);
	}

	public ShapeStyle getRootShape() {
		return root;
	}

	public void getLock() {
		// The lock is the group's, so layer must be set.
		layer.getLock();
	}

	public void releaseLock() {
		layer.releaseLock();
	}

	public boolean isEmpty() {
		return root.getChildCount() == 0;
	}

	/**
	 * Number of top-level shapes.
	 */
	public int getShapeCount() {
		return root.getChildCount();
	}

	/**
	 * The top-level shape at the given z-order position.
	 */
	public DrawObject getShape(int index) {
		return root.getChild(index);
	}

	public int indexOf(DrawObject shape) {
		return root.children.indexOf(shape);
	}

	/**
	 * Position of the shape among the children of its group.
	 */
	public int getZOrderPosition(DrawObject shape) {
		ShapeStyle owner = shape.getOwner();
		// A shape with no owner (the root) reports 0.
		return owner == null ? 0 : owner.children.indexOf(shape);
	}

	public int getObjectCount() {
		return layout.getCount();
	}

	public ShapeList getObjectStore() {
		return layout;
	}

	// --------------------------- adding shapes ---------------------------------

	/**
	 * Adds an auto shape of the given kind (rectangle 0, oval 1, line 2, text box 3) at the anchor,
	 * in front of the others, with the default fill and line.
	 */
	public DrawObject addShape(short autoShape, Edit anchor) throws AccessDeniedException {
		SimpleShape shape = new SimpleShape(this, root, autoShape);
		shape.storeAttributes(anchor);
		shape.setDefaults();
		root.addShape(shape, true);
		return shape;
	}

	/**
	 * Adds a picture from image data; the data goes to the group's picture store once, and shapes
	 * with the same picture share it.
	 */
	public DrawObject addPicture(byte[] data, Edit anchor) throws AccessDeniedException, InvalidArgumentException {
		ImageFormat format = ImageFormat.findFormat(ByteBuffer.wrap(data));
		if (format == com.f1j.imagex.ImageFormats.GIF) {
			// the picture store has no GIF type: the picture is kept as PNG
			data = new com.f1j.image.TrueColorEncoder().encode(new com.f1j.image.GifDecoder().decode(data, 0));
			format = com.f1j.imagex.ImageFormats.PNG;
		}
		int type = PictureEntry.typeOf(format);
		if (type < 0)
			throw new InvalidArgumentException();
		// The MD5 of the bytes is the picture's uid, so the same bytes reuse one store entry.
		Guid uid = digest(data);
		int index = layer.pictures.find(uid);
		if (index < 0) {
			// A new entry is appended, so its index is the last one.
			layer.pictures.add(new PictureEntry(data, format, null, (short) 0, 0, uid, uid, false, layer.getGroup(), 255));
			index = layer.pictures.getSize() - 1;
		}
		PictureEntry entry = layer.pictures.getEntry(index);
		// The count rises for every shape, whether its entry is new or shared.
		entry.refCount++;
		PictureShape shape = new PictureShape(this, root);
		shape.storeAttributes(anchor);
		// Property 260 holds the store index counted from 1; 0 means none.
		shape.setIndex((short) 260, index + 1);
		// a picture anchored at a cell alone takes its own size
		EmuSize size = new EmuSize();
		if (factory != null) {
			factory.getSize(anchor, size);
			// Zero width and height mean the anchor has no extent of its own.
			if (size.first == 0 && size.second == 0) {
				shape.getOriginalSize(size);
				factory.setSize(anchor, size.first, size.second);
			}
		}
		root.addShape(shape, true);
		return shape;
	}

	public DrawObject addPicture(InputStream stream, Edit anchor) throws AccessDeniedException, InvalidArgumentException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			int n;
			// Reads until read returns -1 at the end of the stream.
			while ((n = stream.read(buf)) > 0)
				out.write(buf, 0, n);
		} catch (IOException e) {
			// A read failure is reported as a bad argument.
			throw new InvalidArgumentException();
		}
		return addPicture(out.toByteArray(), anchor);
	}

	/**
	 * Adds the object the spec describes (a form control or a chart) at the anchor.
	 */
	public DrawObject addObject(ObjectSpec spec, Edit anchor) throws AccessDeniedException {
		DrawObject shape = spec.createShape(this, root);
		shape.storeAttributes(anchor);
		root.addShape(shape, true);
		return shape;
	}

	private static Guid digest(byte[] data) {
		try {
			return new Guid(MessageDigest.getInstance("MD5").digest(data));
		} catch (java.security.NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A group made of shapes that were top-level, added in front of the others.
	 */
	public void addGroup(ShapeStyle group) throws AccessDeniedException {
		root.addShape(group, true);
	}

	/**
	 * Takes the shape out of its group; a group left with no children goes too.
	 */
	public void removeShape(DrawObject shape) {
		ShapeStyle owner = shape.getOwner();
		if (owner == null)
			return;
		owner.children.remove(shape);
		// A shape with no owner is in no group, and nothing happens.
		shape.setOwner(null);
		// Recurses upward: a group left empty leaves its own owner. The root is never removed, and
		// each level counts a change.
		if (owner != root && owner.getChildCount() == 0)
			removeShape(owner);
		fireChanged();
	}

	// --------------------------- finding shapes ---------------------------------

	/**
	 * The shape with the given id, searched in groups as well.
	 */
	public DrawObject findShape(int id) throws InvalidArgumentException {
		DrawObject found = root.findSerial(id);
		if (found == null)
			throw new InvalidArgumentException();
		return found;
	}

	public ShapeRangeImpl findShapes(int[] ids) throws InvalidArgumentException {
		DrawObject[] shapes = new DrawObject[ids.length];
		for (int i = 0; i < ids.length; i++)
			shapes[i] = findShape(ids[i]);
		return new ShapeRangeImpl(this, shapes);
	}

	public ShapeRangeImpl getAllShapes() {
		DrawObject[] shapes = new DrawObject[getShapeCount()];
		for (int i = 0; i < shapes.length; i++)
			shapes[i] = getShape(i);
		return new ShapeRangeImpl(this, shapes);
	}

	/**
	 * Gives every shape, groups included, an id from the given first id on; returns the next free
	 * id.
	 */
	int numberShapes(int firstId) {
		return root.numberShapes(firstId);
	}

	/**
	 * The drawing as the public API sees it; every call takes the lock of the group.
	 */
	public Drawing getDrawing() {
		// A new wrapper on each call. Each method holds the lock around one call, and the anchor
		// methods need factory to be set.
		return new Drawing() {
			public void getLock() {
				SheetDrawing.this.getLock();
			}

			public void releaseLock() {
				SheetDrawing.this.releaseLock();
			}

			public Shape addShape(EAutoShape type, ShapeAnchor anchor) throws AccessDeniedException, com.quavivan.util.F1Exception {
				getLock();
				try {
					return SheetDrawing.this.addShape(type.getResourceId(), factory.createAnchor(null, anchor)).getShape();
				} finally {
					releaseLock();
				}
			}

			public Shape addPicture(byte[] data, ShapeAnchor anchor) throws AccessDeniedException, InvalidArgumentException {
				getLock();
				try {
					return SheetDrawing.this.addPicture(data, factory.createAnchor(null, anchor)).getShape();
				} finally {
					releaseLock();
				}
			}

			public Shape addPicture(InputStream data, ShapeAnchor anchor) throws AccessDeniedException, InvalidArgumentException {
				getLock();
				try {
					return SheetDrawing.this.addPicture(data, factory.createAnchor(null, anchor)).getShape();
				} finally {
					releaseLock();
				}
			}

			public Shape findShape(int id) throws InvalidArgumentException {
				getLock();
				try {
					return SheetDrawing.this.findShape(id).getShape();
				} finally {
					releaseLock();
				}
			}

			public ShapeRange findShapes(int[] ids) throws InvalidArgumentException {
				getLock();
				try {
					return SheetDrawing.this.findShapes(ids).getShapeRange();
				} finally {
					releaseLock();
				}
			}

			public ShapeRange getAllShapes() {
				getLock();
				try {
					return SheetDrawing.this.getAllShapes().getShapeRange();
				} finally {
					releaseLock();
				}
			}

			public Shape getShape(int i) {
				getLock();
				try {
					return SheetDrawing.this.getShape(i).getShape();
				} finally {
					releaseLock();
				}
			}

			public int getShapeCount() {
				getLock();
				try {
					return SheetDrawing.this.getShapeCount();
				} finally {
					releaseLock();
				}
			}
		};
	}

	// --------------------------- regrouping ---------------------------------

	public boolean hasRegroupItems() {
		return regroupItems.getSize() > 0;
	}

	public Array getRegroupItems() {
		return regroupItems;
	}

	public boolean canRegroup() {
		return hasRegroupItems();
	}

	/**
	 * Remembers an ungrouped group under the id its shapes keep as regroup key.
	 */
	public void addRegroupInfo(RegroupInfo info) {
		regroupItems.add(info);
	}

	public RegroupInfo getRegroupInfo(int groupId) throws InvalidStateException {
		// Searches newest first, so the latest item with the id wins.
		for (int i = regroupItems.getSize(); i-- > 0;) {
			RegroupInfo info = (RegroupInfo) regroupItems.get(i);
			if (info.groupId == groupId)
				return info;
		}
		throw new InvalidStateException(InvalidStateException.eRegroupUnavailable);
	}

	public void removeRegroupInfo(RegroupInfo info) {
		regroupItems.remove(info);
	}

	/**
	 * A free regroup id, above every id in use.
	 */
	public short nextRegroupId() {
		int max = 0;
		for (int i = regroupItems.getSize(); i-- > 0;)
			max = Math.max(max, ((RegroupInfo) regroupItems.get(i)).groupId);
		// One above the largest id in use; 1 when there are none.
		return (short) (max + 1);
	}

	// --------------------------- change notice ---------------------------------

	/**
	 * Counts a change of a shape; views compare the count to know when to rebuild.
	 */
	public void fireChanged() {
		// Only counts; nothing is notified here.
		changeCount++;
	}

	public void markChanged() {
		fireChanged();
	}

	public void refresh() {
		fireChanged();
	}

	public int getChangeCount() {
		return changeCount;
	}

	// --------------------------- copy ---------------------------------

	public void copy(Copyable source, CopyInfo info) {
		copy((SheetDrawing) source, info);
	}

	/**
	 * Copies the shapes (as a copy of the root group), ids and regroup items of the source.
	 */
	public void copy(SheetDrawing source, CopyInfo info) {
		// A drawing's own host and group are kept when set, and taken from the source otherwise.
		if (factory == null)
			factory = source.factory;
		if (layer == null)
			layer = source.layer;
		drawingId = source.drawingId;
		lastShapeId = source.lastShapeId;
		clusterIndex = source.clusterIndex;
		// The shapes copied here belong to this drawing: the copy info names it as the state the
		// clones attach to, and keeps the undo flags of the copy it runs in.
		UndoCopyInfo undo = new UndoCopyInfo(this, source, info);
		if (info instanceof UndoCopyInfo) {
			undo.setUndoFlags(((UndoCopyInfo) info).getUndoFlags());
			undo.setSaveUndo(((UndoCopyInfo) info).isSaveUndo());
		}
		root = (ShapeStyle) source.root.clone(undo);
		// The root must have no owner; findSerial relies on that to skip it.
		root.setOwner(null);
		// The object store is rebuilt for this drawing, not copied from the source.
		layout = new ShapeList(this);
		// Regroup items are cloned with the outer copy info, not the undo one.
		regroupItems = (Array) source.regroupItems.clone(info);
		fireChanged();
	}
}
