/*
 * An abstract chart element that keeps one SeriesNode per series the chart model lists, in the
 * same order. update rebinds those nodes to the model's series views. refresh runs update only
 * after markDirty has flagged the element, then registers or clears the dispatcher. The painting
 * and hit-testing passes (process, processPoints, processSeries, processOverlay, processExtras)
 * visit each visible series, and a null Painter marks a hit-test or input pass instead of
 * painting. Layout converts between the element's pixel bounds and the model's layout bounds, and
 * rescales the chart when fixed bounds change size.
 */
package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.PathLink;
import com.quavivan.paint.Painter;
import com.quavivan.util.Array;
import com.quavivan.util.F1Exception;

public abstract class ChartElement extends ChartObject
{
    /**
     * Scratch bounds that findEntry reuses on every call, so each call overwrites the last result;
     * computeBounds copies the value out.
     */
    private HitRect m_hit;
    public boolean active;
    /**
     * One tracker reused for every tracking call; its series is reset before each use, and
     * trackSeries hands this same object to the context.
     */
    private ChartTracker m_trackEvent;
    /**
     * One SeriesNode per series in the model's list, kept in list order; update resizes and
     * rebinds it.
     */
    public Array items;
    public ChartDispatcher dispatcher;
    /**
     * Set by markDirty; refresh runs update only while this is true.
     */
    private boolean initPending;
    static Class seriesClass;

    public ChartElement(ChartModel2 chart)
    {
        super(chart);
        // seriesClass is loaded on the first construction, cached in the static field, and used as
        // the element class of items.
        items = new Array(seriesClass == null ? (seriesClass = loadClass("com.f1j.chart.SeriesNode")) : seriesClass);
        m_hit = new HitRect();
        m_trackEvent = new ChartTracker();
        // The dispatcher flags given here are replaced by the model's dispatch options on each
        // update.
        dispatcher = new ChartDispatcher(host, 1073741844, (short)13, true, false);
        // Marks the element dirty so the first refresh builds the series nodes through update.
        markDirty();
    }

    public short getKind()
    {
        return 3;
    }

    public abstract boolean acceptsType(short type);

    public void updateBounds(HitRect r)
    {
        // Unions each series' bounds into r, last to first; unlike ChartObject.updateBounds it
        // adds none of the element's own bounds, which findEntry puts in first.
        for(int i = getSeriesCount(); i-- > 0;)
            getSeries(i).updateBounds(r);

    }

    void markDirty()
    {
        initPending = true;
    }

    public void refresh()
    {
        if(initPending)
        {
            // initPending is cleared only after update returns, so an update that throws is
            // retried on the next refresh.
            update();
            initPending = false;
        }
        // Dispatcher registration is checked again on every refresh, whether or not the element
        // was dirty.
        refreshState();
    }

    public void handleEvent(ChartRenderContext event)
    {
        switch(event.getEventType())
        {
        // Event type 10 gives the tracker the matching series, which may be a detached node from
        // findSeriesFor, and the series handles it only if the event accepts the tracker.
        case 10: // '\n'
            SeriesNode series = findSeriesFor(event);
            m_trackEvent.setSeries(series);
            if(event.accept(m_trackEvent))
                series.handleTracker(m_trackEvent);
            break;

        case 12: // '\f'
            // Event type 12 copies the value of the series entry at the event's point index; other
            // types are ignored.
            event.setValue(getSeriesEntry(event).value);
            break;

        default:
            break;
        }
    }

    public void routeEvent(ChartRenderContext ctx)
    {
        dispatcher.dispatch(ctx);
    }

    public void queryEvent(ChartRenderContext event)
    {
        // Event types 9 and 11 fill the event with the matching series or with its entry at the
        // point index; other types leave the event unchanged.
        switch(event.getEventType())
        {
        default:
            break;

        case 9: // '\t'
            event.setSeries(findSeriesFor(event));
            break;

        case 11: // '\013'
            event.setEntry(getSeriesEntry(event));
            break;
        }
    }

    public boolean isFrozen()
    {
        return getChartModel().isLocked();
    }

    public boolean isFixedSize()
    {
        return true;
    }

    public void reset()
    {
        getChartModel().reset();
    }

    public Workbook getWorkbook()
    {
        return host.getWorkbook();
    }

    public short getLevel()
    {
        return getWorkbook().getLevel();
    }

    /**
     * The accessors that go through getChartModel look the model up from host on each call instead
     * of caching it.
     */
    public ChartModel3 getChartModel()
    {
        return host.getModel3();
    }

    public SeriesGroupView getStyle()
    {
        return getChartModel().getGroupView();
    }

    public Format getFormat()
    {
        return getChartModel().getFormat();
    }

    public Object getModelRef()
    {
        return getChartModel();
    }

    public String getName()
    {
        return host.getString(1073741834);
    }

    public boolean isDetached()
    {
        return !host.getWorkbook().isAttached();
    }

    public void setFormat(Format format)
        throws F1Exception
    {
        getChartModel().setFormat(format);
    }

    public int getSeriesCount()
    {
        return items.getSize();
    }

    public ChartViewport getView()
    {
        return host.getViewport();
    }

    public void update()
    {
        ChartModel3 chart = getChartModel();
        // The active state and the dispatcher flags are copied from the model on every update.
        active = chart.isActive();
        dispatcher.setFlags(chart.getDispatchOptions());
        Array series = chart.getSeriesList(false);
        // Read before the loop: replacing a node sets host.seriesChanged only when the host
        // already held an item of type 9.
        Object oldView = host.getItemOfType((short)9);
        int n = series.getSize();
        // items is resized to the model's series count, and each slot is then filled or rebound in
        // the loop.
        items.setSize(n, true);
        for(int i = 0; i < n; i++)
        {
            SeriesCollectionView view = (SeriesCollectionView)series.get(i);
            SeriesNode item = getSeries(i);
            // An existing node is kept when bindView accepts the new view; otherwise a node of the
            // view's parent type replaces it. In both cases attach then binds the view.
            if(item == null || !item.bindView(view))
            {
                if(oldView != null)
                    host.seriesChanged = true;
                item = createSeries(view.getParentType());
                items.set(i, item);
            }
            item.attach(view);
        }

    }

    public abstract SeriesNode createSeries(short type);

    public abstract void processInput(Painter g, ChartRenderContext ctx);

    public abstract boolean hasData();

    public void layoutPlot(Painter g)
    {
        // Example: host x 0, width 500, marginLeft 10 and marginRight 20 leave x 10 and width 470.
        int horizontalMargin = host.marginLeft + host.marginRight;
        int verticalMargin = host.marginTop + host.marginBottom;
        copyFrom(host);
        x += host.marginLeft;
        y += host.marginTop;
        width -= horizontalMargin;
        height -= verticalMargin;
        // Entries are painted first so their heights are known. The heights of entry 2 and then
        // entry 1 come off the top, and entry 0 comes off the bottom: heights 20, 30 and 10 turn y
        // 10, height 470 into y 60, height 410.
        if(host.hasEntryList())
        {
            ChartEntryList parts = host.getEntryList();
            parts.paintAll(g);
            HitRect data = parts.getEntry(0);
            HitRect plot = parts.getEntry(1);
            HitRect legend = parts.getEntry(2);
            insetTop(legend.height);
            insetTop(plot.height);
            height -= data.height;
        }
    }

    /** Takes h off the top of the bounds. */
    void insetTop(int h)
    {
        y += h;
        height -= h;
    }

    public void paintDecorations(Painter g)
    {
    }

    public void updateLayout()
    {
        // The series are brought up to date with the model before they are laid out.
        refresh();
        ChartModel3 chart = getChartModel();
        // Automatic layout resets the model scale to 1 before the base layout stores the new
        // bounds.
        if(getLayoutBounds().isAutomatic())
        {
            chart.setScale(1.0D, 1.0D);
            super.updateLayout();
            return;
        }
        // oldBounds is the model's own LayoutBounds, which super.updateLayout rewrites in place,
        // so its size is read once before and once after.
        LayoutBounds oldBounds = getLayoutBounds();
        double oldWidth = oldBounds.width;
        double oldHeight = oldBounds.height;
        super.updateLayout();
        double newWidth = oldBounds.width;
        double newHeight = oldBounds.height;
        // A changed size scales the model in proportion: a width going from 2000 to 1000 with
        // scale 1.0 gives scale 0.5.
        if(oldWidth != newWidth || oldHeight != newHeight)
            chart.setScale(newWidth / oldWidth * chart.getScaleX(), newHeight / oldHeight * chart.getScaleY());
    }

    void paintContentDefault(Painter g)
    {
        // Series are added under a new path of type 101 owned by this element, and advancePath
        // runs after the last one; ChartObject.paintFill calls this only while hit testing.
        PathLink path = g.getPath().create((short)101);
        path.setOwner(this);
        g.setPath(path);
        int n = getSeriesCount();
        for(int i = 0; i < n; i++)
        {
            SeriesNode series = getSeries(i);
            if(series.isVisible())
                series.addToPath(g);
        }

        g.advancePath();
    }

    SeriesNode getSeries(int i)
    {
        return (SeriesNode)items.get(i);
    }

    SeriesNode findSeries(SeriesCollectionView view)
    {
        int n = getSeriesCount();
        // Searches from the last series back and returns the first whose view is the same object,
        // or null when none match.
        do
        {
            if(n-- <= 0)
                break;
            SeriesNode series = getSeries(n);
            if(series.view == view)
                return series;
        } while(true);
        return null;
    }

    int indexOf(SeriesNode child)
    {
        return items.indexOf(child);
    }

    int getTotalItems()
    {
        int total = 0;
        // Sums item counts over every series, hidden ones included.
        for(int i = getSeriesCount(); i-- > 0;)
            total += getSeries(i).getItemCount();

        return total;
    }

    protected ChartPalette getPalette()
    {
        return getChartModel().getPalette();
    }

    protected ChartState getFontInfo()
    {
        return null;
    }

    protected LayoutBounds getLayoutBounds()
    {
        return getChartModel().getLayoutBounds();
    }

    boolean isSizeLocked()
    {
        // Returning false lets setSizeFromScale change this element's width and height.
        return false;
    }

    void ensureLayout(Painter g)
    {
        refresh();
        // While host.plotLayoutDirty is set, the plot is drawn first. The drawn bounds are then
        // stored as the model's plot bounds 0 in 1/4000 units, and the flag is cleared so later
        // calls skip the draw.
        if(host.plotLayoutDirty)
        {
            draw(g);
            toChartCoords(getBoundsFor((SeriesCollectionView)null), getChartModel().getPlotBounds(0));
            host.plotLayoutDirty = false;
        }
    }

    public abstract void draw(Painter g);

    void process(Painter g, ChartRenderContext ctx)
    {
        // A null painter means an input or hit-test pass, not painting.
        if(g == null)
        {
            if(ctx.isTargeted())
            {
                // A targeted context is processed only if this element has not already handled it,
                // and the series are refreshed first.
                if(!ctx.isHandledBy(this))
                {
                    refresh();
                    processInput(g, ctx);
                }
            } else
            if(host.intersects(findEntry((Painter)null)))
            {
                // For an untargeted context, handleHit makes this element the target when the
                // point lies inside, and input is processed only when there is data.
                handleHit(ctx);
                if(hasData())
                    processInput(g, ctx);
            }
        } else
        {
            // Painting ensures layout first, then processes input only when there is data and the
            // host intersects the bounds.
            ensureLayout(g);
            if(hasData() && host.intersects(findEntry((Painter)null)))
                processInput(g, ctx);
        }
    }

    HitRect computeBounds(HitRect hit)
    {
        boolean fUpdate = true;
        // While layout is dirty, bounds are taken with the viewport's painter so findEntry can run
        // ensureLayout in paint mode 1. If the viewport can't be acquired, the bounds without a
        // painter are used.
        if(host.plotLayoutDirty)
        {
            ChartViewport entry = getView();
            if(entry.acquire())
            {
                hit.copyFrom(findEntry(entry.painter));
                // The viewport is released only after the bounds are copied out of the shared
                // m_hit.
                entry.release();
                fUpdate = false;
            }
        }
        if(fUpdate)
            hit.copyFrom(findEntry((Painter)null));
        return hit;
    }

    HitRect getSelfBounds()
    {
        return this;
    }

    /**
     * Ignores the view and returns the element itself, so ensureLayout stores the element's own
     * bounds as plot bounds, and a caller that changes the result changes this element.
     */
    HitRect getBoundsFor(SeriesCollectionView view)
    {
        return this;
    }

    void processPoints(Painter g, ChartRenderContext ctx)
    {
        // With a painter, each item of every visible series is painted. Untargeted hit tests go to
        // each visible series, and a targeted context goes to handleEvent.
        if(g != null)
        {
            for(int i = 0; i < getSeriesCount(); i++)
            {
                SeriesNode series = getSeries(i);
                if(!series.isVisible())
                    continue;
                for(int j = 0; j < series.getSize(); j++)
                    series.getItem(j).paint(g);

            }

        } else
        if(!ctx.isTargeted())
        {
            for(int i = 0; i < getSeriesCount(); i++)
            {
                SeriesNode series = getSeries(i);
                if(series.isVisible())
                    series.hitPoints(ctx);
            }

        } else
        {
            handleEvent(ctx);
        }
    }

    void paintHighlights(Painter g)
    {
        for(int i = 0; i < getSeriesCount(); i++)
        {
            SeriesNode series = getSeries(i);
            if(series.isVisible())
                series.paintHighlight(g);
        }

    }

    void trackSeries(ChartRenderContext ctx, SeriesNode series)
    {
        // Unlike handleEvent, the series handles the tracker without an accept check, and the
        // shared tracker is then set on the context.
        m_trackEvent.setSeries(series);
        series.handleTracker(m_trackEvent);
        ctx.setTracker(m_trackEvent);
    }

    void processDispatcher(Painter g, ChartRenderContext ctx)
    {
        dispatcher.paint(g, ctx);
    }

    void processOverlay(Painter g, ChartRenderContext ctx)
    {
        // Paints or hit-tests the overlays of visible series; a targeted context matches neither
        // branch and is ignored.
        if(g != null)
        {
            for(int i = 0; i < getSeriesCount(); i++)
            {
                SeriesNode series = getSeries(i);
                if(series.isVisible())
                    series.paintOverlay(g);
            }

        } else
        if(!ctx.isTargeted())
        {
            for(int i = 0; i < getSeriesCount(); i++)
            {
                SeriesNode series = getSeries(i);
                if(series.isVisible())
                    series.hitOverlay(ctx);
            }

            return;
        }
    }

    void processSeries(Painter g, ChartRenderContext ctx)
    {
        if(g != null)
        {
            for(int i = 0; i < getSeriesCount(); i++)
            {
                SeriesNode series = getSeries(i);
                if(series.isVisible())
                {
                    // Back, body and front are painted in that order, so each layer covers the one
                    // before it.
                    series.paintBack(g);
                    series.paintBody(g);
                    series.paintFront(g);
                }
            }

        } else
        if(!ctx.isTargeted())
        {
            for(int i = 0; i < getSeriesCount(); i++)
            {
                SeriesNode series = getSeries(i);
                if(series.isVisible())
                    series.hitSeries(ctx);
            }

        } else
        {
            // A targeted context is answered by queryEvent instead of hit testing.
            queryEvent(ctx);
        }
    }

    void processExtras(Painter g, ChartRenderContext ctx)
    {
        // Extras go to every series, hidden ones too, in both painting and hit passes.
        for(int i = 0; i < getSeriesCount(); i++)
            getSeries(i).processExtras(g, ctx);

    }

    private ChartSeriesEntry getSeriesEntry(ChartRenderContext event)
    {
        SeriesNode series = findSeriesFor(event);
        int vIndex = event.getPointIndex();
        DataPoint key = series.view.getKey(vIndex);
        // A point whose key has a value uses the entry the series holds. Otherwise a fresh entry
        // is built from the series and the key, and it is not stored in the series.
        if(key.hasValue())
            return series.getEntry(vIndex);
        ChartSeriesEntry entry = new ChartSeriesEntry();
        entry.set(series, key);
        return entry;
    }

    private HitRect findEntry(Painter g)
    {
        // Own bounds come first, with ChartObject's border and margin inflation, and then every
        // series is unioned in.
        super.computeBounds(m_hit);
        updateBounds(m_hit);
        // In paint mode 1 with a painter, layout is ensured and the series bounds are unioned into
        // m_hit again, on top of the first union.
        if(g != null && getWorkbook().getPaintMode() == 1)
        {
            ensureLayout(g);
            updateBounds(m_hit);
        }
        return m_hit;
    }

    private SeriesNode findSeriesFor(ChartRenderContext ctx)
    {
        int n = getSeriesCount();
        // Series are matched by view id, and the first match in list order wins.
        int id = ctx.getSeriesId();
        for(int i = 0; i < n; i++)
        {
            SeriesNode series = getSeries(i);
            if(series.view.getId() == id)
                return series;
        }

        // No matching series yet: hand out a detached one bound to the model's series
        SeriesNode series = new SeriesNode();
        series.setView(getChartModel().getSeriesById(id));
        return series;
    }

    private void refreshState()
    {
        // A selectable chart registers this element with the dispatcher on each refresh; otherwise
        // the dispatcher is cleared.
        if(getChartModel().isSelectable())
            dispatcher.register(this);
        else
            dispatcher.clear();
    }

    void setAutoPosition(boolean flag)
    {
        // For elements, the position and size flags always change together, and setAutoSize only
        // calls this.
        LayoutBounds bounds = getLayoutBounds();
        bounds.setAutoPosition(flag);
        bounds.setAutoSize(flag);
    }

    void setAutoSize(boolean flag)
    {
        setAutoPosition(flag);
    }

    public static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // A missing class becomes an unchecked NoClassDefFoundError that carries the same
            // message.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
