/*
 * Models one shape in a sheet drawing. Its own state is the placement anchor or margins, group
 * data, text body, flip flags and bounds; the other properties come from ShapeProperties. Outside
 * callers go through the ShapeHandle returned by getShape, which takes the container's lock,
 * forwards to the matching 2-suffixed method and releases the lock in a finally block. Visible
 * changes are bracketed by beginChange, which invalidates the observer chain, and endChange, which
 * marks observers dirty and calls container.fireChanged. Anchor edits follow
 * container.factory.prepareAnchor, then the change, then commitAnchor. copy handles plain,
 * undo-save and undo-rollback copies.
 */
package com.quavivan.drawing;

import com.quavivan.paint.EmuSize;
import com.quavivan.paint.Rect;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;

public class DrawObject extends ShapeProperties implements Drawable {
	/**
	 * The group that holds this shape. Null counts as top level in isTopLevel, and isPatriarch
	 * also needs null here.
	 */
	private ShapeStyle owner;
	public short shapeType;
	/**
	 * Stays -1 until setAutoShape runs. canChangeType2 accepts only 0, 1 or 3, and only when
	 * shapeType is 1.
	 */
	public short autoShape = (-1);
	public boolean flippedH = false;
	public boolean flippedV = false;
	/**
	 * Starts at 0,0 to 21600,21600. lockBounds hands out this same instance, and copy writes
	 * values into it instead of replacing it.
	 */
	Rect bounds = new Rect(0, 0, 21600, 21600);
	public SheetDrawing container;
	public GroupData groupData;
	public TextBody textBody;
	boolean modified = false;
	private Rect margins;
	/**
	 * Returned by the handle's getID. updateProperties stores it shifted left 16 bits.
	 */
	int serial = 0;
	private Shape shape;
	/**
	 * Holds the source's live GroupData, recorded during an undo-save copy. An undo-rollback copy
	 * puts that instance back.
	 */
	private GroupData savedGroupData;
	/**
	 * Head of a chain of observers linked through getNextAlt. beginChange, endChange, addObserver
	 * and removeObserver all walk or relink it.
	 */
	ShapeBase observers = null;
	boolean locked = false;
	/**
	 * Fixed at construction. clone passes it on to the new object.
	 */
	final boolean copyMode;

	protected DrawObject() {
		this(false);
	}

	protected DrawObject(boolean copyMode) {
		// createShape runs before copyMode is assigned, so an override that reads isCopyMode at
		// this point sees false.
		createShape();
		this.copyMode = copyMode;
	}

	DrawObject(SheetDrawing container, short shapeType) {
		this(container, shapeType, false);
	}

	DrawObject(SheetDrawing container, short shapeType, boolean copyMode) {
		// Passes the container's root shape as owner, so a shape built this way is not top level
		// and canDelete asks the root whether it is top level.
		this(container, container.getRootShape(), shapeType, copyMode);
	}

	DrawObject(SheetDrawing container, Edit edit, short shapeType) {
		this(container, edit, shapeType, false);
	}

	DrawObject(SheetDrawing container, Edit edit, short shapeType, boolean copyMode) {
		this(container, shapeType, copyMode);
		// Stores a clone of the given Edit, not the caller's own instance.
		storeAttributes((Edit) edit.clone(null));
	}

	DrawObject(SheetDrawing container, ShapeStyle shapeStyle, short shapeType) {
		this(container, shapeStyle, shapeType, false);
	}

	DrawObject(SheetDrawing container, ShapeStyle shapeStyle, short shapeType, boolean copyMode) {
		this(copyMode);
		this.container = container;
		this.shapeType = shapeType;
		this.owner = shapeStyle;
	}

	@Override
	public Copyable clone(CopyInfo copyInfo) {
		// Builds an empty object with the same copyMode and lets copy fill it. copyInfo must be an
		// UndoCopyInfo, or the cast in copy throws ClassCastException.
		DrawObject copy = new DrawObject(this.copyMode);
		copy.copy(this, (UndoCopyInfo) copyInfo);
		return copy;
	}

	@Override
	public void copy(Copyable copyable, CopyInfo copyInfo) {
		super.copy(copyable, copyInfo);
		DrawObject copyFrom = (DrawObject) copyable;
		UndoCopyInfo undoCopyInfo = (UndoCopyInfo) copyInfo;
		this.locked = copyFrom.locked;
		// When the target differs, the container comes from undoCopyInfo.sourceState. The owner is
		// then reset to that container's root, whichever group held the source.
		this.container = undoCopyInfo.isTargetDifferent() ? undoCopyInfo.sourceState : copyFrom.container;
		this.owner = this.container.getRootShape();
		// setCells here and releaseCells below bracket the clones of the anchor, margins, group
		// data and text body.
		undoCopyInfo.setCells(this, copyFrom);
		this.anchor = copyFrom.anchor == null ? null : (Edit) copyFrom.anchor.clone(undoCopyInfo);
		this.margins = copyFrom.margins == null ? null : (Rect) copyFrom.margins.clone(undoCopyInfo);
		// Only undo copies carry the serial over; any other copy keeps this object's current
		// serial.
		if (copyInfo.isUndo()) {
			this.serial = copyFrom.serial;
		}
		// A rollback puts back the GroupData instance recorded at save time and overwrites its
		// contents from copyFrom.groupData. If nothing was saved, groupData becomes null.
		if (copyInfo.isUndoRollback()) {
			this.groupData = copyFrom.savedGroupData;
			if (this.groupData != null) {
				this.groupData.copy((Obj) copyFrom.groupData, copyInfo);
			}
		} else {
			this.groupData = copyFrom.groupData == null ? null : (GroupData) copyFrom.groupData.clone(undoCopyInfo);
			// The saved value is the source's live instance, not the clone made above, so a later
			// rollback can restore that same object.
			if (copyInfo.isUndoSave()) {
				this.savedGroupData = copyFrom.groupData;
			}
		}
		this.textBody = copyFrom.textBody == null ? null : (TextBody) copyFrom.textBody.clone(undoCopyInfo);
		undoCopyInfo.releaseCells();
		this.shapeType = copyFrom.shapeType;
		this.autoShape = copyFrom.autoShape;
		this.flippedH = copyFrom.flippedH;
		this.flippedV = copyFrom.flippedV;
		this.bounds.copyFrom(copyFrom.bounds);
	}

	public void bringForward2() throws AccessDeniedException, F1Exception {
		this.owner.bringForward(this);
	}

	public void bringToFront2() throws AccessDeniedException, F1Exception {
		this.owner.bringToFront(this);
	}

	public void createShape() {
		this.shape = new ShapeHandle();
	}

	/** Subclasses whose public shape is a handle of their own kind set it here (from createShape). */
	protected void setShape(Shape shape) {
		this.shape = shape;
	}

	/** Public Shape view of this object; every call runs under the container's lock. */
	protected class ShapeHandle implements Shape {
		private final DrawObject outer;

		{
			this.outer = DrawObject.this;
		}

		@Override
		public void bringForward() throws AccessDeniedException, F1Exception {
			// Every handle method uses this pattern: lock, forward, then unlock in finally, so an
			// exception from the forwarded call still releases the lock.
			getLock();
			try {
				this.outer.bringForward2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public void bringToFront() throws AccessDeniedException, F1Exception {
			getLock();
			try {
				this.outer.bringToFront2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public boolean canChangeType() {
			getLock();
			try {
				return getOuter().canChangeType2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public boolean canFlip() {
			getLock();
			try {
				return getOuter().canFlip2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public boolean canRegroup() {
			getLock();
			try {
				return this.outer.container.canRegroup();
			} finally {
				releaseLock();
			}
		}

		@Override
		public boolean canUngroup() {
			getLock();
			try {
				// getType throws F1Exception for a shape type that cannot be mapped; that case is
				// reported as not ungroupable.
				return getType() == ShapeTypes.eGroup;
			} catch (F1Exception e3) {
				return false;
			} finally {
				releaseLock();
			}
		}

		@Override
		public void delete() throws AccessDeniedException, UnsupportedFeatureException, F1Exception {
			getLock();
			try {
				// canDelete fails for a shape whose owner is itself inside another group. Such a
				// shape gets this exception instead of being removed.
				if (!this.outer.canDelete()) {
					throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByGroupedShape);
				}
				this.outer.delete2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public void flipHorizontal() throws AccessDeniedException, UnsupportedFeatureException {
			getLock();
			try {
				// Refused when boolean property 119 is set. flipHorizontal2 then checks separately
				// whether changes are allowed.
				if (!this.outer.canFlip2()) {
					throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByObject);
				}
				this.outer.flipHorizontal2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public void flipVertical() throws AccessDeniedException, UnsupportedFeatureException {
			getLock();
			try {
				if (!this.outer.canFlip2()) {
					throw new UnsupportedFeatureException(UnsupportedFeatureException.eNotSupportedByObject);
				}
				this.outer.flipVertical2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public EAutoShape getAutoShapeType() throws F1Exception {
			getLock();
			try {
				return PlacementValidator.toAutoShape(this.outer.getAutoShape());
			} finally {
				releaseLock();
			}
		}

		@Override
		public Format getFormat() {
			getLock();
			try {
				// Each call builds a new format from the container's layout and loads this shape's
				// current values. An F1Exception yields null.
				ShapeFormat shapeFormat = DrawObject.this.container.factory.createFormat(DrawObject.this.container.layout);
				shapeFormat.load(this.outer);
				return shapeFormat;
			} catch (F1Exception e3) {
				return null;
			} finally {
				releaseLock();
			}
		}

		@Override
		public int getID() {
			getLock();
			try {
				return this.outer.getSerial();
			} finally {
				releaseLock();
			}
		}

		@Override
		public void getLock() {
			this.outer.container.getLock();
		}

		@Override
		public String getName() {
			getLock();
			try {
				return this.outer.getName3((TextBuffer) null).toString();
			} finally {
				releaseLock();
			}
		}

		@Override
		public ShapeAnchor getShapeAnchor() {
			getLock();
			try {
				// Reads the raw anchor through getAttributesOf, without the prepareAnchor step
				// that getAttributes performs.
				return DrawObject.this.container.factory.toShapeAnchor(DrawObject.getAttributesOf(this.outer));
			} finally {
				releaseLock();
			}
		}

		public DrawObject getOuter() {
			return this.outer;
		}

		@Override
		public String getText() {
			getLock();
			try {
				return this.outer.getText2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public EShapeType getType() throws F1Exception {
			getLock();
			try {
				return PlacementValidator.toShapeType(this.outer.getShapeType());
			} finally {
				releaseLock();
			}
		}

		@Override
		public int getZOrderPosition() throws F1Exception {
			getLock();
			try {
				return this.outer.getZOrderPosition2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public boolean hasText() {
			getLock();
			try {
				return this.outer.hasText2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public boolean isAllowChanges() {
			getLock();
			try {
				return this.outer.isAllowChanges2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public boolean isAllowSelection() {
			getLock();
			try {
				return this.outer.isAllowSelection2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public boolean isAllowText() {
			getLock();
			try {
				return this.outer.isAllowText2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public boolean isHorizontalFlip() {
			getLock();
			try {
				return this.outer.isHorizontalFlip2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public boolean isVerticalFlip() {
			getLock();
			try {
				return this.outer.isVerticalFlip2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public void releaseLock() {
			this.outer.container.releaseLock();
		}

		@Override
		public void sendBackward() throws AccessDeniedException, F1Exception {
			getLock();
			try {
				this.outer.sendBackward2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public void sendToBack() throws AccessDeniedException, F1Exception {
			getLock();
			try {
				this.outer.sendToBack2();
			} finally {
				releaseLock();
			}
		}

		@Override
		public void setAutoShapeType(EAutoShape eAutoShape) {
			getLock();
			try {
				// Stores the enum's resource id as autoShape. setAutoShape fires endChange without
				// a preceding beginChange.
				this.outer.setAutoShape(eAutoShape.getResourceId());
			} finally {
				releaseLock();
			}
		}

		@Override
		public void setFormat(Format format) {
			// The format must be a ShapeFormat, or the cast throws ClassCastException. After it is
			// applied, the container is refreshed.
			getLock();
			try {
				((ShapeFormat) format).apply(this.outer);
				DrawObject.this.container.refresh();
			} finally {
				releaseLock();
			}
		}

		@Override
		public void setName(String str) {
			getLock();
			try {
				this.outer.setName2(str);
			} finally {
				releaseLock();
			}
		}

		@Override
		public void setShapeAnchor(ShapeAnchor shapeAnchor) throws AccessDeniedException, SelectionException {
			getLock();
			try {
				// Builds a new Edit from the current raw anchor plus the given ShapeAnchor, then
				// installs it through assignAttributes, which checks permission and commits.
				this.outer.assignAttributes(DrawObject.this.container.factory.createAnchor(DrawObject.getAttributesOf(this.outer), shapeAnchor));
			} finally {
				releaseLock();
			}
		}

		@Override
		public void setText(String str) {
			getLock();
			try {
				this.outer.setText2(str);
			} finally {
				releaseLock();
			}
		}

		@Override
		public short setZOrder(ZOrderAction zOrderAction) throws AccessDeniedException, F1Exception {
			getLock();
			try {
				// Returns the position after the move, as computed by setZOrder2.
				return this.outer.setZOrder2(zOrderAction.getResourceId());
			} finally {
				releaseLock();
			}
		}
	}

	public void delete2() throws AccessDeniedException, F1Exception {
		// Throws AccessDeniedException before removal when changes are not allowed. unlock below
		// removes the shape without this check.
		this.container.factory.checkChangesAllowed(this);
		this.container.removeShape(this);
	}

	public void unlock() throws F1Exception {
		this.container.removeShape(this);
	}

	public void flipHorizontal2() throws AccessDeniedException {
		this.container.factory.checkChangesAllowed(this);
		// Toggles the flag between the change brackets, so flipping twice restores the original
		// state but notifies observers both times.
		beginChange();
		this.flippedH = !this.flippedH;
		endChange();
	}

	public void flipVertical2() throws AccessDeniedException {
		this.container.factory.checkChangesAllowed(this);
		beginChange();
		this.flippedV = !this.flippedV;
		endChange();
	}

	public static DrawObject fromShape(Shape shape) {
		// Works only for handles made by this class. Any other Shape implementation throws
		// ClassCastException.
		return ((ShapeHandle) shape).getOuter();
	}

	public Shape getShape() {
		return this.shape;
	}

	public short getAutoShape() {
		return this.autoShape;
	}

	public Rect getMargins() {
		return this.margins;
	}

	public Edit getAttributes() {
		return fetchAttributes(true);
	}

	public Edit fetchAttributes(boolean prepare) {
		// With prepare true, the factory brings the anchor up to date before it is returned.
		// peekAttributes and getAttributesOf skip this step.
		if (prepare) {
			this.container.factory.prepareAnchor(this);
		}
		return this.anchor;
	}

	public Edit peekAttributes() {
		return this.anchor;
	}

	public GroupData getGroupData() {
		return this.groupData;
	}

	public int getSerial() {
		return this.serial;
	}

	public TextBuffer getName3(TextBuffer textBuffer) {
		// Property 896 holds the name. When it is empty, getDefaultName is appended; in this class
		// that is an empty string.
		TextBuffer name = getString((short) 896, textBuffer);
		if (name.length() == 0) {
			name.appendString(getDefaultName());
		}
		return name;
	}

	protected String getDefaultName() {
		return "";
	}

	protected int indexInLayout() {
		return this.container.layout.indexOf(this);
	}

	protected Group getGroup3() {
		return getLayout().getGroup();
	}

	protected ShapeList getLayout() {
		return this.container.layout;
	}

	public void setName2(String str) {
		setString((short) 896, str);
	}

	public void applyPaint(EmuSize paintBounds) {
		this.container.factory.applyPaint(this.anchor, paintBounds);
	}

	public ShapeStyle getOwner() {
		return this.owner;
	}

	public short getShapeType() {
		return this.shapeType;
	}

	public int getZOrderPosition2() throws F1Exception {
		return this.container.getZOrderPosition(this);
	}

	public void storeAttributes(Edit edit) {
		this.anchor = edit;
	}

	public void setMargins(Rect rect) {
		this.margins = rect;
	}

	@Override
	public void beginChange() {
		super.beginChange();
		// After the superclass step, each observer in the chain is invalidated before the shape
		// changes.
		for (ShapeBase shapeBase = this.observers; shapeBase != null; shapeBase = shapeBase.getNextAlt()) {
			shapeBase.invalidate();
		}
	}

	public void endChange() {
		for (ShapeBase shapeBase = this.observers; shapeBase != null; shapeBase = shapeBase.getNextAlt()) {
			shapeBase.markDirty();
		}
		// The container is notified on every call, even when the observer chain is empty.
		this.container.fireChanged();
	}

	public boolean isAllowChanges2() {
		try {
			this.container.factory.checkChangesAllowed(this);
			return true;
		} catch (Throwable th) {
			return false;
		}
	}

	public boolean canChangeType2() {
		// For example, shapeType 1 with autoShape 3 returns true; shapeType 1 with autoShape 2
		// returns false, and so does any other shapeType.
		if (this.shapeType == 1) {
			switch (this.autoShape) {
				case 0:
				case 1:
				case 3:
					return true;
			}
		}
		return false;
	}

	public boolean isAllowSelection2() {
		try {
			this.container.factory.checkSelectionAllowed(this);
			return true;
		} catch (Throwable th) {
			return false;
		}
	}

	public boolean canFlip2() {
		return !getBoolean((short) 119);
	}

	public boolean isAllowText2() {
		return false;
	}

	public boolean isGroupShape() {
		return this.shapeType == 4;
	}

	public boolean isTopLevel() {
		return getOwner() == null;
	}

	public boolean canDelete() {
		// Deletion is allowed for a top-level shape, or for a shape whose owner is top level, for
		// example a shape sitting directly in the root group.
		return isTopLevel() || this.owner.isTopLevel();
	}

	public boolean hasAttributes() {
		// True when either an anchor or margins is set. The setters below clear one when they set
		// the other.
		return (this.anchor == null && this.margins == null) ? false : true;
	}

	public boolean hasText2() {
		return this.textBody != null;
	}

	public String getText2() {
		return hasText2() ? this.textBody.getText() : null;
	}

	public void setOwner(ShapeStyle shapeStyle) {
		this.owner = shapeStyle;
	}

	public void setText2(String str) {
		// In this class isAllowText2 always returns false, so setText2 does nothing here.
		if (isAllowText2()) {
			ensureText();
			this.textBody.setText(str);
			endChange();
		}
	}

	void ensureText() {
		if (!hasText2()) {
			// Creates the text body lazily on first use and sets int property 139 to 2 at the same
			// time.
			this.textBody = this.container.factory.createTextBody();
			setInt((short) 139, 2);
		}
	}

	public boolean isLocked() {
		return this.locked;
	}

	public boolean isHorizontalFlip2() {
		return this.flippedH;
	}

	public boolean isVerticalFlip2() {
		return this.flippedV;
	}

	public boolean isCopyMode() {
		return this.copyMode;
	}

	public boolean hasTextContent() {
		// Also counts boolean properties 443 or 447 as text, even when no text body exists.
		return hasText2() || getBoolean((short) 443) || getBoolean((short) 447);
	}

	public short resolveType(short s, short s2, boolean z) {
		// Returns s only when s2 is 0 and s is 1; otherwise it returns s2. For example, (1, 0)
		// gives 1, (2, 0) gives 0 and (1, 5) gives 5.
		return (s2 == 0 && s == 1) ? s : s2;
	}

	public void markModified() {
		fireChange(true);
	}

	public void fireChange(boolean commit) {
		// With commit false nothing happens. markModified always passes true.
		if (commit) {
			this.container.factory.commitAnchor(this);
		}
	}

	/**
	 * Moves every shape carrying the saved regroup key into a new group; repeats for
	 * the enclosing group while this shape's key differs from the restored one.
	 */
	public ShapeStyle regroup(ShapeObserver shapeObserver) throws AccessDeniedException, InvalidStateException, F1Exception {
		// The regroup key is int property 904. The RegroupInfo found for it supplies the group id
		// to collect and a parent id.
		int regroupKey = getRegroupKey();
		RegroupInfo regroupInfo = this.container.getRegroupInfo(regroupKey);
		ShapeStyle shapeStyle = new ShapeStyle(this.container);
		int count = this.container.getShapeCount();
		while (true) {
			// Walks indexes from count-1 down to 0. With 3 shapes it visits 2, 1, 0 and stops when
			// i reaches 0, so removing a shape never shifts an index that is still to be visited.
			int i = count;
			count = i - 1;
			if (i <= 0) {
				break;
			}
			DrawObject drawObject = this.container.getShape(count);
			if (regroupInfo.groupId == drawObject.getRegroupKey()) {
				// Each matching shape is taken out of the root's children before it is added to
				// the new group.
				this.container.getRootShape().children.remove(this.container.indexOf(drawObject), 1);
				shapeStyle.addShape(drawObject, shapeObserver);
			}
		}
		// If no shape carried the key, an InvalidStateException is thrown and nothing is added.
		if (shapeStyle.getChildCount() == 0) {
			throw new InvalidStateException(InvalidStateException.eRegroupUnavailable);
		}
		this.container.addGroup(shapeStyle);
		this.container.removeRegroupInfo(regroupInfo);
		// A positive parent id becomes the new group's own regroup key, so a later regroup can
		// nest it further.
		if (regroupInfo.parentId > ((short) 0)) {
			shapeStyle.setRegroupKey((int) regroupInfo.parentId);
		}
		// The method returns when this shape's key is not positive or equals the id just used.
		// Otherwise it runs the same steps again for this shape.
		if (regroupKey <= 0 || regroupKey == regroupInfo.groupId) {
			return shapeStyle;
		}
		return regroup(shapeObserver);
	}

	public void sendBackward2() throws AccessDeniedException, F1Exception {
		this.owner.sendBackward(this);
	}

	public void sendToBack2() throws AccessDeniedException, F1Exception {
		this.owner.sendToBack(this);
	}

	public void setAutoShape(short s) {
		this.autoShape = s;
		endChange();
	}

	public void replaceMargins(Rect rect) {
		// The anchor is dropped so that the margins alone place the shape. setAttributes and
		// assignAttributes do the reverse.
		this.margins = rect;
		this.anchor = null;
	}

	public void setMarginRect(int left, int top, int right, int bottom) {
		// Creates the Rect on first use and overwrites it in place afterwards.
		if (this.margins == null) {
			this.margins = new Rect();
		}
		this.margins.set(left, top, right, bottom);
		this.anchor = null;
	}

	public void setAttributes(Edit edit) throws AccessDeniedException {
		this.container.factory.checkChangesAllowed(this);
		beginChange();
		this.container.factory.prepareAnchor(this);
		// With no anchor yet, a clone of edit is stored; otherwise edit is copied into the
		// existing anchor. Either way the caller's Edit is not kept.
		if (this.anchor == null) {
			this.anchor = (Edit) edit.clone(this.container.layout.getCopyInfo());
		} else {
			this.anchor.copy(edit, this.container.layout.getCopyInfo());
		}
		this.container.factory.commitAnchor(this);
		this.margins = null;
		endChange();
	}

	public void assignAttributes(Edit edit) throws AccessDeniedException {
		this.container.factory.checkChangesAllowed(this);
		beginChange();
		this.container.factory.prepareAnchor(this);
		// Unlike setAttributes, this stores the given Edit itself. Later changes to that object
		// therefore change this shape's anchor.
		this.anchor = edit;
		this.container.factory.commitAnchor(this);
		this.margins = null;
		endChange();
	}

	public double getRotation() {
		// Property 4 holds degrees, and this returns radians. For example, 90 becomes 90 × 2π /
		// 360 ≈ 1.5708.
		return (getDouble((short) 4) * 6.283185307179586) / 360.0d;
	}

	public void setRotation(double radians) {
		beginChange();
		// Converts radians back to degrees before storing: π/2 is stored as 90.
		setDouble((short) 4, (radians * 360.0d) / 6.283185307179586);
		endChange();
	}

	public int getRegroupKey() {
		return getInt((short) 904);
	}

	public void setRegroupKey(int i) {
		setInt((short) 904, i);
	}

	public short setZOrder2(short s) throws AccessDeniedException, F1Exception {
		// Actions 0 to 3 map to forward, to front, backward and to back. Any other value moves
		// nothing but still returns the position, narrowed to short.
		switch (s) {
			case 0:
				bringForward2();
				break;
			case 1:
				bringToFront2();
				break;
			case 2:
				sendBackward2();
				break;
			case 3:
				sendToBack2();
				break;
		}
		return (short) getZOrderPosition2();
	}

	public void handleEvent(ShapeObserver shapeObserver) throws AccessDeniedException, F1Exception {
	}

	public boolean isFixedSize() {
		return getBoolean((short) 507);
	}

	public boolean isFixedPosition() {
		return getBoolean((short) 383);
	}

	public boolean isPrintable() {
		return getBoolean((short) 380);
	}

	public boolean isAnchored() {
		return false;
	}

	boolean isResizable() {
		return true;
	}

	public void addObserver(ShapeBase shapeBase) {
		// linkAlt puts the new observer into the chain and returns the new head.
		this.observers = shapeBase.linkAlt(this.observers, (ShapeBase) null);
	}

	public void removeObserver(ShapeBase shapeBase) {
		this.observers = shapeBase.unlinkAlt(this.observers);
	}

	/**
	 * The root group of a drawing, which holds its top-level shapes.
	 */
	public boolean isPatriarch() {
		return this.owner == null && this.container != null && this.container.getRootShape() == this;
	}

	/**
	 * True once the shape belongs to a drawing.
	 */
	public boolean isAttached() {
		return this.container != null;
	}

	/**
	 * True when the shape is placed on its page by an anchor of its own rather than by margins
	 * inside a group.
	 */
	public boolean hasClientAnchor() {
		return this.anchor != null && !isPatriarch();
	}

	/**
	 * True when the shape was taken out of its drawing.
	 */
	public boolean isDeleted() {
		// A shape built with the no-argument constructor has no container and so reports as
		// deleted.
		return this.container == null || (this.owner == null && !isPatriarch());
	}

	/**
	 * Brings the stored properties up to date before the shape is written: a shape with text
	 * names its text by its own id.
	 */
	public void updateProperties() {
		if (hasText2()) {
			// Stores the serial shifted left 16 bits; serial 3 gives 196608. Without text,
			// property 128 is removed.
			setInt((short) 128, this.serial << 16);
		} else {
			remove((short) 128);
		}
	}

	/**
	 * Starts a change of the anchor and returns it; endEdit commits it.
	 */
	public Edit beginEdit() {
		// Must be followed by endEdit, which commits the anchor through the factory and fires
		// endChange.
		beginChange();
		this.container.factory.prepareAnchor(this);
		return this.anchor;
	}

	public void endEdit() {
		this.container.factory.commitAnchor(this);
		endChange();
	}

	/**
	 * The size the shape had when it was made; for most shapes its size now.
	 */
	public void getOriginalSize(EmuSize size) {
		// The factory reads the size from the raw anchor, without calling prepareAnchor first.
		this.container.factory.getSize(this.anchor, size);
	}

	/**
	 * The box of the shape, to be changed until unlockBounds.
	 */
	public Rect lockBounds() {
		beginChange();
		// Returns the live bounds, not a copy. Edits take effect directly, and unlockBounds must
		// follow so that endChange notifies observers and the container.
		return this.bounds;
	}

	public void unlockBounds() {
		endChange();
	}

	public boolean isHidden() {
		return getBoolean((short) 958);
	}

	static Edit getAttributesOf(DrawObject drawObject) {
		// Reads the field directly, without the factory's prepareAnchor step.
		return drawObject.anchor;
	}
}
