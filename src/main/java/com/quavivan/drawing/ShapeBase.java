/*
 * Holds the on-screen geometry of one draw object: its bounds, hit area, repaint area, transforms
 * and handle positions, and uses them for hit tests, painting, resizing and rotation. attach must
 * run first; updateGeometry then rebuilds everything from the model whenever markDirty has been
 * called, and the painting and hit-test methods read those cached results. Shapes inside a group
 * get transforms scaled from the group's child space into the group's bounds. Each instance sits
 * in two separate doubly linked lists, one through nextNode and one through nextAlt, and static
 * helpers search them.
 */
package com.quavivan.drawing;

import com.f1j.mvc.ShapeHandle;
import com.f1j.mvc.ShapeView;
import com.f1j.mvc.ViewObserver;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.LongRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Rect;
import com.quavivan.paint.Transform;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;

public class ShapeBase extends Obj implements Drawable, ViewObserver
{
  private DrawObject drawObject;
  private DrawObject2 context;
  private ShapePainter2 renderer;
  private LongRect clipRegion = new LongRect();
  private Rect bounds = new Rect();
  private Rect hitBounds = new Rect();
  private Rect invalidRect = new Rect();
  private Rect textBounds = new Rect();
  private ShapeAdapter shapeAdapter;
  private Offset scratchPoint;
  /**
   * Slots 1 to 8 hold the resize handle positions; the constructor never fills slot 0, so handle
   * indexes run from 1 to 8 and 0 means no handle.
   */
  private Offset[] handlePoints = new Offset[9];
  private Offset tmpPoint = new Offset();
  private boolean visible;
  /**
   * Starts true so the first updateGeometry call builds the geometry; dispose sets it again.
   */
  private boolean dirty = true;
  private ShapeBase prevNode;
  private ShapeBase nextNode;
  private ShapeBase prevAlt;
  private ShapeBase nextAlt;
  private ShapeContainer parentGroup;
  private Transform transform;
  private Transform shadowTransform;
  private Transform clipTransform;
  /**
   * Scratch transform that paintRotated resets to identity after each use, so it must be identity
   * on entry.
   */
  private Transform tmpTransform;
  /**
   * Layout shared with transformBounds: [0,1] anchor point, [2..5] left, top, right, bottom, [6,7]
   * centre.
   */
  private double[] coords = new double[8];
  private boolean[] flips = new boolean[2];
  private boolean flipX;
  private boolean flipY;
  private double rotation;
  boolean selected;
  public Rect selectionBounds = new Rect();
  public HitRect[] handles;

  public ShapeBase()
  {
    for (int i = 1; i < 9; i++)
    {
      this.handlePoints[i] = new Offset();
    }
  }

  public DrawObject2 getContext()
  {
    return this.context;
  }

  public ShapePainter2 getRenderer()
  {
    return this.renderer;
  }

  public LongRect getClipRegion()
  {
    return this.clipRegion;
  }

  public Rect getBounds()
  {
    return this.bounds;
  }

  public Rect getInvalidRect()
  {
    return this.invalidRect;
  }

  public DrawObject getShape()
  {
    return this.drawObject;
  }

  public ShapeAdapter getShapeAdapter2()
  {
    return this.shapeAdapter;
  }

  public Offset[] getHandlePoints()
  {
    return this.handlePoints;
  }

  public Offset getTmpPoint()
  {
    return this.tmpPoint;
  }

  public ShapeBase getNextNode()
  {
    return this.nextNode;
  }

  public void setPrevAlt(ShapeBase prevAlt)
  {
    this.prevAlt = prevAlt;
  }

  public ShapeBase getNextAlt()
  {
    return this.nextAlt;
  }

  public void setNextAlt(ShapeBase nextAlt)
  {
    this.nextAlt = nextAlt;
  }

  public boolean isContainer()
  {
    return false;
  }

  public boolean isVisible()
  {
    return this.visible;
  }

  public Transform getTransform()
  {
    return this.transform;
  }

  Transform getShadowTransform()
  {
    return this.shadowTransform;
  }

  protected Transform getClipTransform()
  {
    return this.clipTransform;
  }

  Transform getTmpTransform()
  {
    return this.tmpTransform;
  }

  protected boolean isFlipX()
  {
    return this.flipX;
  }

  protected boolean isFlipY()
  {
    return this.flipY;
  }

  protected double getRotation()
  {
    return this.rotation;
  }

  protected final void ensureTmpPoint()
  {
    if (this.scratchPoint == null)
    {
      this.scratchPoint = new Offset();
    }
  }

  /**
   * The returned Offset is the shared scratchPoint, so the next call overwrites it; copy the
   * values before calling again.
   */
  protected Offset transformPoint(int x, int y)
  {
    ensureTmpPoint();
    scratchPoint.set(x, y);
    clipTransform.transformOffset(scratchPoint);
    return scratchPoint;
  }

  /**
   * The point must first fall inside the context's bounds; a transformed shape then maps it
   * through clipTransform back into unrotated shape space before testing the 3-unit-inflated hit
   * bounds.
   */
  public boolean hitTest(int x, int y)
  {
    if ((context.getBounds().contains(x, y)))
    {
      if (needsTransform())
      {
        Offset p = transformPoint(x, y);

        x = p.horizontal;
        y = p.vertical;
      }

      if (hitBounds.contains(x, y))
      {
        boolean hasText = this.drawObject.hasTextContent();

        if (hasText)
        {
          // Text shapes widen the adapter's area by 3 on each side for this test only; the next
          // step restores the plain size, so later callers see the normal bounds.
          this.shapeAdapter.setBounds(-3, -3, bounds.getWidth() + 6, bounds.getHeight() + 6);
        }

        // The adapter works in shape-local coordinates, so the point is shifted by the bounds'
        // top-left corner.
        boolean hit = shapeAdapter.contains(x - bounds.left, y - bounds.top, hasText);

        if (hasText)
        {
          shapeAdapter.setBounds(0, 0, bounds.getWidth(), bounds.getHeight());
        }

        return hit;
      }
    }

    return false;
  }

  /**
   * True for flipped or rotated shapes and for draw objects whose canDelete is false, which
   * computeClip places relative to an owner's child bounds.
   */
  final boolean needsTransform()
  {
    return flipX || flipY || rotation != 0.0 || !drawObject.canDelete();
  }

  /**
   * Returns the index 1 to 8 of the first handle within 3 units of the point, or 0 when none
   * matches or the shape is hidden or reports itself hit-testable.
   */
  public short handleAt(int x, int y)
  {
    if (visible && !isHitTestable())
    {
      for (int i = 1; i < 9; i++)
      {
        if (isNearPoint(this.handlePoints[i], x, y))
        {
          return (short) i;
        }
      }

      return 0;
    }

    return 0;
  }

  /**
   * Shifts a handle index back by the number of whole eighth-turns in rotation, wrapping within 1
   * to 8. With rotation 0 each index maps to itself; with rotation pi/2 (two eighths) index 1
   * gives (1+7-2)%8+1 = 7.
   */
  public short rotateIndexCw(short index)
  {
    return (short)((index + 7 - (int)((rotation * 8.0) / (2 * Math.PI)))%8 + 1);
  }

  /**
   * The counter-clockwise shift: with rotation pi/2, index 1 gives (0+2)%8+1 = 3.
   */
  public short rotateIndexCcw(short index)
  {
    return (short)(((index - 1) + (int)((rotation * 8.0) / (2 * Math.PI)))%8 + 1);
  }

  public Toolkit2 getToolkit()
  {
    return this.context.sheet.getToolkit();
  }

  public ShapeContainer getParentGroup()
  {
    return this.parentGroup;
  }

  public boolean hitTestGroup(int x, int y)
  {
    if (this.visible)
    {
    }

    return false;
  }

  /**
   * Tests a 7 by 7 box centred on the point, ends included.
   */
  protected final boolean isNearPoint(Offset p, int x, int y)
  {
    return (x >= p.horizontal - 3) && (x <= p.horizontal + 3) &&
      (y >= p.vertical - 3) && (y <= p.vertical + 3);
  }

  /**
   * Creates fresh transforms from the sheet's toolkit, records the parent and visibility, and
   * registers as an observer of the draw object so model changes can reach this view.
   */
  public void attach(DrawObject shape, boolean visible, DrawObject2 context, ShapeContainer parent)
  {
    this.transform = context.sheet.getToolkit().createTransform();
    this.tmpTransform = context.sheet.getToolkit().createTransform();
    this.visible = visible;
    this.context = context;
    this.parentGroup = parent;
    this.dirty = true;
    (this.drawObject = shape).addObserver(this);
  }

  /**
   * Asks the sheet to repaint invalidRect, which updateGeometry sizes to the shape plus a 24-unit
   * margin.
   */
  public void invalidate()
  {
    this.context.sheet.repaint(this.invalidRect);
  }

  public void markDirty()
  {
    this.dirty = true;
  }

  double[] getCoords()
  {
    return this.coords;
  }

  void paintAt(Canvas canvas, Offset p, Transform tf)
  {
    Rect r = getTextBounds();

    getRenderer().paintRotated(canvas, r.left + p.horizontal, r.top + p.vertical, r.getWidth(), r.getHeight(), 
      getShape().shapeType, getShape().autoShape, true, tf);
  }

  /**
   * Fills coords from the text bounds, lets transformBounds apply the handle scale and flips, then
   * paints through tmpTransform; the finally block returns tmpTransform to identity even if
   * painting throws.
   */
  void paintRotated(Canvas canvas, short type, double[] scale, Offset p)
  {
    Rect r = getTextBounds();

    this.coords[0] = p.horizontal; this.coords[1] = p.vertical;
    this.coords[2] = r.left; this.coords[3] = r.top;
    this.coords[4] = r.right; this.coords[5] = r.bottom;

    this.coords[6] = r.left + r.getWidth() / 2;
    this.coords[7] = r.top + r.getHeight() / 2;
    this.flips[0] = isFlipX(); this.flips[1] = isFlipY();

    transformBounds(type, scale, this.coords, this.flips);
    applyCenteredTransform(this.tmpTransform, (int)getCoords()[2], (int)getCoords()[3], 
      (int)(getCoords()[4] - getCoords()[2]), (int)(getCoords()[5] - getCoords()[3]), 
      this.flips[0], this.flips[1], getRotation());
    try
    {
      getRenderer().paintRotated(canvas, (int)this.coords[2], (int)this.coords[3], 
        (int)(this.coords[4] - this.coords[2]), (int)(this.coords[5] - this.coords[3]), 
        getShape().shapeType, getShape().autoShape, true, this.tmpTransform);
    }
    finally
    {
      this.tmpTransform.setToIdentity();
    }
  }

  void paintWithAngle(Canvas canvas, double angle, Transform tf)
  {
    Rect r = getTextBounds();

    getRenderer().paintRotated(canvas, r.left, r.top, r.getWidth(), r.getHeight(), 
      getShape().shapeType, getShape().autoShape, true, tf);
  }

  /**
   * Rotates and flips about the rectangle's integer centre by moving the centre to the origin and
   * back; for x 10 and w 21 the centre x is 20.
   */
  public static void applyCenteredTransform(Transform tf, int x, int y, int w, int h, boolean flipX, boolean flipY, double angle)
  {
    int cx = x + w / 2;
    int cy = y + h / 2;

    tf.translateBy(cx, cy);
    if (angle != 0.0) 
    {
      tf.rotate(angle);
    }
    // Flipping both axes scales by (-1, -1); a single flip negates only that axis.
    if (flipX)
      tf.scale(-1.0D, flipY ? -1.0D : 1.0D);
    else if (flipY)
      tf.scale(1.0D, -1.0D);
    tf.translateBy(-cx, -cy);
  }

  /**
   * Maps a child from the group's child space into the group's bounds: a from width of 100 and a
   * to width of 50 give scaleX 0.5. The offsets added after the scale are divided by it, so
   * to.left 40 becomes 80, and rotation and flips are applied last about the child's centre.
   */
  public static void applyScaledTransform(Transform tf, int x, int y, int w, int h, boolean flipX, boolean flipY, double angle, Rect from, Rect to)
  {
    tf.translateBy(-x, -y);
    double scaleX = (double)to.getWidth() / from.getWidth();
    double scaleY = (double)to.getHeight() / from.getHeight();
    tf.scale(scaleX, scaleY);
    tf.translateBy((int)(x / scaleX), (int)(y / scaleY));
    tf.translateBy((int)(to.left / scaleX), (int)(to.top / scaleY));
    applyCenteredTransform(tf, x, y, w, h, flipX, flipY, angle);
  }

  public void applyHandleOffset(Transform tf, Offset p)
  {
    applyCenteredTransform(tf, this.bounds.left + p.horizontal, this.bounds.top + p.vertical, 
      this.bounds.getWidth(), this.bounds.getHeight(), this.flipX, this.flipY, this.rotation);
  }

  /**
   * Does nothing unless dirty. Rebuilds the painter, bounds, hit and repaint areas, transforms,
   * handles and text overlay from the draw object in a fixed order, then repaints and clears
   * dirty.
   */
  public void updateGeometry()
  {
    if (this.dirty)
    {
      this.renderer = this.context.sheet.getPainter(this.drawObject);
      computeClip(this.clipRegion);
      // bounds and textBounds start equal; updateSkewTransforms may later replace textBounds with
      // the group-mapped box.
      this.bounds.copyFrom(this.clipRegion);
      this.textBounds.copyFrom(this.bounds);

      if ((isNative()) && (getShapeView() != null))
      {
        getShapeView().setBounds(this.bounds.left, this.bounds.top, this.bounds.getWidth(), this.bounds.getHeight());
      }

      this.hitBounds.copyFrom(this.bounds);
      // hitBounds extends 3 units past the bounds so a click just outside a thin shape still
      // reaches the finer adapter test in hitTest.
      this.hitBounds.inflate(3, 3);
      this.invalidRect.copyFrom(this.bounds);
      this.invalidRect.inflate(24, 24);
      this.renderer.layoutHandles(this);
      this.flipX = this.drawObject.flippedH;
      this.flipY = this.drawObject.flippedV;
      this.rotation = 0.0;
      // The adapter is fetched only after bounds are final, since hitTest resizes it relative to
      // these bounds.
      this.shapeAdapter = getToolkit().getShapeAdapter(this.drawObject, this.bounds);

      // Native shapes get a plain translation to their top-left corner, plus the group mapping for
      // children, and their view is refreshed and revalidated.
      if (isNative())
      {
        this.transform = this.context.sheet.getToolkit().createTransform();

        if (this.transform != null)
        {
          if (!this.drawObject.canDelete())
          {
            updateSkewTransforms();
          }

          this.transform.translateBy(this.bounds.left, this.bounds.top);
        }

        ShapeView s = getShapeView();

        if (s != null)
        {
          s.refresh();
          s.validate();
        }
      }
      else
      {
        // Other shapes keep transforms only while flipped, rotated or in a group; otherwise all
        // three are cleared, which makes hitTest and painting skip transformation.
        if (needsTransform())
        {
          this.transform = this.context.sheet.getToolkit().createTransform();

          if (this.transform != null)
          {
            if (this.drawObject.canDelete())
            {
              applyCenteredTransform(this.transform, this.bounds.left, this.bounds.top, 
                this.bounds.getWidth(), this.bounds.getHeight(), this.flipX, this.flipY, this.rotation);

              // clipTransform is the inverse so hitTest can map screen points back into shape
              // space.
              this.clipTransform = this.transform.createInverse();
            }
            else
            {
              updateSkewTransforms();
            }
          }

          int cx = this.bounds.left + this.bounds.getWidth() / 2;
          int cy = this.bounds.top + this.bounds.getHeight() / 2;

          // A rotated shape repaints the square that covers its diagonal.
          if ((this.rotation > 0.0) && (this.rotation != 3.141592653589793238462643383))
          {
            // The square's side is the diagonal of the repaint area, so it covers every angle; a
            // 30 by 40 area becomes a 50 by 50 square around the centre.
            int width = this.invalidRect.getWidth();
            int height = this.invalidRect.getHeight();
            int hypot = (int)Math.sqrt(width * width + height * height);

            this.invalidRect.set(cx - hypot / 2, cy - hypot / 2, cx + hypot / 2, 
              cy + hypot / 2);
          }
        }
        else
        {
          this.shadowTransform = null;
          this.clipTransform = null;
          this.transform = null;
        }

        // Rotates each handle point about the bounds' centre, with flips left out, so handles
        // follow the rotation.
        if (this.transform != null)
        {
          this.transform.transformOffset(this.tmpPoint);

          Transform tf = this.context.sheet.getToolkit().createTransform();

          applyCenteredTransform(tf, this.bounds.left, this.bounds.top, 
            this.bounds.getWidth(), this.bounds.getHeight(), false, false, this.rotation);

          for (int i = 1; i < 9; i++)
          {
            tf.transformOffset(this.handlePoints[i]);
          }
        }
      }

      if (this.drawObject.hasText2())
      {
        // Uses the context's canvas when present; otherwise it borrows the sheet's canvas and must
        // release it afterwards, and if the sheet has none it makes a DefaultCanvas that needs no
        // release.
        boolean releaseCanvas = false;
        Canvas canvas = this.context.canvas;

        if (canvas == null)
        {
          canvas = this.context.sheet.getCanvas();
          if (canvas != null)
          {
            releaseCanvas = true;
          }
          else
          {
            canvas = new DefaultCanvas(this.context.sheet.getGroup());
          }

        }

        this.renderer.paintOverlay(canvas, this);

        if (releaseCanvas)
        {
          this.context.sheet.releaseCanvas(canvas);
        }

        DrawingTool tool = this.context.sheet.getDrawingTool();

        if (tool.canHandle(this.drawObject.textBody))
        {
          tool.setBounds(this.selectionBounds);
        }

        updateHandles();
      }
      else
      {
        // Without text there are no grip strips, so hitTestHandles then returns false.
        this.handles = null;
      }

      invalidate();
      this.dirty = false;
    }
  }

  /**
   * Needs a parent group. transform maps the child into the group's bounds with rotation,
   * shadowTransform does the same without rotation and is stacked on the parent's. textBounds
   * becomes the box through its two mapped corners, sorted with min and max in case a flip
   * reversed them.
   */
  private void updateSkewTransforms()
  {
    this.shadowTransform = this.context.sheet.getToolkit().createTransform();

    applyScaledTransform(this.transform, this.bounds.left, this.bounds.top, this.bounds.getWidth(), this.bounds.getHeight(), 
      this.flipX, this.flipY, this.rotation, ((ShapeStyle)getParentGroup().getShape()).getChildBounds(), 
      getParentGroup().getBounds());

    applyScaledTransform(this.shadowTransform, this.bounds.left, this.bounds.top, this.bounds.getWidth(), this.bounds.getHeight(), 
      this.flipX, this.flipY, 0.0D, ((ShapeStyle)getParentGroup().getShape()).getChildBounds(), 
      getParentGroup().getBounds());

    Transform tf = getParentGroup().getShadowTransform();

    if (tf != null)
    {
      this.shadowTransform.preMultiply(tf);
    }

    ensureTmpPoint();
    this.scratchPoint.set(this.textBounds.left, this.textBounds.top);
    this.shadowTransform.transformOffset(this.scratchPoint);
    this.textBounds.left = this.scratchPoint.horizontal;
    this.textBounds.top = this.scratchPoint.vertical;
    this.scratchPoint.set(this.textBounds.right, this.textBounds.bottom);
    this.shadowTransform.transformOffset(this.scratchPoint);
    this.textBounds.right = this.scratchPoint.horizontal;
    this.textBounds.bottom = this.scratchPoint.vertical;
    this.textBounds.set(ObjConst.min(this.textBounds.left, this.textBounds.right), 
      ObjConst.min(this.textBounds.top, this.textBounds.bottom), 
      ObjConst.max(this.textBounds.left, this.textBounds.right), 
      ObjConst.max(this.textBounds.top, this.textBounds.bottom));

    this.invalidRect.copyFrom(this.textBounds);
    this.invalidRect.inflate(24, 24);

    Transform t = this.context.sheet.getToolkit().createTransform();

    t.setFrom(this.transform);

    Transform tgt = getParentGroup().getClipTransform();

    if (tgt != null)
    {
      t.preMultiply(tgt.createInverse());
    }

    // Stacking the inverse of the parent's clip transform before inverting gives hitTest a path
    // from outer coordinates straight to the child's own space.
    this.clipTransform = t.createInverse();
  }

  /**
   * Shapes with canDelete true take their rectangle from the model's attributes; the rest use
   * margins relative to the owner's child-bounds origin, so a margin left of 120 with an owner
   * left of 100 gives 20.
   */
  protected void computeClip(LongRect clip)
  {
    if (getShape().canDelete())
    {
      this.context.getModel().setStyleFor(this.drawObject.peekAttributes(), clip);
    }
    else
    {
      Rect ownerRect = this.drawObject.getOwner().getChildBounds();
      Rect margins = this.drawObject.getMargins();

      clip.set(margins.left - ownerRect.left, margins.top - ownerRect.top, margins.right - ownerRect.left, 
        margins.bottom - ownerRect.top);
    }
  }

  public Rect getTextBounds()
  {
    return this.textBounds;
  }

  public void setVisible(boolean visible)
  {
    if (this.visible != visible)
    {
      this.visible = visible;
      invalidate();
    }
  }

  /**
   * Sets dirty so that after a new attach the next updateGeometry rebuilds everything.
   */
  public void dispose()
  {
    this.shapeAdapter = null;

    if (isNative() && getShapeView() != null)
    {
      getShapeView().destroy();
    }

    if (this.drawObject != null)
    {
      this.drawObject.removeObserver(this);
    }

    this.drawObject = null;
    this.clipTransform = null;
    this.transform = null;
    this.dirty = true;
  }

  public final boolean isNative()
  {
    return this.drawObject.shapeType == 2;
  }

  public boolean isHitTestable()
  {
    return false;
  }

  public boolean isResizable()
  {
    return false;
  }

  public boolean isRotatable()
  {
    return false;
  }

  public void onDetach()
  {
  }

  public Object adapt(Object aClass)
  {
    return null;
  }

  public ShapeHandle getHandleSource()
  {
    return null;
  }

  /** The view of a native shape (a chart frame) that paints its content; none otherwise. */
  public ShapeView getShapeView()
  {
    return this.drawObject instanceof HostControlShape ? ((HostControlShape)this.drawObject).getView() : null;
  }

  public void onAttach()
  {
  }

  /**
   * The anchor is the handle four positions away, the opposite side. Both drag points are made
   * relative to it and unrotated, and each axis scale is end over start. Indexes 1 and 5 leave the
   * x scale at 1 and indexes 3 and 7 leave the y scale at 1, so those handles resize along one
   * axis only.
   */
  public void computeScale(short handle, Offset from, Offset to, double[] scale)
  {
    short index = rotateIndexCw(handle);
    Transform tf = this.context.sheet.getToolkit().createTransform();
    Offset center = this.handlePoints[((index + 3) % 8 + 1)];
    Offset start = (Offset)from.clone();
    Offset end = (Offset)to.clone();

    tf.setRotation(-this.rotation);
    tf.translateBy(-center.horizontal, -center.vertical);
    tf.transformOffset(start);
    tf.transformOffset(end);
    switch (index)
    {
    case 2:
    case 3:
    case 4:
    case 6:
    case 7:
    case 8:
      scale[0] = ((double)end.horizontal / start.horizontal);
      break;
    default:
      scale[0] = 1.0;
      break;
    }

    switch (index)
    {
    case 1:
    case 2:
    case 4:
    case 5:
    case 6:
    case 8:
      scale[1] = ((double)end.vertical / start.vertical);
      break;
    default:
      scale[1] = 1.0;
      break;
    }
  }

  /**
   * Unrotates the corners about the centre, moves them into a frame relative to the anchor, scales
   * them there, then moves and rotates them back about the new centre.
   */
  public void transformBounds(short handle, double[] scale, double[] box, boolean[] flips)
  {
    Transform tf = this.context.sheet.getToolkit().createTransform();

    tf.setRotationAbout(this.rotation, (long)(box[6] + 0.5D), (long)(box[7] + 0.5D));
    tf.transformPoints(box, 2, box, 2, 2);
    tf.setRotation(-this.rotation);
    tf.translateBy(-(long)box[0], -(long)box[1]);
    tf.transformPoints(box, 2, box, 2, 3);
    // Snap coordinates that land next to the anchor onto it.
    for (int i = 0; i < 6; i++)
    {
      if ((box[(2 + i)] > -2.0D) && (box[(2 + i)] < 2.0D))
      {
        box[(2 + i)] = 0.0D;
      }

    }

    tf.setTranslation((long)(box[0] + 0.5D), (long)(box[1] + 0.5D));
    tf.rotate(this.rotation);
    tf.scale(scale[0], scale[1]);
    tf.transformPoints(box, 2, box, 2, 3);
    tf.setRotationAbout(-this.rotation, (long)(box[6] + 0.5D), (long)(box[7] + 0.5D));
    tf.transformPoints(box, 2, box, 2, 2);

    // A negative scale can leave left past right, for example scale[0] of -1 mirrors the box
    // across the anchor; the edges are swapped back into order and the matching flip toggled.
    if (box[2] > box[4])
    {
      double tmp = box[2];

      box[2] = box[4];
      box[4] = tmp;
      flips[0] = (!flips[0]);
    }

    if (box[3] > box[5])
    {
      double tmp = box[3];

      box[3] = box[5];
      box[5] = tmp;
      flips[1] = (!flips[1]);
    }
  }

  /**
   * Scales the current bounds away from the handle opposite the dragged one, rounds the box to
   * whole units, and writes it to the model; the flip flags change only when canFlip2 allows it.
   */
  public void resizeByHandle(short handle, double[] scale) throws AccessDeniedException
  {
    double[] box = new double[8];
    boolean[] flips = new boolean[2];
    Offset p = this.handlePoints[((rotateIndexCw(handle) + 3) % 8 + 1)];

    box[0] = p.horizontal; box[1] = p.vertical;
    box[2] = this.bounds.left; box[3] = this.bounds.top;
    box[4] = this.bounds.right; box[5] = this.bounds.bottom;
    box[6] = this.bounds.left + this.bounds.getWidth() / 2;
    box[7] = this.bounds.top + this.bounds.getHeight() / 2;
    flips[0] = this.flipX; flips[1] = this.flipY;
    transformBounds(handle, scale, box, flips);

    if (this.drawObject.canFlip2())
    {
      this.drawObject.flippedH = flips[0];
      this.drawObject.flippedV = flips[1];
    }

    Edit edit = this.context.getModel().hitTestRect(this.drawObject.peekAttributes(), 
      (long)(box[2] + 0.5D), (long)(box[3] + 0.5D), 
      (long)(box[4] + 0.5D), (long)(box[5] + 0.5D));

    this.drawObject.assignAttributes(edit); this.drawObject.container.markChanged();
  }

  /**
   * Converts rotation plus angle to whole degrees in 0 to 359, optionally snaps to right angles
   * within 2 degrees, and returns radians. For rotation 0 and angle -0.01, -0.57 degrees rounds to
   * -1, wraps to 359 and snaps to 0.
   */
  public double normalizeAngle(double angle, boolean snap)
  {
    int degrees = ((int)Math.floor((this.rotation + angle) * 180.0D / 3.141592653589793238462643383 + 0.5D) % 360 + 360) % 360;

    if (snap)
    {
      if ((degrees < 2) || (degrees > 358))
      {
        degrees = 0;
      }
      else if ((degrees > 88) && (degrees < 92))
      {
        degrees = 90;
      }
      else if ((degrees > 178) && (degrees < 182))
      {
        degrees = 180;
      }
      else if ((degrees > 268) && (degrees < 272))
      {
        degrees = 270;
      }
    }

    return degrees * 3.141592653589793238462643383 / 180.0;
  }

  /**
   * Inserts this node: with no prev it goes before next and is returned as the new head; otherwise
   * it goes after prev and the given next is returned unchanged as the head.
   */
  public ShapeBase linkNode(ShapeBase next, ShapeBase prev)
  {
    if (prev == null)
    {
      this.nextNode = next;
      if (this.nextNode != null)
      {
        this.nextNode.prevNode = this;
      }
      next = this;
    }
    else
    {
      this.prevNode = prev;
      this.nextNode = prev.nextNode;
      prev.nextNode = this;

      if (this.nextNode != null)
      {
        this.nextNode.prevNode = this;
      }
    }

    return next;
  }

  /**
   * node is the list's head; if this is the head, its successor becomes the returned head. This
   * node's own links are cleared.
   */
  public ShapeBase unlinkNode(ShapeBase node)
  {
    if (node == this)
    {
      node = this.nextNode;
    }

    if (this.prevNode != null)
    {
      this.prevNode.nextNode = this.nextNode;
    }

    if (this.nextNode != null)
    {
      this.nextNode.prevNode = this.prevNode;
    }

    this.nextNode = null;
    this.prevNode = null;
    return node;
  }

  public static ShapeBase findByShape(ShapeBase node, DrawObject shape)
  {
    for (ShapeBase current = node; current != null; current = current.nextNode)
    {
      if (shape == current.drawObject)
      {
        return current;
      }
    }

    return null;
  }

  /**
   * Searches siblings depth-first, entering each container's children through
   * updateSkewTransforms; a match found below is taken as the next node, so the loop returns it on
   * its next pass.
   */
  public static ShapeBase findShapeDeep(ShapeBase node, DrawObject shape)
  {
    while (node != null)
    {
      if (shape == node.drawObject)
      {
        return node;
      }

      if (node.isContainer())
      {
        ShapeBase child = findShapeDeep(((ShapeContainer)node).updateSkewTransforms(), shape);

        node = child == null ? node.nextNode : child;
      }
      else
      {
        node = node.nextNode;
      }
    }

    return null;
  }

  /**
   * The same insertion as linkNode on the second list, through nextAlt and prevAlt.
   */
  public ShapeBase linkAlt(ShapeBase next, ShapeBase prev)
  {
    if (prev == null)
    {
      this.nextAlt = next;
      if (this.nextAlt != null)
      {
        this.nextAlt.prevAlt = this;
      }
      next = this;
    }
    else
    {
      this.prevAlt = prev;
      this.nextAlt = prev.nextAlt;
      prev.nextAlt = this;

      if (this.nextAlt != null)
      {
        this.nextAlt.prevAlt = this;
      }
    }

    return next;
  }

  public ShapeBase unlinkAlt(ShapeBase node)
  {
    if (node == this)
    {
      node = this.nextAlt;
    }

    if (this.prevAlt != null)
    {
      this.prevAlt.nextAlt = this.nextAlt;
    }

    if (this.nextAlt != null)
    {
      this.nextAlt.prevAlt = this.prevAlt;
    }

    this.nextAlt = null;
    this.prevAlt = null;
    return node;
  }

  /**
   * Only text shapes start editing; the shape event is fired only when visible.
   */
  public void beginEdit()
    throws AccessDeniedException
  {
    if (this.drawObject.hasText2())
    {
      this.context.sheet.getDrawingTool().setEditing(true);

      if (this.visible)
      {
        this.context.sheet.fireShapeEvent(this.drawObject, (short)0);
      }
    }
  }

  public void endEdit()
    throws AccessDeniedException
  {
    if (this.drawObject.hasText2())
    {
      this.context.sheet.fireShapeEvent(this.drawObject, (short)5);
      this.context.sheet.getDrawingTool().setBoundsFor(this.drawObject.textBody, this.selectionBounds);
    }
  }

  boolean hitTestHandles(int x, int y)
  {
    if ((this.visible) && (this.handles != null))
    {
      for (int i = 0; i < this.handles.length; i++)
      {
        if (this.handles[i].contains(x, y))
        {
          return true;
        }
      }

      return false;
    }

    return false;
  }

  /**
   * Fills and returns the caller's rect; text shapes gain 4 units on each side.
   */
  Rect expandBounds(Rect rect)
  {
    rect.copyFrom(this.bounds);

    if (this.drawObject.hasText2())
    {
      rect.inflate(4, 4);
    }

    return rect;
  }

  // Lays out the grip strips around the bounds; long sides are split at their middle.
  private void updateHandles()
  {
    final int margin = 7;
    final int inset = 1;
    final int shutter = 3;
    boolean tall = this.renderer.isTall(this.bounds);

    boolean wide = this.renderer.isWide(this.bounds);

    // Two strips for the left and right sides and two for top and bottom; each tall or wide side
    // is split in two, giving 4, 6 or 8.
    int count = 4;

    if (tall)
    {
      count += 2;
    }

    if (wide)
    {
      count += 2;
    }

    // The array is reused while its length still matches, so repeated layouts allocate nothing.
    if (this.handles == null || this.handles.length != count)
    {
      this.handles = new HitRect[count];

      for (int i = 0; i < count; i++)
      {
        this.handles[i] = new HitRect();
      }
    }

    int slot = 0;
    int side;
    int run;

    if (tall)
    {
      side = this.bounds.top + this.bounds.getHeight() / 2;
      int xL = this.bounds.left - margin;
      int xR = this.bounds.right + inset;

      // With top 0 and height 100 the midpoint is 50, so the upper strip is 47 tall, the lower
      // starts at 54 and is 47 tall, and a gap is left around the middle.
      run = side - this.bounds.top - shutter;

      this.handles[(slot++)].set(xL, this.bounds.top, margin, run);
      this.handles[(slot++)].set(xR, this.bounds.top, margin, run);

      int top = side + shutter + inset;
      int bot = this.bounds.bottom - top + inset;

      this.handles[(slot++)].set(xL, top, margin, bot);
      this.handles[(slot++)].set(xR, top, margin, bot);
    }
    else
    {
      this.handles[(slot++)].set(this.bounds.left - margin, this.bounds.top, margin, 
        this.bounds.getHeight() + inset);

      this.handles[(slot++)].set(this.bounds.right + inset, this.bounds.top, margin, 
        this.bounds.getHeight() + inset);
    }

    if (wide)
    {
      side = this.bounds.left + this.bounds.getWidth() / 2;

      int yT = this.bounds.top - margin;
      int yB = this.bounds.bottom + inset;

      int left = this.bounds.left;

      run = side - left - shutter;
      this.handles[(slot++)].set(left, yT, run, margin);
      this.handles[(slot++)].set(left, yB, run, margin);

      int right = side + shutter + inset;
      int edge = this.bounds.right - right + inset;

      this.handles[(slot++)].set(right, yT, edge, margin);
      this.handles[(slot++)].set(right, yB, edge, margin);
    }
    else
    {
      this.handles[(slot++)].set(this.bounds.left, this.bounds.top - margin, 
        this.bounds.getWidth() + inset, margin);

      this.handles[(slot++)].set(this.bounds.left, this.bounds.bottom + inset, 
        this.bounds.getWidth() + inset, margin);
    }
  }
}
