package com.f1j.chart;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.ShapeView;
import com.f1j.mvc.StateRegistry;
import com.f1j.spreadsheet.ShapeClipboard;
import com.quavivan.drawing.Canvas;
import com.quavivan.drawing.DefaultCanvas;
import com.quavivan.drawing.DrawController;
import com.quavivan.drawing.DrawObject;
import com.quavivan.drawing.DrawingController;
import com.quavivan.drawing.DrawingModel;
import com.quavivan.drawing.DrawingModel2;
import com.quavivan.drawing.DrawingSelection;
import com.quavivan.drawing.DrawingTool;
import com.quavivan.drawing.PaintContext;
import com.quavivan.drawing.SelectionOwner;
import com.quavivan.drawing.ShapeBase;
import com.quavivan.drawing.ShapeFormatter;
import com.quavivan.drawing.ShapeSelection;
import com.quavivan.drawing.SheetDrawing;
import com.quavivan.drawing.Toolkit2;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Rect;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;

/**
 * The view of a chart document shown through an adapter: it paints the chart view of the
 * document's host, and keeps the view state and the input handler of the chart. The shapes drawn
 * on the chart are edited through its drawing model, whose one pane is the chart view.
 */
public class ChartController extends ShapeView {
	private ChartHost host;
	private ChartDocument chart;
	private ChartViewState viewState;
	private ChartInputHandler inputHandler;
	private DrawingController drawingController;
	private DrawingLayer drawingLayer;
	private Viewport viewport;

	public ChartController(ChartDocument chart, Adapter adapter) {
		// The chart's owner is both the view's model and the host used throughout this class.
		super(chart.getOwner(), adapter);
		this.chart = chart;
		this.host = chart.getOwner();
		// The chart view is shown in this controller's viewport, and hears of the chart's changes.
		this.viewport = new Viewport();
		// The chart view is made here and set on the host; every getChartView call in this class
		// relies on it.
		this.host.setChartView(new ChartModel2(this.host, this.viewport));
		chart.addListener(new ViewListener());
	}

	public ChartHost getHost() {
		return this.host;
	}

	public ChartDocument getDocument() {
		return this.chart;
	}

	public void setViewState(ChartViewState viewState) {
		this.viewState = viewState;
	}

	public ChartViewState getViewState() {
		return this.viewState;
	}

	/**
	 * Lets the user select and edit the chart's parts with the mouse (true), or only shows the
	 * chart.
	 */
	public void setInteractive(boolean interactive) {
		if (this.viewState == null) {
			// The view state is made on demand so the flag has somewhere to live.
			this.viewState = new ChartViewState();
		}
		this.viewState.interactive = interactive;
		if (!interactive) {
			// Turning editing off clears what is selected in the chart.
			this.host.getRenderContext().reset();
		}
	}

	/**
	 * The render context that holds what is selected in the chart.
	 */
	public ChartRenderContext getSelectionContext() {
		return this.host.getRenderContext();
	}

	/**
	 * A new selection state; the caller gives it the chart model it acts on.
	 */
	public SelectionState createSelectionState() {
		return new SelectionState();
	}

	public void setInputHandler(ChartInputHandler inputHandler) {
		this.inputHandler = inputHandler;
	}

	public ChartInputHandler getInputHandler() {
		return this.inputHandler;
	}

	/**
	 * The chart view, and the plot in it, take the whole view.
	 */
	protected void layout() {
		// The view and its plot area are both set to the full size of this view.
		this.host.getChartView().set(0, 0, getWidth(), getHeight());
		this.viewport.getPlotArea().set(0, 0, getWidth(), getHeight());
	}

	/**
	 * The chart view paints into the painter's bounds, at the zoom of the view state.
	 */
	public void paint(Painter painter, int x, int y, int width, int height) {
		// The host stays locked for validation, the zoom change and painting; the finally block
		// unlocks it even when painting throws.
		this.host.lock();
		try {
			validate();
			ChartModel2 view = this.host.getChartView();
			// The zoom is set only when it differs. With no view state, the view keeps its current
			// zoom.
			if (this.viewState != null && view.getZoomPercent() != this.viewState.zoom) {
				view.setZoomPercent(this.viewState.zoom);
			}
			view.paint(painter);
		} finally {
			this.host.unlock();
		}
	}

	/**
	 * Whether the user may select and edit the chart's parts with the mouse.
	 */
	public boolean isInteractive() {
		// Without a view state, the chart counts as interactive.
		return this.viewState == null || this.viewState.interactive;
	}

	public Palette getPalette() {
		return this.chart.getPalette();
	}

	/**
	 * The tip of the chart part at (x, y), when chart tips are on.
	 */
	public String getToolTipText(int x, int y) {
		// Tips off or a view that only shows the chart means no tip, and no lock is taken.
		if (!getGroup().m_bShowChartTips || !isInteractive()) {
			return null;
		}
		this.host.lock();
		try {
			// A fresh render context is used, so hit testing for a tip leaves the chart's
			// selection alone.
			return this.host.hitTest(x, y, new ChartRenderContext(this.host)).getTipText();
		} finally {
			this.host.unlock();
		}
	}

	/**
	 * The drawing model of the shapes on the chart, made on first use.
	 */
	public DrawingModel getDrawingModel() {
		if (this.drawingController == null) {
			// The layer is made once and kept, even if the controller is made again.
			if (this.drawingLayer == null) {
				this.drawingLayer = new DrawingLayer();
			}
			this.drawingController = new DrawingController(this.drawingLayer);
		}
		return this.drawingController.getDrawingModel();
	}

	/**
	 * The input handler; a controller made without an adapter gets one when its shapes are
	 * edited or its frame on a sheet hands it the mouse.
	 */
	public ChartInputHandler getShapeTool() {
		// Made on first use, so getShapeTool never returns null.
		if (this.inputHandler == null) {
			this.inputHandler = new ChartInputHandler(this);
		}
		return this.inputHandler;
	}

	/**
	 * The drawing layer of the chart as the drawing code sees a page: the chart's drawing, shown
	 * in one pane (the chart view), with the chart's lock and the chart's selection as its state.
	 */
	class DrawingLayer extends Obj implements DrawingModel2, SelectionOwner {
		private LayerContext context;

		public Group getGroup() {
			return ChartController.this.getGroup();
		}

		/** The group is the chart's; it is not set from outside. */
		public void setGroup(Group group) {
			// Passing the chart's own group is accepted and does nothing; any other group throws.
			if (group != getGroup()) {
				throw new IllegalArgumentException();
			}
		}

		public void getLock() {
			host.getLock();
		}

		public void releaseLock() {
			host.releaseLock();
		}

		public boolean isReady() {
			return !isDestroyed();
		}

		public ShapeSelection getModelAt(int index) {
			// Every index answers the chart view, the one pane.
			return host.getChartView();
		}

		public DrawingTool getController() {
			return getShapeTool();
		}

		public SheetDrawing getRenderer() {
			return host.getChartDrawing();
		}

		/** Shapes change only while the chart may be edited. */
		public ShapeFormatter getFormatter() {
			return new ShapeFormatter() {
				public void checkProtection() throws AccessDeniedException {
					if (!host.isEditable()) {
						throw new AccessDeniedException();
					}
				}
			};
		}

		public PaintContext getSheet() {
			// Made once, so the selection and the clipboard stay with the layer.
			if (this.context == null) {
				this.context = new LayerContext(this);
			}
			return this.context;
		}

		public void update() {
			validate();
		}

		/** A chart has one pane. */
		public int getCellIndex(int row, int col) {
			return 0;
		}

		public DrawingSelection getSelection() {
			return getSheet().getSelection();
		}

		public int getCount() {
			return 1;
		}

		public boolean isLoaded() {
			return host.hasDrawing();
		}

		public boolean isEditing() {
			return inputHandler != null && inputHandler.isEditing();
		}

		public boolean isVisible(int index) {
			// Only pane 0 exists, and only while the view is active.
			return index == 0 && isActive();
		}

		public ShapeBase createShape(DrawObject shape, Adapter adapter) {
			return getSheet().createShape(shape);
		}

		public void clearCache() {
			getSheet().refresh();
		}

		/** Undo puts back what was selected in the chart. */
		public void setState(Object state) {
			// Any other state object is ignored.
			if (state instanceof Selection) {
				((Selection) state).applyTo(host.getRenderContext());
			}
		}

		public Object getState() {
			// Each call gives a new Selection, so every undo state is its own object.
			Selection selection = new Selection();
			selection.copyFrom(host.getRenderContext());
			return selection;
		}

		/** The selection marks changed: the chart is painted again. */
		public void refreshMarks() {
			chart.setRepaintNeeded(true);
		}
	}

	/**
	 * The paint context of the chart's drawing layer: the chart view is the one pane and the
	 * chart's input handler edits the text of shapes.
	 */
	class LayerContext extends PaintContext {
		private final ShapeClipboard clipboard = new ShapeClipboard();
		private DrawController controller;

		LayerContext(DrawingLayer layer) {
			// Each context gets its own toolkit and a selection on this layer.
			super(layer, chart.getDrawingContainer(), new Toolkit2(), new DrawingSelection(layer));
		}

		public DrawController getController() {
			if (this.controller == null) {
				// Made on first use, bound to the input handler.
				this.controller = new DrawController(getShapeTool(), this);
			}
			return this.controller;
		}

		public ShapeSelection getShapeSelection(int pane) {
			return host.getChartView();
		}

		public int findPane(int x, int y) {
			return 0;
		}

		public boolean isPaneVisible(int pane) {
			return pane == 0;
		}

		/** The chart view is the only pane, so it is always the active one. */
		public void setActivePane(int pane) {
		}

		/** A canvas of the view's size in the chart's group. */
		public Canvas getCanvas() {
			// A new canvas is made on every call.
			return new DefaultCanvas(ChartController.this.getGroup(), getWidth(), getHeight());
		}

		/** A canvas of getCanvas holds nothing of the view's, so it is simply dropped. */
		public void releaseCanvas(Canvas canvas) {
		}

		public void repaint(Rect rect) {
			chart.setRepaintNeeded(true);
		}

		public DrawingTool getDrawingTool() {
			return getShapeTool();
		}

		public StateRegistry getClipboard() {
			return this.clipboard;
		}

		/** The chart paints the plain selection handles (style 0). */
		public int getHandleStyle() {
			return 0;
		}

		/**
		 * Editing of a shape's text starts (kind 0) or ends (kind 5).
		 */
		public void fireShapeEvent(DrawObject shape, short kind) throws AccessDeniedException {
			// Other kinds only repaint.
			if (kind == 0) {
				getShapeTool().setEditing(true);
			} else if (kind == 5) {
				getShapeTool().setEditing(false);
			}
			chart.setRepaintNeeded(true);
		}

		/** The shapes of a chart are their own public objects. */
		public Object resolve(Object object) {
			return object;
		}
	}

	/**
	 * The controller's window as the chart view sees it: it lends the adapter's painters for
	 * measuring, and a change the view reports puts the view's layout out of date (the window
	 * repaints on the chart's change events).
	 */
	class Viewport extends ChartViewport {
		public Group getGroup() {
			return ChartController.this.getGroup();
		}

		public ChartRenderContext getRenderContext() {
			return host.getRenderContext();
		}

		public void addDirtyRect(HitRect rect) {
			// The rect is not used: any dirty area marks the whole layout out of date.
			refresh();
		}

		public void refreshAll() {
			refresh();
		}

		public void invalidate(int kind) {
			// Every kind is treated alike.
			refresh();
		}

		protected Painter createPainter() {
			Adapter adapter = getAdapter();
			// Without an adapter there is no painter to lend, so this returns null.
			return adapter == null ? null : adapter.acquirePainter();
		}

		/** The lent painter goes back to the adapter. */
		public void clearPainter() {
			Adapter adapter = getAdapter();
			// this.painter is handed back to the adapter before the super call runs.
			if (adapter != null && this.painter != null) {
				adapter.releasePainter(this.painter);
			}
			super.clearPainter();
		}
	}

	/**
	 * Hands the chart's change events to the chart view, which lays out again what changed.
	 */
	class ViewListener implements ChartListener {
		public void axisChanged(ChartEvent event) {
			// Every kind of change goes to the one handleEvent; the view sorts it there.
			host.getChartView().handleEvent(event);
		}

		public void chartChanged(ChartEvent event) {
			host.getChartView().handleEvent(event);
		}

		public void dataChanged(ChartEvent event) {
			host.getChartView().handleEvent(event);
		}

		public void dataPointChanged(ChartEvent event) {
			host.getChartView().handleEvent(event);
		}

		public void legendChanged(ChartEvent event) {
			host.getChartView().handleEvent(event);
		}

		/** Only the document's modified flag changed; the view shows the same. */
		public void modified() {
		}

		public void plotChanged(ChartEvent event) {
			host.getChartView().handleEvent(event);
		}

		public void seriesChanged(ChartEvent event) {
			host.getChartView().handleEvent(event);
		}

		public void titleChanged(ChartEvent event) {
			host.getChartView().handleEvent(event);
		}

		/** The chart was made anew (its drawing attached): everything is laid out again. */
		public void onRefresh() {
			// A refresh lays out everything again, unlike the single-event handlers.
			host.getChartView().resetAll();
		}
	}
}
