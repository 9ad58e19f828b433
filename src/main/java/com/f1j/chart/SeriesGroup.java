/*
 * Holds an ordered list of SeriesCollection elements that belong to one PlotGroup, together with
 * that group's chart options. Plain options such as stacked, percent, the gap ratios and the
 * angles are fields here, while others are forwarded to the shared SeriesSettings and
 * LabelSettings objects. Each setter compares the new value with the old one before storing it,
 * and only a real change marks the chart model dirty or refreshes it. The ChartGroup view built in
 * the constructor wraps every call in the chart document's lock. The class also folds point, curve
 * and error-bar values into extremes and sums, and keeps the radial axes of a radar layout;
 * groupType decides most of its predicates and the ordering in compare.
 */
package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.util.Array;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Element2;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;

/**
 * super.count is the number of series held, shown or hidden; every loop below walks it and fetches
 * each element through getSeries.
 */
public class SeriesGroup extends Array implements SeriesGroupView {
	/**
	 * A type number from 0 to 13 that the isTypeX predicates, isSupportedState and compare test.
	 * Only setGroupType and copy change it, and reset leaves it as it is.
	 */
	private short groupType;
	public boolean stacked;
	public boolean percent;
	public boolean varyColors;
	public boolean showBubbles;
	public boolean showLegend;
	public boolean piesWeighted;
	/**
	 * reset sets xGapRatio to 100, barGapRatio to 0, bubbleSize to 100, startAngle to 0 and
	 * doughnutPercent to 50; before reset runs they hold Java's zero defaults.
	 */
	public int xGapRatio;
	public int barGapRatio;
	public int bubbleSize;
	public int startAngle;
	public int doughnutPercent;
	public ChartDocumentRef documentRef;
	public SeriesSettings settings;
	public LabelSettings labelSettings;
	/**
	 * Final, so copy fills it in place with copyFrom instead of replacing it.
	 */
	public final PieSplit split = new PieSplit();
	/**
	 * The value -1 makes isHidden true, and reset sets -1, so a freshly reset group counts as
	 * hidden.
	 */
	public int hiddenIndex;
	/**
	 * reset sets 35.
	 */
	public int pieSize;
	/**
	 * reset sets 1.0.
	 */
	public float scale;
	/**
	 * The only route to the chart model (chartParent.model), and through that model to the
	 * document that serves as the lock.
	 */
	PlotGroup chartParent;
	/**
	 * Built once in the constructor and returned by both getGroupView and getChartGroup.
	 */
	private ChartGroup groupView;
	/**
	 * Legend option of the group's chart style (setChartFlags bit 0x4000000).
	 */
	public final ToggleFlags legendFlags = new ToggleFlags();
	/**
	 * The group's point settings as the chart style flags set them; the same object as settings.
	 */
	public final SeriesSettings margins;

	/**
	 * chartParent must be assigned first, because getChartModel, which ChartDocumentRef's argument
	 * needs, reads chartParent.model. margins is assigned after settings so that the two fields
	 * name the same object.
	 */
	SeriesGroup(PlotGroup chartParent) {
		super(SeriesCollection.class);
		this.chartParent = chartParent;
		this.documentRef = new ChartDocumentRef(this.getChartModel());
		this.settings = new SeriesSettings(this);
		this.margins = this.settings;
		this.labelSettings = new LabelSettings(this);
		// every accessor of the public view runs under the chart's lock
		this.groupView = new ChartGroup() {
			// Each getter takes the lock, reads into a local inside try and releases in finally,
			// so the lock is freed even when the read throws.
			public int getBarGapRatio() {
				this.lock();

				int result;
				try {
					result = SeriesGroup.this.getBarGapRatio();
				} finally {
					this.unlock();
				}

				return result;
			}

			public int getSeriesCount() {
				this.lock();

				int result;
				try {
					result = SeriesGroup.this.getBarGapRatioValue();
				} finally {
					this.unlock();
				}

				return result;
			}

			public int getOverlap() {
				this.lock();

				int result;
				try {
					result = SeriesGroup.this.getOverlap();
				} finally {
					this.unlock();
				}

				return result;
			}

			public int getGapWidth() {
				this.lock();

				int result;
				try {
					result = SeriesGroup.this.getGapWidth();
				} finally {
					this.unlock();
				}

				return result;
			}

			public int getHoleSize() {
				this.lock();

				int result;
				try {
					result = SeriesGroup.this.getHoleSize();
				} finally {
					this.unlock();
				}

				return result;
			}

			public short getChartType() {
				this.lock();

				short result;
				try {
					result = SeriesGroup.this.getChartType();
				} finally {
					this.unlock();
				}

				return result;
			}

			public double getExplosion() {
				this.lock();

				double result;
				try {
					result = SeriesGroup.this.getExplosion();
				} finally {
					this.unlock();
				}

				return result;
			}

			public int getBubbleSize() {
				this.lock();

				int result;
				try {
					result = SeriesGroup.this.getBubbleSize();
				} finally {
					this.unlock();
				}

				return result;
			}

			public int[] getPointIndices() {
				this.lock();

				int[] result;
				try {
					result = SeriesGroup.this.getPointIndices();
				} finally {
					this.unlock();
				}

				return result;
			}

			public int getDoughnutPercent() {
				this.lock();

				int result;
				try {
					result = SeriesGroup.this.getDoughnutPercent();
				} finally {
					this.unlock();
				}

				return result;
			}

			public int getStartAngle() {
				this.lock();

				int result;
				try {
					result = SeriesGroup.this.getStartAngle();
				} finally {
					this.unlock();
				}

				return result;
			}

			public int getXGapRatio() {
				this.lock();

				int result;
				try {
					result = SeriesGroup.this.getXGapRatio();
				} finally {
					this.unlock();
				}

				return result;
			}

			public boolean isExploded() {
				this.lock();

				boolean result;
				try {
					result = SeriesGroup.this.isPieRounded();
				} finally {
					this.unlock();
				}

				return result;
			}

			public boolean isPointVisible(int index) throws F1Exception {
				this.lock();

				boolean result;
				try {
					result = SeriesGroup.this.isSelected(index);
				} finally {
					this.unlock();
				}

				return result;
			}

			public boolean isInverted() {
				this.lock();

				boolean result;
				try {
					result = SeriesGroup.this.isLineVisible();
				} finally {
					this.unlock();
				}

				return result;
			}

			public boolean isDropLinesVisible() {
				this.lock();

				boolean result;
				try {
					result = SeriesGroup.this.getDropLines().isVisible();
				} finally {
					this.unlock();
				}

				return result;
			}

			public boolean isHighLowLinesVisible() {
				this.lock();

				boolean result;
				try {
					result = SeriesGroup.this.getHighLowLines().isVisible();
				} finally {
					this.unlock();
				}

				return result;
			}

			public boolean isOpenCloseBarsVisible() {
				this.lock();

				boolean result;
				try {
					result = SeriesGroup.this.isOpenCloseBarsVisible();
				} finally {
					this.unlock();
				}

				return result;
			}

			public boolean isPercent() {
				this.lock();

				boolean result;
				try {
					result = SeriesGroup.this.isPercent();
				} finally {
					this.unlock();
				}

				return result;
			}

			public boolean isPiesWeighted() {
				this.lock();

				boolean result;
				try {
					result = SeriesGroup.this.isPiesWeighted();
				} finally {
					this.unlock();
				}

				return result;
			}

			public boolean isSmooth() {
				this.lock();

				boolean result;
				try {
					result = SeriesGroup.this.isShowBubbles();
				} finally {
					this.unlock();
				}

				return result;
			}

			public boolean isSeriesLinesVisible() {
				this.lock();

				boolean result;
				try {
					result = SeriesGroup.this.getSeriesLines().isVisible();
				} finally {
					this.unlock();
				}

				return result;
			}

			public boolean isStacked() {
				this.lock();

				boolean result;
				try {
					result = SeriesGroup.this.isStacked();
				} finally {
					this.unlock();
				}

				return result;
			}

			public boolean isVaryColors() {
				this.lock();

				boolean result;
				try {
					result = SeriesGroup.this.isVaryColors();
				} finally {
					this.unlock();
				}

				return result;
			}

			// Validating setters check the argument before locking, so a rejected value is
			// reported while no lock is held and the group stays unchanged.
			public void setBarGapRatio(int value) throws F1Exception {
				if (!ChartValidator.isValidSkew(value)) {
					ObjConst.throwInvalidValue();
				}

				this.lock();

				try {
					SeriesGroup.this.setBarGapRatio(value);
				} finally {
					this.unlock();
				}
			}

			public void setOverlap(int value) throws F1Exception {
				if (!ChartValidator.isValidOverlap(value)) {
					ObjConst.throwInvalidValue();
				}

				this.lock();

				try {
					SeriesGroup.this.setScale(value);
				} finally {
					this.unlock();
				}
			}

			public void setGapWidth(int value) throws F1Exception {
				if (!ChartValidator.isValidGapWidth(value)) {
					ObjConst.throwInvalidValue();
				}

				this.lock();

				try {
					SeriesGroup.this.setLimit(value);
				} finally {
					this.unlock();
				}
			}

			public void setPointVisible(int index, boolean visible) throws F1Exception {
				this.lock();

				try {
					SeriesGroup.this.setSelected(index, visible);
				} finally {
					this.unlock();
				}
			}

			public void setHoleSize(int value) throws F1Exception {
				if (!ChartValidator.isValidTransparency(value)) {
					ObjConst.throwInvalidValue();
				}

				this.lock();

				try {
					SeriesGroup.this.setPercentage(value);
				} finally {
					this.unlock();
				}
			}

			// Only the index is validated here; the flag goes through as given.
			public void setPointExploded(int index, boolean exploded) throws F1Exception {
				if (!ChartValidator.isValidWidth(index)) {
					ObjConst.throwInvalidValue();
				}

				this.lock();

				try {
					SeriesGroup.this.setCount(index, exploded);
				} finally {
					this.unlock();
				}
			}

			public void setChartType(short type) throws F1Exception {
				if (!ChartValidator.isValidTickMode(type)) {
					ObjConst.throwInvalidValue();
				}

				this.lock();

				try {
					SeriesGroup.this.setKind(type);
				} finally {
					this.unlock();
				}
			}

			public void setExplosion(double value) {
				this.lock();

				try {
					SeriesGroup.this.setMeanValue(value);
				} finally {
					this.unlock();
				}
			}

			public void setInverted(boolean inverted) {
				this.lock();

				try {
					SeriesGroup.this.setEnabled(inverted);
				} finally {
					this.unlock();
				}
			}

			public void setBubbleSize(int value) throws F1Exception {
				if (!ChartValidator.isValidRotation(value)) {
					ObjConst.throwInvalidValue();
				}

				this.lock();

				try {
					SeriesGroup.this.setBubbleSize(value);
				} finally {
					this.unlock();
				}
			}

			public void setPointIndices(int[] indices) {
				this.lock();

				try {
					SeriesGroup.this.setPointIndices(indices);
				} finally {
					this.unlock();
				}
			}

			public void setDoughnutPercent(int value) throws F1Exception {
				if (!ChartValidator.isValidMidpoint(value)) {
					ObjConst.throwInvalidValue();
				}

				this.lock();

				try {
					SeriesGroup.this.setDoughnutPercent(value);
				} finally {
					this.unlock();
				}
			}

			public void setDropLinesVisible(boolean visible) {
				this.lock();

				try {
					SeriesGroup.this.getDropLines().setVisible(visible);
				} finally {
					this.unlock();
				}
			}

			public void setHighLowLinesVisible(boolean visible) {
				this.lock();

				try {
					SeriesGroup.this.getHighLowLines().setVisible(visible);
				} finally {
					this.unlock();
				}
			}

			public void setOpenCloseBarsVisible(boolean visible) {
				this.lock();

				try {
					SeriesGroup.this.setOpenCloseBarsVisible(visible);
				} finally {
					this.unlock();
				}
			}

			public void setPercent(boolean percent) {
				this.lock();

				try {
					SeriesGroup.this.setPercent(percent);
				} finally {
					this.unlock();
				}
			}

			public void setPiesWeighted(boolean weighted) {
				this.lock();

				try {
					SeriesGroup.this.setPiesWeighted(weighted);
				} finally {
					this.unlock();
				}
			}

			public void setSeriesLinesVisible(boolean visible) {
				this.lock();

				try {
					SeriesGroup.this.getSeriesLines().setVisible(visible);
				} finally {
					this.unlock();
				}
			}

			public void setStacked(boolean stacked) {
				this.lock();

				try {
					SeriesGroup.this.setStacked(stacked);
				} finally {
					this.unlock();
				}
			}

			public void setStartAngle(int value) throws F1Exception {
				if (!ChartValidator.isValidAngleDeg(value)) {
					ObjConst.throwInvalidValue();
				}

				this.lock();

				try {
					SeriesGroup.this.setStartAngle(value);
				} finally {
					this.unlock();
				}
			}

			public void setSmooth(boolean smooth) {
				this.lock();

				try {
					SeriesGroup.this.setShowBubbles(smooth);
				} finally {
					this.unlock();
				}
			}

			public void setVaryColors(boolean varyColors) {
				this.lock();

				try {
					SeriesGroup.this.setVaryColors(varyColors);
				} finally {
					this.unlock();
				}
			}

			public void setXGapRatio(int value) throws F1Exception {
				if (!ChartValidator.isValidExtent(value)) {
					ObjConst.throwInvalidValue();
				}

				this.lock();

				try {
					SeriesGroup.this.setXGapRatio(value);
				} finally {
					this.unlock();
				}
			}

			public boolean isValidFor(boolean checkParent) {
				this.lock();

				boolean result;
				try {
					result = SeriesGroup.this.isPlainWithParent(checkParent);
				} finally {
					this.unlock();
				}

				return result;
			}

			public boolean isBubble3D() {
				this.lock();

				boolean result;
				try {
					result = SeriesGroup.this.isLegendRefreshable();
				} finally {
					this.unlock();
				}

				return result;
			}

			public boolean isShowNegatives() {
				this.lock();

				boolean result;
				try {
					result = SeriesGroup.this.hasMultipleSeries();
				} finally {
					this.unlock();
				}

				return result;
			}

			// Both lock and unlock reach the chart model's document through getChartLock, so every
			// view on the same model shares one lock; each lock needs a matching unlock.
			public void lock() {
				SeriesGroup.this.getChartLock().getLock();
			}

			public void unlock() {
				SeriesGroup.this.getChartLock().releaseLock();
			}
		};
	}

	/**
	 * The clone is parented to the destination plot group carried in the ChartCopyInfo, so copy
	 * resolves its series in that group's chart model rather than the source's.
	 */
	public Copyable clone(CopyInfo info) {
		SeriesGroup group = new SeriesGroup(((ChartCopyInfo) info).dataLabels);
		group.copy(this, info);
		return group;
	}

	/**
	 * Scalars are copied first, then the nested option objects. Series objects are never shared
	 * with the source: each one is looked up again by chart index.
	 */
	public void copy(Copyable source, CopyInfo info) {
		SeriesGroup other = (SeriesGroup) source;
		this.groupType = other.groupType;
		this.stacked = other.stacked;
		this.percent = other.percent;
		this.varyColors = other.varyColors;
		this.showBubbles = other.showBubbles;
		this.showLegend = other.showLegend;
		this.piesWeighted = other.piesWeighted;
		this.xGapRatio = other.xGapRatio;
		this.barGapRatio = other.barGapRatio;
		this.bubbleSize = other.bubbleSize;
		this.startAngle = other.startAngle;
		this.doughnutPercent = other.doughnutPercent;
		this.hiddenIndex = other.hiddenIndex;
		this.pieSize = other.pieSize;
		this.scale = other.scale;
		this.split.copyFrom(other.split);
		this.documentRef.copyFrom(other.documentRef);
		this.settings.copy(other.settings, info);
		this.labelSettings.copy(other.labelSettings, info);
		int size = other.getSize();
		// Sizes the array to the source's series count before its slots are filled by index.
		this.setSize(size, true);

		// the copy refers to the series of this group's own chart model, by index
		for (int index = 0; index < size; ++index) {
			int chartIndex = other.getSeries(index).getChartIndex();
			SeriesCollection series = this.getChartModel().getSeriesByIndex(chartIndex);
			// The destination model must hold a series at every chart index the source uses; the
			// resolved series is then owned by this group.
			series.setOwnerRef(this);
			this.set(index, series);
		}

	}

	/**
	 * A non-zero result comes only when the types differ and the other type is 0 to 3; otherwise
	 * the result is 0. For example, this=3 and other=2 gives -1, this=2 and other=3 gives 1, and
	 * this=0 and other=4 gives 0, because type 4 has no case.
	 */
	public int compare(Copyable other) {
		short otherType = ((SeriesGroup) other).getGroupType();
		// groups of differing types are ordered by the type of the other group
		if (otherType != this.groupType) {
			switch (otherType) {
				case 0:
					if (this.isTypeTwoOrThree()) {
						return -1;
					}

					return 1;
				case 1:
					return -1;
				case 2:
					if (this.isTypeThree()) {
						return -1;
					}

					return 1;
				case 3:
					return 1;
			}
		}

		return 0;
	}

	/**
	 * setOwnerRef runs before refreshSeries, so the new series is refreshed with this group
	 * already as its owner. Sorting last puts the series in order after refreshing.
	 */
	public void addSeries(SeriesCollection series) {
		super.add(series);
		series.setOwnerRef(this);
		this.refreshSeries();
		this.sort();
	}

	public boolean isModelFlagged() {
		return this.getChartModel().isFlagged();
	}

	public boolean isNotHidden() {
		return !this.isHidden();
	}

	/**
	 * percent only counts for the types that have series values (0, 4, 2, 3, and type 1 when the
	 * model is not flagged).
	 */
	public boolean isPercentWithValues() {
		return this.percent && this.hasSeriesValues();
	}

	public boolean isStackedOrPercent() {
		return (this.stacked || this.percent) && this.hasSeriesValues();
	}

	public boolean hasBubbleLabels() {
		return this.labelSettings.hasAnyContent() && this.isBubbleType();
	}

	/**
	 * All three conditions must hold: the document's native-layout option, model mode 2, and type
	 * 1, 2 or 3.
	 */
	public boolean isPlatformState() {
		return this.getChartLock().getOptions().isNativeLayout() && this.getChartModel().mode == 2 && this.hasStackableType();
	}

	public ChartGroup getGroupView() {
		return this.groupView;
	}

	/**
	 * The locked public view of the group, as the chart model hands it out.
	 */
	public ChartGroup getChartGroup() {
		return this.groupView;
	}

	/**
	 * Returns the parent plot group's count, not this group's series; getRawCount and
	 * getVisibleCount count those.
	 */
	public int getSeriesCount() {
		return this.chartParent.getCount();
	}

	public int getBarGapRatio() {
		return this.barGapRatio;
	}

	public int getBubbleSize() {
		return this.bubbleSize;
	}

	/**
	 * These getters read from SeriesSettings (the same object as margins), not from the fields of
	 * this class.
	 */
	public int getBarGapRatioValue() {
		return this.settings.getScale();
	}

	public int getOverlap() {
		return this.settings.getLimit();
	}

	public int getGapWidth() {
		return this.settings.getPercentage();
	}

	public int getHoleSize() {
		return this.settings.getCount();
	}

	public short getChartType() {
		return this.settings.getKind();
	}

	public double getExplosion() {
		return this.settings.getMeanValue();
	}

	/**
	 * Chart indices in the group's own order, in the same form setPointIndices accepts; an empty
	 * group gives an empty array.
	 */
	public int[] getPointIndices() {
		int[] indices = new int[super.count];

		for (int index = 0; index < super.count; ++index) {
			indices[index] = this.getSeries(index).getChartIndex();
		}

		return indices;
	}

	public int getDoughnutPercent() {
		return this.doughnutPercent;
	}

	public int getHiddenIndex() {
		return this.hiddenIndex;
	}

	public int getPieSize() {
		return this.pieSize;
	}

	public SeriesCollectionView getVisibleSeriesView(int index) {
		return this.getVisibleSeries(index);
	}

	/**
	 * index must be below getVisibleCount. Each hidden series at or before the position being
	 * reached pushes the target one slot further. With visibility [shown, hidden, shown] and index
	 * 1, position 1 is hidden, so index becomes 2 and series 2 is returned.
	 */
	public SeriesCollection getVisibleSeries(int index) {
		// skip hidden series so that the index counts visible ones only
		for (int position = 0; position <= index; ++position) {
			if (!this.getSeries(position).visible) {
				++index;
			}
		}

		return this.getSeries(index);
	}

	/**
	 * Counts hidden series too.
	 */
	public int getRawCount() {
		return super.count;
	}

	public SeriesCollectionView getSeriesView(int index) {
		return this.getSeries(index);
	}

	public SeriesCollection getSeries(int index) {
		return (SeriesCollection) this.get(index);
	}

	public ChartLine getSeriesLines() {
		return this.documentRef;
	}

	public int getStartAngle() {
		return this.startAngle;
	}

	/**
	 * Starts from the total and subtracts one for each hidden series; with 3 series and 1 hidden,
	 * the result is 2.
	 */
	public int getVisibleCount() {
		int visibleCount = super.count;

		for (int index = 0; index < super.count; ++index) {
			if (!this.getSeries(index).visible) {
				--visibleCount;
			}
		}

		return visibleCount;
	}

	/**
	 * These four accessors return parts of labelSettings; getDownBars and getUpBars return the
	 * same lowerLabels and upperLabels objects as getDropLinesNode and getOpenCloseNode.
	 */
	public ChartSeriesFormat2 getDropLinesNode() {
		return this.labelSettings.lowerLabels;
	}

	public ChartLine getDropLines() {
		return this.labelSettings.upperEdge;
	}

	public ChartLine getHighLowLines() {
		return this.labelSettings.lowerEdge;
	}

	public ChartSeriesFormat2 getOpenCloseNode() {
		return this.labelSettings.upperLabels;
	}

	public short getGroupType() {
		return this.groupType;
	}

	public int getXGapRatio() {
		return this.xGapRatio;
	}

	/**
	 * Each type predicate is a bare comparison on groupType; the final ones cannot be overridden
	 * by subclasses.
	 */
	public final boolean isTypeOneOrTwo() {
		return this.groupType == 2 || this.groupType == 1;
	}

	public final boolean isTypeTwoOrThree() {
		return this.groupType == 2 || this.groupType == 3;
	}

	public final boolean isTypeTen() {
		return this.groupType == 10;
	}

	public boolean isPieRounded() {
		return this.settings.isDirty();
	}

	public boolean isSelected(int index) {
		return this.settings.isSelected(index);
	}

	public boolean isLineVisible() {
		return this.settings.isEnabled();
	}

	public final boolean isTypeZero() {
		return this.groupType == 0;
	}

	public final boolean isTypeZeroOrFour() {
		return this.groupType == 0 || this.groupType == 4;
	}

	public final boolean isTypeSeven() {
		return this.groupType == 7;
	}

	public final boolean isTypeOne() {
		return this.groupType == 1;
	}

	/**
	 * Type 1 on an unflagged model. hasSeriesValues, isBubbleType and isSpecialType build on this
	 * test.
	 */
	public boolean isPlainTypeOne() {
		return this.isTypeOne() && !this.isModelFlagged();
	}

	public boolean isPercent() {
		return this.percent;
	}

	public final boolean isTypeSix() {
		return this.groupType == 6;
	}

	public boolean isPiesWeighted() {
		return this.piesWeighted;
	}

	public final boolean isTypeEleven() {
		return this.groupType == 11;
	}

	public final boolean isTypeTwelve() {
		return this.groupType == 12;
	}

	public boolean isShowBubbles() {
		return this.showBubbles;
	}

	public final boolean isTypeEight() {
		return this.groupType == 8;
	}

	public final boolean isTypeThree() {
		return this.groupType == 3;
	}

	public final boolean isTypeThirteen() {
		return this.groupType == 13;
	}

	public boolean isStacked() {
		return this.stacked;
	}

	public boolean isSingleSeriesZeroType() {
		return this.isTypeZero() && super.count == 1;
	}

	/**
	 * Needs type 1, a parent plot group count of 0, 2 to 4 series, and an automatic line on every
	 * series. For example, 3 series all automatic gives true, while 5 series, or one series
	 * without an automatic line, gives false.
	 */
	public boolean isSpecialLayout() {
		if (this.isTypeOne() && this.getSeriesCount() == 0 && super.count > 1 && super.count < 5) {
			for (int index = 0; index < super.count; ++index) {
				if (!this.getSeries(index).model.line.isAuto()) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	public boolean isOpenCloseBarsVisible() {
		return this.labelSettings.isVisible();
	}

	public boolean isVaryColors() {
		return this.varyColors;
	}

	public boolean isParentFlagged() {
		return this.chartParent.isFlagged();
	}

	/**
	 * indexOf gives -1 for a series not held here, and then nothing changes. Otherwise exactly one
	 * slot is removed, the storage is shrunk and the remaining series are refreshed.
	 */
	public boolean removeSeries(SeriesCollection series) {
		int index = this.indexOf(series);
		if (index != -1) {
			this.remove(index, 1);
			this.shrink();
			this.refreshSeries();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The value setters below skip the store and the dirty mark when the value is unchanged.
	 * xGapRatio and showBubbles pass true to markChartDirty, while the others pass false.
	 */
	public void setBarGapRatio(int barGapRatio) {
		if (this.barGapRatio != barGapRatio) {
			this.barGapRatio = barGapRatio;
			this.markChartDirty(false);
		}

	}

	/**
	 * These forwarders hand the value straight to SeriesSettings with no equality check or dirty
	 * marking here.
	 */
	public void setScale(int value) {
		this.settings.setScale(value);
	}

	public void setLimit(int value) {
		this.settings.setLimit(value);
	}

	public void setSelected(int index, boolean selected) {
		this.settings.setSelected(index, selected);
	}

	public void setPercentage(int value) {
		this.settings.setPercentage(value);
	}

	public void setCount(int index, boolean flag) {
		this.settings.setCount(index, flag);
	}

	public void setKind(short kind) {
		this.settings.setKind(kind);
	}

	public void setMeanValue(double value) {
		this.settings.setMeanValue(value);
	}

	public void setEnabled(boolean enabled) {
		this.settings.setEnabled(enabled);
	}

	public void setBubbleSize(int bubbleSize) {
		if (this.bubbleSize != bubbleSize) {
			this.bubbleSize = bubbleSize;
			this.markChartDirty(false);
		}

	}

	/**
	 * indices must hold at least as many entries as the group holds series. Every model slot this
	 * group occupies and every replacement series are gathered before any slot is written, so
	 * earlier writes cannot change later lookups. For example, with A in slot 2 and B in slot 5
	 * and indices naming B then A, slot 2 gets B and slot 5 gets A. Only when a slot actually
	 * changes do the sort, refreshes and layout mark run.
	 */
	public void setPointIndices(int[] indices) {
		YAxisModel model = this.getChartModel();
		int[] ownerIndices = new int[super.count];
		Array reordered = new Array(SeriesCollection.class);
		reordered.setSize(super.count, true);
		boolean changed = false;

		int index;
		for (index = 0; index < super.count; ++index) {
			ownerIndices[index] = this.getSeries(index).getIndexInOwner();
			reordered.set(index, model.getSeriesByIndex(indices[index]));
		}

		// put the requested series into the model slots held by this group
		for (index = 0; index < super.count; ++index) {
			int ownerIndex = ownerIndices[index];
			Element2 element = reordered.get(index);
			if (model.get(ownerIndex) != element) {
				model.set(ownerIndex, element);
				changed = true;
			}
		}

		if (changed) {
			this.sort();
			this.refreshChart();
			this.refreshSeries();
			this.markChartLayoutDirty(true);
		}

	}

	public void setDoughnutPercent(int doughnutPercent) {
		if (this.doughnutPercent != doughnutPercent) {
			this.doughnutPercent = doughnutPercent;
			this.markChartDirty(false);
		}

	}

	/**
	 * Percent and stacked change the value ranges, so they go through refreshAxes: the context
	 * refresh flag, cleared points, a chart refresh and a layout mark.
	 */
	public void setPercent(boolean percent) {
		if (this.percent != percent) {
			this.percent = percent;
			this.refreshAxes();
		}

	}

	public void setPiesWeighted(boolean piesWeighted) {
		if (this.piesWeighted != piesWeighted) {
			this.piesWeighted = piesWeighted;
			this.markChartDirty(false);
		}

	}

	public void setShowBubbles(boolean showBubbles) {
		if (this.showBubbles != showBubbles) {
			this.showBubbles = showBubbles;
			this.markChartDirty(true);
		}

	}

	public void setStacked(boolean stacked) {
		if (this.stacked != stacked) {
			this.stacked = stacked;
			this.refreshAxes();
		}

	}

	public void setStartAngle(int startAngle) {
		if (this.startAngle != startAngle) {
			this.startAngle = startAngle;
			this.markChartDirty(false);
		}

	}

	public void setOpenCloseBarsVisible(boolean visible) {
		this.labelSettings.setVisible(visible);
	}

	/**
	 * Stores without a change check and without marking anything dirty.
	 */
	public void setGroupType(short groupType) {
		this.groupType = groupType;
	}

	/**
	 * A change refreshes the whole chart and marks its layout dirty, as the legend and point
	 * colours depend on it.
	 */
	public void setVaryColors(boolean varyColors) {
		if (this.varyColors != varyColors) {
			this.varyColors = varyColors;
			this.refreshChart();
			this.markChartLayoutDirty(true);
		}

	}

	public void setXGapRatio(int xGapRatio) {
		if (this.xGapRatio != xGapRatio) {
			this.xGapRatio = xGapRatio;
			this.markChartDirty(true);
		}

	}

	public String toString() {
		return super.toString();
	}

	/**
	 * False for types 6, 7 and 10; needsLayout further excludes the category types 11 and 12.
	 */
	public final boolean isPlainGroup() {
		return !this.isTypeSeven() && !this.isTypeSix() && !this.isTypeTen();
	}

	public final boolean needsLayout() {
		return this.isPlainGroup() && !this.isCategoryGroup();
	}

	public final boolean isCategoryGroup() {
		return this.isTypeEleven() || this.isTypeTwelve();
	}

	/**
	 * With checkParent false, the parent's flag is ignored. With it true, the parent must be
	 * flagged as well, so true for the argument is the stricter test.
	 */
	public boolean isPlainWithParent(boolean checkParent) {
		return this.needsLayout() && !this.isModelFlagged() && (!checkParent || this.isParentFlagged());
	}

	public boolean isSpecialType() {
		return this.isTypeEight() || this.isTypeEleven() || this.isPlainTypeOne();
	}

	public final boolean isSingleType() {
		return this.isTypeTen();
	}

	/**
	 * Type 10 always needs it. Otherwise the group must be stacked or percent, of type 0 or 4, and
	 * neither the model nor the parent may be flagged.
	 */
	public boolean needsLegendRefresh() {
		if (this.isTypeTen()) {
			return true;
		} else {
			return (this.stacked || this.percent) && this.isTypeZeroOrFour() && !this.isModelFlagged() && !this.isParentFlagged();
		}
	}

	public boolean hasSeriesValues() {
		return this.isTypeZeroOrFour() || this.isTypeTwoOrThree() || this.isPlainTypeOne();
	}

	public boolean isBubbleType() {
		return this.isPlainTypeOne();
	}

	public boolean isLegendRefreshable() {
		return this.needsLayout() && !this.isModelFlagged() && !this.isStackedOrPercent();
	}

	public boolean hasStackableType() {
		return this.isTypeTwoOrThree() || this.isTypeOne();
	}

	/**
	 * Reads as !plain || (count == 1 && !type13). Type 6 gives true whatever its count; type 0
	 * with one series gives true; type 13 with one series, or type 0 with two, gives false.
	 */
	public boolean hasMultipleSeries() {
		return !this.isPlainGroup() || super.count == 1 && !this.isTypeThirteen();
	}

	/**
	 * Model mode 1 is needed for types 0, 4, 8, 9 and 11, and type 1 also accepts the platform,
	 * stacked/percent or flagged cases. Types 2, 3, 6, 7, 10, 12 and 13 are always supported,
	 * while 5 and any other value are not.
	 */
	public boolean isSupportedState() {
		switch (this.groupType) {
			case 0:
			case 4:
			case 8:
			case 9:
			case 11:
				return this.getChartModel().mode == 1;
			case 1:
				return this.getChartModel().mode == 1 || this.isPlatformState() || this.isStackedOrPercent() || this.isModelFlagged();
			case 2:
			case 3:
			case 12:
				return true;
			case 5:
			default:
				return false;
			case 6:
			case 7:
			case 10:
				return true;
			case 13:
				return true;
		}
	}

	/**
	 * Two passes, each running from the last series to the first. A group failing both tests sets
	 * every series' flag to true and then to false, so the second pass decides; a group failing
	 * only the checkParent test ends with true.
	 */
	void updateGroupFlags() {
		int index;
		if (!this.isPlainWithParent(true)) {
			for (index = super.count; index-- > 0; this.getSeries(index).setGroupFlags(true)) {
			}
		}

		if (!this.isPlainWithParent(false)) {
			for (index = super.count; index-- > 0; this.getSeries(index).setGroupFlags(false)) {
			}
		}

	}

	/**
	 * Only groups that fail isLegendRefreshable drop their points, from the last series to the
	 * first.
	 */
	void clearSeriesPoints() {
		if (!this.isLegendRefreshable()) {
			for (int index = super.count; index-- > 0; this.getSeries(index).clearPoints()) {
			}
		}

	}

	/**
	 * Stacked or percent, type 2 or 3, and either a flagged model or the document's stack-layout
	 * option off.
	 */
	boolean needsRefresh() {
		return this.isStackedOrPercent() && this.isTypeTwoOrThree() && (this.isModelFlagged() || !this.getChartLock().getOptions().isStackLayout());
	}

	boolean needsLayoutRefresh() {
		return this.varyColors && this.hasMultipleSeries();
	}

	boolean isHidden() {
		return this.hiddenIndex == -1;
	}

	/**
	 * The chart model's document doubles as the lock the view takes.
	 */
	final ChartDocument getChartLock() {
		return this.getChartModel().document;
	}

	final YAxisModel getChartModel() {
		return this.chartParent.model;
	}

    /**
     * Starts from ChartValidator.getInfinity for the direction. For each series it folds in the
     * error bars' secondary bound, the second coordinate of every curve point, and then the
     * error-bar values of kind 2 for a minimum or 1 for a maximum. An empty group returns the
     * start value unchanged.
     */
    double computeExtremeValue(boolean minimum)
    {
        double limit = ChartValidator.getInfinity(minimum);
        SeriesCollection series;
        for (int idx = 0; idx < super.count; idx++)
        {
            series = getSeries(idx);
            limit = applyPointValues(series, minimum ? Math.min(limit, series.errorBars.getMinSecondary()) : Math.max(limit, series.errorBars.getMaxSecondary()), minimum, false);
            limit = applyErrorBarValues(series, limit, minimum, false);
        }
        return limit;
    }

	/**
	 * Like computeExtremeValue but on the primary bounds: error bars' min or max value, the first
	 * coordinate of curve points, and error-bar kind 4 for a minimum or 3 for a maximum.
	 */
	double getMinValue(boolean minimum) {
		double limit = ChartValidator.getInfinity(minimum);

		for (int index = 0; index < super.count; ++index) {
			SeriesCollection series = this.getSeries(index);
			limit = this.applyPointValues(series, minimum ? Math.min(limit, series.errorBars.getMinValue()) : Math.max(limit, series.errorBars.getMaxValue()), minimum, true);
			limit = this.applyErrorBarValues(series, limit, minimum, true);
		}

		return limit;
	}

	/**
	 * Folds in the size value of every point of every series, hidden series included; minimum
	 * picks the direction.
	 */
	double getMaxValue(boolean minimum) {
		double limit = ChartValidator.getInfinity(minimum);

		for (int index = 0; index < super.count; ++index) {
			SeriesCollection series = this.getSeries(index);
			int pointCount = series.getSeriesCount();

			for (int point = 0; point < pointCount; ++point) {
				double value = series.getSeriesAt(point).getSizeValue();
				limit = minimum ? Math.min(value, limit) : Math.max(value, limit);
			}
		}

		return limit;
	}

    /**
     * Only visible series with a point at index add to the sum. For example, series values 3, 4
     * (hidden) and 5 give 8, and an empty group gives 0.
     */
    double sumValuesAt(int index)
    {
        double sum = 0;
        SeriesCollection series;
        for (int gi = super.count; (gi--) > 0;)
            if ((series = getSeries(gi)).visible && series.isValidSeriesIndex(index))
                sum += series.getSeriesAt(index).getValue();
        return sum;
    }

	/**
	 * groupType is left as it is and nothing is marked dirty; callers refresh as they need.
	 */
	void reset() {
		this.piesWeighted = false;
		this.varyColors = false;
		this.percent = false;
		this.stacked = false;
		this.showLegend = true;
		this.showBubbles = true;
		this.xGapRatio = 100;
		this.barGapRatio = 0;
		this.bubbleSize = 100;
		this.startAngle = 0;
		this.doughnutPercent = 50;
		this.hiddenIndex = -1;
		this.pieSize = 35;
		this.scale = 1.0F;
		this.documentRef.reset();
		this.settings.reset();
		this.labelSettings.reset();
	}

	void markChartDirty(boolean flag) {
		this.getChartModel().markDirty(flag);
	}

	void markChartLayoutDirty(boolean flag) {
		this.getChartModel().markLayoutDirty(flag);
	}

	void refreshSeries() {
		for (int index = 0; index < super.count; ++index) {
			this.getSeries(index).refresh();
		}

	}

	void refreshChart() {
		this.getChartModel().refresh();
	}

	/**
	 * context.needsRefresh is set before the points are cleared and the chart refreshed, so the
	 * refresh that follows sees the flag.
	 */
	void refreshAxes() {
		this.getChartModel().context.needsRefresh = true;
		this.clearSeriesPoints();
		this.refreshChart();
		this.markChartLayoutDirty(true);
	}

	/**
	 * Only error bars of the wanted kind count: 1 for a primary maximum, 2 for a primary minimum,
	 * 3 for a secondary maximum and 4 for a secondary minimum. Their third coordinate is folded
	 * into limit.
	 */
	private double applyErrorBarValues(SeriesCollection series, double limit, boolean minimum, boolean secondary) {
		Array barsList = series.getErrorBars();
		int size = barsList.getSize();

		for (int index = 0; index < size; ++index) {
			ErrorBars bars = (ErrorBars) barsList.get(index);
			// kind of error bars that bounds the requested extreme
			int wantedKind;
			if (minimum) {
				wantedKind = secondary ? 4 : 2;
			} else {
				wantedKind = secondary ? 3 : 1;
			}

			if (wantedKind == bars.kind) {
				PointList values = bars.getValues();
				int valueCount = values.getSize();

				for (int valueIndex = 0; valueIndex < valueCount; ++valueIndex) {
					double value = values.getPoint(valueIndex).getThird();
					limit = minimum ? Math.min(value, limit) : Math.max(value, limit);
				}
			}
		}

		return limit;
	}

	/**
	 * Points whose curve computation returns null are skipped. Secondary reads each curve point's
	 * first coordinate, otherwise its second.
	 */
	private double applyPointValues(SeriesCollection series, double limit, boolean minimum, boolean secondary) {
		int pointCount = series.getPointCount();

		for (int index = 0; index < pointCount; ++index) {
			PointList values = series.getPointAt(index).computeCurve(20);
			if (values != null) {
				int valueCount = values.getSize();

				for (int valueIndex = 0; valueIndex < valueCount; ++valueIndex) {
					PointValues point = values.getPoint(valueIndex);
					double value = secondary ? point.getFirst() : point.getSecond();
					limit = minimum ? Math.min(value, limit) : Math.max(value, limit);
				}
			}
		}

		return limit;
	}

	// ---- what the value layout and the series ask of their group ----

	public LabelSide getUpBars() {
		return this.labelSettings.upperLabels;
	}

	public LabelSide getDownBars() {
		return this.labelSettings.lowerLabels;
	}

	/**
	 * Visibility alone decides, whatever the group type.
	 */
	public boolean isActive(SeriesCollection series) {
		return series.visible;
	}

	/**
	 * Number of series the group holds, shown or not: SeriesSettings walks them by index to find
	 * the first shown one.
	 */
	public int getActiveCount() {
		return super.count;
	}

	/**
	 * The index-th shown series, null past the last.
	 */
	public SeriesCollection getActiveCollection(int index) {
		// index is decremented only for visible series, because && skips the decrement for hidden
		// ones. With visibility [hidden, shown, shown] and index 1, series 1 brings index to 0 and
		// series 2 is returned.
		for (int i = 0; i < super.count; i++) {
			SeriesCollection series = getSeries(i);
			if (series.visible && index-- == 0) {
				return series;
			}
		}
		return null;
	}

	/**
	 * Sum of the sizes (absolute values) of the point at category of every series, the whole a
	 * percent stack divides by.
	 */
	public double getSeriesValue(int category) {
		// Only visible series that have a point at category add their base value; an empty group
		// gives 0.
		double sum = 0.0D;
		for (int i = 0; i < super.count; i++) {
			SeriesCollection series = getSeries(i);
			if (series.visible && series.isValidSeriesIndex(category)) {
				sum += series.getSeriesAt(category).getBaseValue();
			}
		}
		return sum;
	}

	/**
	 * Stacked and percent groups put each series on the ones before it.
	 */
	public boolean isNormalized() {
		return this.stacked || this.percent;
	}

	public boolean isPercentStacked() {
		return this.percent;
	}

	/**
	 * Stacked columns and bars stack positive and negative values apart.
	 */
	public boolean isAccumulated() {
		// True only for types 0 and 4 that are stacked or percent.
		return isNormalized() && (this.groupType == 0 || this.groupType == 4);
	}

	/**
	 * Lines and scatter points bridge empty cells when the plot interpolates them.
	 */
	public boolean isLayered() {
		// The model's emptyValue must be 2, and the type 1 or 8.
		return getChartModel().emptyValue == 2 && (this.groupType == 1 || this.groupType == 8);
	}

	/**
	 * Pies and doughnuts show a negative value as nothing.
	 */
	public boolean isClampNegative() {
		return this.groupType == 6 || this.groupType == 7 || this.groupType == 10;
	}

	/**
	 * A pie of pie highlights the points moved to its second plot.
	 */
	public boolean hasHighlight() {
		return this.groupType == 10;
	}

	/**
	 * A pie of pie has one slot more than points: the slice standing for the second plot.
	 */
	public boolean hasPlaceholderSeries() {
		return this.groupType == 10;
	}

	/**
	 * The series of a group whose points vary in color share one legend entry set.
	 */
	public boolean isGrouped() {
		return this.varyColors && super.count == 1;
	}

	/**
	 * Data labels follow the source cells until the user edits them.
	 */
	public boolean isAutoLabeled() {
		return !this.labelSettings.hasAnyContent();
	}

	public boolean isReadOnly() {
		return !getChartModel().context.isEditableChart();
	}

	/**
	 * Horizontal (x) error bars only for scatter and bubble charts; vertical ones for every type
	 * with a value axis.
	 */
	public boolean supportsErrorBars(boolean horizontal) {
		// Horizontal bars are allowed for types 8 and 9 only; vertical bars for every type except
		// 6, 7 and 10.
		if (horizontal) {
			return this.groupType == 8 || this.groupType == 9;
		}
		return !isClampNegative();
	}

	public void invalidate() {
		markChartLayoutDirty(true);
	}

	public void markChanged(boolean changed) {
		getChartModel().markChanged(changed);
	}

	/**
	 * With refresh set the chart reads its data again, else it only lays out again.
	 */
	void setRefreshFlag(boolean refresh) {
		if (refresh) {
			refreshChart();
		} else {
			markChartLayoutDirty(true);
		}
	}

	/**
	 * A group with stock options: high-low lines or up/down bars.
	 */
	public boolean isHighLowType() {
		return this.getHighLowLines().isVisible() || this.isOpenCloseBarsVisible();
	}

	/**
	 * The price group of a stock chart: a line group with stock options and 2 to 4 series (high,
	 * low; high, low, close; open, high, low, close).
	 */
	public boolean isPriceSeries() {
		int n = this.getRawCount();
		// The chart type comes from SeriesSettings; the raw count includes hidden series.
		return this.getChartType() == 1 && this.isHighLowType() && n >= 2 && n <= 4;
	}

	/**
	 * The volume group of a stock chart: a single column series.
	 */
	public boolean isVolume() {
		// The raw count, so a hidden series still counts toward the single series.
		return this.getChartType() == 0 && this.getRawCount() == 1;
	}

	// ---- the radial axes of a radar group, made by the chart element that lays the group out ----

	/**
	 * The chart the radial axes belong to, set when they are made.
	 */
	ChartModel2 chart;
	/**
	 * The square the radar is drawn in; every radial axis runs from its centre to its edge.
	 */
	public final HitRect bounds = new HitRect();
	private final Array radialAxes = new Array(MarkerSeries.class);

	/**
	 * One radial axis per category inside bounds, the first pointing up and the others following
	 * clockwise at equal angles; the axes are kept across layouts and only added or dropped.
	 */
	void layoutRadialAxes(ChartModel2 chart, HitRect bounds, int count) {
		// Existing axes are reused and setSize drops the extras, so settings made on a kept axis
		// survive a relayout. The angle is -90 + 360*i/count; for count 4 that gives -90, 0, 90
		// and 180.
		this.chart = chart;
		this.bounds.copyFrom(bounds);
		this.radialAxes.setSize(count, true);
		for (int i = 0; i < count; i++) {
			MarkerSeries axis = (MarkerSeries) this.radialAxes.get(i);
			if (axis == null) {
				axis = new MarkerSeries(this);
				this.radialAxes.set(i, axis);
			}
			// Every radial axis shows the value axis of the group's axis group.
			axis.apply(this.chartParent.getGroup());
			axis.setScale(-90.0D + 360.0D * i / count);
		}
	}

	/**
	 * Lays the radial axes out in the largest square centred in plot, one per category of the
	 * group (the most points any of its series has, at least one), and hands the group back.
	 */
	SeriesGroup layoutRadar(ChartModel2 chart, HitRect plot) {
		// The square is centred with integer division. A plot at (10, 20) sized 300x200 gives side
		// 200 and a square at (60, 20) of 200x200. categories starts at 1, so getAxis always has
		// an axis to divide by.
		int side = Math.min(plot.width, plot.height);
		HitRect square = new HitRect();
		square.set(plot.x + (plot.width - side) / 2, plot.y + (plot.height - side) / 2, side, side);
		int categories = 1;
		for (int i = 0; i < super.count; i++) {
			categories = Math.max(categories, this.getSeries(i).getDataPointCount());
		}
		this.layoutRadialAxes(chart, square, categories);
		return this;
	}

	/**
	 * Zero until layoutRadialAxes has run.
	 */
	int getAxisCount() {
		return this.radialAxes.getSize();
	}

	/**
	 * The radial axis of a category; categories past the last axis wrap around.
	 */
	MarkerSeries getAxis(int index) {
		// Needs at least one axis. With 4 axes, index 5 gives axis 1.
		return (MarkerSeries) this.radialAxes.get(index % this.radialAxes.getSize());
	}

	/**
	 * The axis after this one clockwise; the last one is followed by the first.
	 */
	MarkerSeries nextAxis(MarkerSeries axis) {
		// An axis not held here has index -1, so it is followed by the first axis.
		return this.getAxis(this.radialAxes.indexOf(axis) + 1);
	}

	/**
	 * The first radial axis carries the value scale and is always shown; the others are the lines
	 * of the categories, shown with the category axis.
	 */
	boolean showsAxis(MarkerSeries axis) {
		// The visibility of the parent plot group's series axis decides the other axes, while axis
		// 0 shows regardless.
		return this.radialAxes.indexOf(axis) == 0 || this.chartParent.getSeries().isVisible();
	}
}
