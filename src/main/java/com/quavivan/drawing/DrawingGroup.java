/*
 * Holds a book's sheet drawings, the shared picture list, the shape-id cluster tables and a small
 * ring of recent colours. Drawings are added under the id they were read with, which binds them to
 * any cluster entry already read for that id. Before writing, prepare renumbers the non-empty
 * drawings from 1 and gives each one cluster of 1024 shape ids. Locking is passed on to the book's
 * Group, and copy takes the source's group when none was given.
 */
package com.quavivan.drawing;

import com.quavivan.paint.Palette;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Group;
import com.quavivan.util.Lockable;
import com.quavivan.util.Obj;

/**
 * The drawings of one book: the drawing of each sheet, the picture store they share, the shape id
 * clusters (1024 ids each) handed out to the drawings, and the most recently used colors. Its lock
 * is the lock of the book's group.
 */
public class DrawingGroup extends Obj implements Lockable, DrawingContext {
	private Group group;

	/**
	 * Gives fills and lines their palette; set by the host.
	 */
	public DrawingContext context;

	public SheetDrawing[] drawings = new SheetDrawing[0];
	public PictureList pictures = new PictureList();

	public int maxShapeId;
	public int maxDrawingId;
	/**
	 * Parallel arrays with one entry per cluster: the owning drawing id, the drawing itself once
	 * bound, and the number of shape ids used in it.
	 */
	public int[] clusterDrawingIds = new int[0];
	public SheetDrawing[] clusterDrawings = new SheetDrawing[0];
	public int[] clusterShapeCounts = new int[0];

	/**
	 * Ring of the eight most recently added colours; the first colorCount entries are valid and
	 * colorCursor is the next slot to overwrite.
	 */
	public int[] colors = new int[8];
	public int colorCount;
	public int colorCursor;

	public DrawingGroup() {
	}

	public DrawingGroup(Group group) {
		this.group = group;
	}

	public Group getGroup() {
		return group;
	}

	/**
	 * The palette of the host's context that shape colors index into.
	 */
	public Palette getPalette() {
		return context == null ? null : context.getPalette();
	}

	public void getLock() {
		group.getLock();
	}

	public void releaseLock() {
		group.releaseLock();
	}

	/**
	 * Copy information for cloning shape data inside this group.
	 */
	public CopyInfo getCopyInfo() {
		return new CopyInfo(group);
	}

	/**
	 * True when no drawing holds a shape.
	 */
	public boolean isEmpty() {
		// With no drawings at all, the group counts as empty.
		for (int i = 0; i < drawings.length; i++) {
			if (!drawings[i].isEmpty())
				return false;
		}
		return true;
	}

	/**
	 * Adds a drawing under the given drawing id and binds it to the cluster read for that id.
	 */
	public void addDrawing(SheetDrawing drawing, int drawingId) {
		drawing.drawingId = drawingId;
		drawing.layer = this;
		// The array is copied one larger on every add, keeping insertion order.
		SheetDrawing[] grown = new SheetDrawing[drawings.length + 1];
		System.arraycopy(drawings, 0, grown, 0, drawings.length);
		grown[drawings.length] = drawing;
		drawings = grown;
		maxDrawingId = Math.max(maxDrawingId, drawingId);
		// Every unbound cluster entry carrying this drawing id is bound, so one drawing can own
		// several clusters read from a file.
		for (int i = 0; i < clusterDrawingIds.length; i++) {
			if (clusterDrawingIds[i] == drawingId && clusterDrawings[i] == null)
				clusterDrawings[i] = drawing;
		}
	}

	/**
	 * Adds a drawing under the next free drawing id.
	 */
	public void addDrawing(SheetDrawing drawing) {
		// The next id is one above the highest used so far, for example 4 after drawings 1 and 3.
		addDrawing(drawing, maxDrawingId + 1);
	}

	public void removeDrawing(SheetDrawing drawing) {
		// Matches by identity; a drawing that is not present leaves the array unchanged.
		for (int i = 0; i < drawings.length; i++) {
			if (drawings[i] == drawing) {
				SheetDrawing[] shrunk = new SheetDrawing[drawings.length - 1];
				System.arraycopy(drawings, 0, shrunk, 0, i);
				System.arraycopy(drawings, i + 1, shrunk, i, shrunk.length - i);
				drawings = shrunk;
				return;
			}
		}
	}

	/**
	 * Numbers the drawings and their shapes before writing: each drawing that holds shapes gets the
	 * next drawing id and one cluster, and its shapes the ids of that cluster.
	 */
	public void prepare() {
		int used = 0;
		for (int i = 0; i < drawings.length; i++) {
			if (!drawings[i].isEmpty())
				used++;
		}
		clusterDrawingIds = new int[used];
		clusterDrawings = new SheetDrawing[used];
		clusterShapeCounts = new int[used];
		maxShapeId = 0;
		maxDrawingId = 0;
		int c = 0;
		for (int i = 0; i < drawings.length; i++) {
			SheetDrawing d = drawings[i];
			if (d.isEmpty())
				continue;
			// For drawings A (3 shapes), B (empty) and C (2 shapes), A gets id 1, cluster 0 and
			// shape ids from 1024, so if numbering returns 1027 its last id is 1026 and its count
			// 3. C gets id 2, cluster 1 and ids from 2048, and B is skipped and keeps its old id.
			d.drawingId = c + 1;
			d.clusterIndex = c;
			int next = d.numberShapes((c + 1) * 1024);
			d.lastShapeId = next - 1;
			clusterDrawingIds[c] = d.drawingId;
			clusterDrawings[c] = d;
			clusterShapeCounts[c] = next - (c + 1) * 1024;
			// maxShapeId ends as the id after the highest one used, not the highest itself.
			maxShapeId = Math.max(maxShapeId, next);
			maxDrawingId = d.drawingId;
			c++;
		}
	}

	/**
	 * Adds a color to the most recently used colors, replacing the oldest when full.
	 */
	public void addColor(int rgb) {
		for (int i = 0; i < colorCount; i++) {
			// A colour already in the ring is not added again and does not move.
			if (colors[i] == rgb)
				return;
		}
		colors[colorCursor] = rgb;
		// After eight distinct colours the cursor is back at 0, so the ninth overwrites the first.
		colorCursor = (colorCursor + 1) % colors.length;
		if (colorCount < colors.length)
			colorCount++;
	}

	public void copy(Copyable source, CopyInfo info) {
		copy((DrawingGroup) source, info);
	}

	/**
	 * Copies the pictures, ids and colors and a copy of every drawing, which then belongs to this
	 * group.
	 */
	public void copy(DrawingGroup source, CopyInfo info) {
		if (group == null)
			group = source.group;
		context = source.context;
		pictures = (PictureList) source.pictures.clone(info);
		maxShapeId = source.maxShapeId;
		maxDrawingId = source.maxDrawingId;
		clusterDrawingIds = source.clusterDrawingIds.clone();
		clusterShapeCounts = source.clusterShapeCounts.clone();
		colors = source.colors.clone();
		colorCount = source.colorCount;
		colorCursor = source.colorCursor;
		drawings = new SheetDrawing[source.drawings.length];
		clusterDrawings = new SheetDrawing[source.clusterDrawings.length];
		for (int i = 0; i < drawings.length; i++) {
			SheetDrawing from = source.drawings[i];
			// Each copy is made by the source drawing's own factory and then owned by this group.
			SheetDrawing to = from.factory.createDrawing(this);
			to.copy(from, info);
			to.layer = this;
			drawings[i] = to;
			// Cluster entries are rebound by identity to the copies; entries whose drawing is not
			// among source.drawings stay null.
			for (int c = 0; c < clusterDrawings.length; c++) {
				if (source.clusterDrawings[c] == from)
					clusterDrawings[c] = to;
			}
		}
	}
}
