/*
 * Edits a chart's 3D view: right-angle axes, auto scaling, depth, elevation or start angle,
 * rotation and height ratio, with a small preview JChart. The text fields hold the working values.
 * Holding a step button starts a worker thread that changes one field every 200 ms until release,
 * re-clamps all fields and applies them to the preview. applyToModel range-checks the fields
 * through a ReportException and writes them to either the preview or the dialog's model. refresh
 * loads the fields from the dialog's model, and set writes them back to it.
 */
package com.f1j.swing.ui.chart;

import com.obvivio.util.DebugLog;
import com.f1j.chart.ChartDataSource;
import com.f1j.chart.ChartModel;
import com.f1j.chart.ChartModel3D;
import com.f1j.chart.ChartValidator;
import com.f1j.chart.Format;
import com.f1j.swing.common.IconLoader;
import com.f1j.swing.common.Panel;
import com.f1j.swing.engine.chart.JChart;
import com.f1j.swing.tools.ArtWell;
import com.f1j.swing.tools.Dialog;
import com.f1j.swing.tools.ReportException;
import com.quavivan.util.CellValue;
import com.quavivan.util.ControlSpec;
import com.quavivan.util.F1Exception;
import com.quavivan.util.RscBase;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ThreeDRotationDialog extends ChartModelDialog implements Runnable, MouseListener {
	/**
	 * The preview chart copies the chart type from the dialog's model, so super must have stored
	 * the model before createPreviewChart runs.
	 */
	public ThreeDRotationDialog(Panel panel, ChartModel chartModel) {
		super(panel, chartModel, true, 1073741929);
		autoAngle = true;
		autoHeight = true;
		chart = createPreviewChart();
	}

	/**
	 * Looks up the controls by resource id, titles the art well, hides the extra reset button and
	 * attaches icons. The step buttons respond to mouse press and release rather than to action
	 * events.
	 */
	protected void initLayout() {
		super.initLayout();
		checkRightAnged = getCheckBox(1073873164);
		checkAutoresize = getCheckBox(1073873163);
		heightField = getTextField(1073873167);
		depthField = getTextField(1073873150);
		angleField = getTextField(1073873158);
		rotationField = getTextField(1073873155);
		depthUpButton = getButton(1073873147);
		depthDownButton = getButton(1073873148);
		angleUpButton = getButton(1073873160);
		angleDownButton = getButton(1073873161);
		rotateLeftButton = getButton(1073873153);
		rotateRightButton = getButton(1073873152);
		resetButton = getButton(1073873170);
		sideTextPanel = getPanel(1073873165);
		perspectivePanel = getPanel(1073873151);
		ArtWell artwell = (ArtWell) getTitleComponent();
		artwell.setText(getResourceString(1073741930));
		hiddenResetButton = getButton(1073873171);
		hiddenResetButton.setVisible(false);
		addButtonIcons();
	}

	/**
	 * Hands the preview chart to the layout for this control id, and any other custom control
	 * comes from the base class.
	 */
	public JComponent createCustomControl(ControlSpec controlspec) {
		if (controlspec.id == 1073872922)
			return chart;
		else
			return super.createCustomControl(controlspec);
	}

	/**
	 * Toggling either checkbox rewrites every field clamped to the new state, because the angle
	 * range depends on whether right-angle axes are on. It then pushes the fields to the preview
	 * and refreshes control states. Reset loads the preview chart's default view into the fields.
	 * The base handler always runs last.
	 */
	public void actionPerformed(ActionEvent actionevent) {
		Object obj = actionevent.getSource();
		if (obj == checkAutoresize) {
			updateTextFields();
			applyPreview();
			updateControlStates();
		} else if (obj == checkRightAnged) {
			updateTextFields();
			applyPreview();
			updateControlStates();
		} else if (obj == resetButton) {
			resetView();
			applyPreview();
			updateControlStates();
		} else if (obj == hiddenResetButton)
			onHiddenReset();
		super.actionPerformed(actionevent);
	}

	public void mouseClicked(MouseEvent mouseevent) {
	}

	public void mouseEntered(MouseEvent mouseevent) {
	}

	public void mouseExited(MouseEvent mouseevent) {
	}

	/**
	 * Starts one repeat thread per press, and a press while a thread still runs is ignored.
	 * pressedSource is set before start so the thread sees it, and the thread runs at
	 * Thread.MAX_PRIORITY.
	 */
	public void mousePressed(MouseEvent mouseevent) {
		Object obj = mouseevent.getSource();
		if (!dragging && pressedSource == null) {
			onDragStart();
			pressedSource = obj;
			Thread thread = new Thread(this);
			thread.setPriority(10);
			thread.start();
		}
	}

	/**
	 * Clearing pressedSource ends the repeat loop at its next check, after the current 200 ms
	 * pause.
	 */
	public void mouseReleased(MouseEvent mouseevent) {
		pressedSource = null;
	}

	// repeats the pressed button's step until the mouse is released
	public void run() {
		// dragging stays true for the whole loop so mousePressed cannot start a second thread.
		// Each tick steps depth by 5, angle by 10 or rotation by 5. Holding angle-up for about one
		// second gives five ticks, for example 20 to 70. A source that is none of the six buttons
		// stops the loop.
		dragging = true;
		while (pressedSource != null)
			try {
				if (pressedSource == depthUpButton)
					adjustDepth(true, 5);
				else if (pressedSource == depthDownButton)
					adjustDepth(false, 5);
				else if (pressedSource == angleUpButton)
					adjustAngle(true, 10);
				else if (pressedSource == angleDownButton)
					adjustAngle(false, 10);
				else if (pressedSource == rotateLeftButton)
					adjustRotation(true, 5);
				else if (pressedSource == rotateRightButton)
					adjustRotation(false, 5);
				else
					break;
				updateTextFields();
				applyPreview();
				Thread.sleep(200L);
			} catch (Exception exception) {
				// Any exception in a tick, including an interrupted sleep, is passed to the debug
				// log, and the loop continues while the button is held.
				DebugLog.passThrough(false);
			}
		dragging = false;
		onDragEnd();
	}

	public void windowClosed(WindowEvent windowevent) {
		onDragStart();
		super.windowClosed(windowevent);
	}

	/**
	 * Perspective means right-angle axes are allowed but unchecked. For example, with both
	 * features allowed and both boxes checked, there is no perspective: auto-resize is enabled,
	 * the side-text panel disabled and the perspective panel hidden. Unchecking right-angle then
	 * disables auto-resize, re-enables the side panel and shows the perspective panel.
	 */
	protected void updateControlStates() {
		ChartModel3D chartmodel3d = super.model.getChartModel3D();
		boolean checkAutoresizeChecked = checkAutoresize.isSelected();
		boolean checkRightAngedChecked = checkRightAnged.isSelected();
		boolean i = chartmodel3d.isRightAngleAllowed();
		boolean h = chartmodel3d.isAutoScalingAllowed();
		boolean perspective = !checkRightAngedChecked && i;
		checkRightAnged.setEnabled(i);
		checkAutoresize.setEnabled(h && !perspective);
		Dialog.setChildrenEnabled(sideTextPanel, !(h && checkAutoresizeChecked) || perspective);
		perspectivePanel.setVisible(perspective);
	}

	public void refresh() {
		loadFromModel(super.model);
		applyPreview();
	}

	public void set() throws Throwable {
		applyToModel(super.model);
	}

	/**
	 * Each field is read, falling back to a default on a parse failure, and written back clamped.
	 * Typed text outside the limits is therefore corrected before the preview uses it.
	 */
	private void updateTextFields() {
		showDepth(readDepth());
		showAngle(readAngle());
		showRotation(readRotation());
		showHeight(readHeight());
	}

	private void showRotation(int i) {
		i = ChartValidator.clampPercent(i);
		rotationField.setText(Integer.toString(i));
	}

	/**
	 * Depth is clamped with clampAngle for the current chart type. The angle below uses
	 * clampToAngleRange, whose range also depends on whether right-angle axes are unchecked.
	 */
	private void showDepth(int i) {
		i = ChartValidator.clampAngle(i, super.model.getChartType());
		depthField.setText(Integer.toString(i));
	}

	private void showHeight(int i) {
		i = ChartValidator.clampSpacing(i);
		heightField.setText(Integer.toString(i));
	}

	private void showAngle(int i) {
		i = ChartValidator.clampToAngleRange(i, super.model.getChartType(),
				!checkRightAnged.isSelected());
		angleField.setText(Integer.toString(i));
	}

	/**
	 * Builds a square chart whose side is 1.25 times the screen resolution: 96 dpi gives 96 * 125
	 * / 100 = 120 pixels. It holds one series of three points, 3, 2 and 1, with interaction off
	 * and 3D on. The axis passed as 1 has auto scaling turned off and is fixed to 0..4 with unit
	 * 1, so the three values fit inside it.
	 */
	private JChart createPreviewChart() {
		JChart jchart = new JChart();
		jchart.getLock();
		try {
			int i = jchart.getToolkit().getScreenResolution() * 125 / 100;
			Dimension dimension = new Dimension(i, i);
			jchart.setPreferredSize(dimension);
			jchart.setSize(dimension);
			ChartModel chartmodel = jchart.getChartModel();
			ChartModel3D chartmodel3d = chartmodel.getChartModel3D();
			ChartDataSource dataview = chartmodel.getDataSource();
			chartmodel.setChartType(super.model.getChartType());
			dataview.setSeriesCount(1);
			dataview.setPointCount(0, 3);
			dataview.setValue(0, 0, 0, createValue(3D));
			dataview.setValue(0, 1, 0, createValue(2D));
			dataview.setValue(0, 2, 0, createValue(1.0D));
			chartmodel.setInteractive(false);
			chartmodel.set3Dimensional(true);
			chartmodel.setAxisVisible((short) 1, 0, false);
			chartmodel.setAxisVisible((short) 0, 0, false);
			chartmodel.setMajorGridVisible((short) 1, 0, false);
			chartmodel.setAxisScaleAutoMinimum((short) 1, 0, false);
			chartmodel.setAxisScaleAutoMaximum((short) 1, 0, false);
			chartmodel.setAxisScaleAutoMajorUnit((short) 1, 0, false);
			chartmodel.setAxisScaleAutoMinorUnit((short) 1, 0, false);
			chartmodel.setAxisScaleValueRange((short) 1, 0, 0.0D, 4.0D);
			chartmodel.setAxisScaleMajorUnit((short) 1, 0, 1.0D);
			chartmodel.setAxisScaleMinorUnit((short) 1, 0, 1.0D);
			Format format = chartmodel.createFormat();
			format.setPatternAuto(false);
			format.setPattern((short) 0);
			chartmodel3d.setWallFormat(format);
			format.setPattern((short) 1);
			format.setPatternFG(0xffffff);
			format.setPatternBG(0xffffff);
			chartmodel.setSeriesFormat(0, format);
		} catch (F1Exception f1exception) {
			// On F1Exception the partly configured chart is still returned, and the finally block
			// releases the lock either way.
			return jchart;
		} finally {
			jchart.releaseLock();
		}
		return jchart;
	}

	/**
	 * The angle field holds the elevation when the dialog's model is 3D and the start angle
	 * otherwise, and applyToModel writes it back the same way.
	 */
	private void loadFromModel(ChartModel chartmodel) {
		ChartModel3D chartmodel3d = chartmodel.getChartModel3D();
		checkRightAnged.setSelected(chartmodel3d.isRightAngleAxes());
		checkAutoresize.setSelected(chartmodel3d.isAutoScaled());
		depthField.setText(Integer.toString(chartmodel3d.getDepthRatio()));
		angleField.setText(Integer.toString(super.model.is3Dimensional() ? chartmodel3d.getElevation()
				: chartmodel.getStartAngle()));
		rotationField.setText(Integer.toString(chartmodel3d.getRotation()));
		heightField.setText(Integer.toString(chartmodel3d.getHeightRatio()));
	}

	/**
	 * Each read method returns its own fallback when the field does not parse: rotation text that
	 * is not a number reads as 30.
	 */
	private int readRotation() {
		int value;
		try {
			value = parseInt(rotationField);
		} catch (Throwable exception) {
			value = 30;
		}
		return value;
	}

	private int readDepth() {
		int value;
		try {
			value = parseInt(depthField);
		} catch (Throwable exception) {
			value = 15;
		}
		return value;
	}

	private int readHeight() {
		int value;
		try {
			value = parseInt(heightField);
		} catch (Throwable exception) {
			value = 100;
		}
		return value;
	}

	private int readAngle() {
		int value;
		try {
			value = parseInt(angleField);
		} catch (Throwable exception) {
			value = 20;
		}
		return value;
	}

	/**
	 * Steps from the current field value, or from the fallback when it does not parse, and leaves
	 * the range limits to showRotation.
	 */
	private void adjustRotation(boolean increase, int amount) {
		int value = readRotation();
		value = increase ? value + amount : value - amount;
		showRotation(value);
	}

	private void adjustDepth(boolean increase, int amount) {
		int oldValue = readDepth();
		int newValue = increase ? oldValue + amount : oldValue - amount;
		showDepth(newValue);
	}

	/**
	 * Wraps the angle into 0..360 except for chart type 4; e.g. 355 + 10 becomes 5. Clamping
	 * follows in showAngle.
	 */
	private void adjustAngle(boolean increase, int amount) {
		boolean shouldWrap = super.model.getChartType() != 4;
		int angle = readAngle();
		if (increase) {
			angle += amount;
			if (shouldWrap && angle > 360)
				angle -= 360;
		} else {
			angle -= amount;
			// Lower wrap: 5 - 10 = -5 becomes 355. An exact 0 or 360 is kept, so 350 + 10 stays
			// 360.
			if (shouldWrap && angle < 0)
				angle += 360;
		}
		showAngle(angle);
	}

	/**
	 * Zero margins let each icon fill its button. Registering this dialog as mouse listener is
	 * what lets holding a button drive run.
	 */
	private void addButtonIcons() {
		Insets insets = new Insets(0, 0, 0, 0);
		RscBase rscbase = getResources();
		depthUpButton.setIcon(IconLoader.loadIcon(rscbase,
				1073741931, depthUpButton.getBackground()));
		depthUpButton.setMargin(insets);
		depthUpButton.addMouseListener(this);
		depthDownButton.setIcon(IconLoader.loadIcon(rscbase,
				1073741932, depthDownButton.getBackground()));
		depthDownButton.setMargin(insets);
		depthDownButton.addMouseListener(this);
		angleUpButton.setIcon(IconLoader.loadIcon(rscbase, 1073741933,
				angleUpButton.getBackground()));
		angleUpButton.setMargin(insets);
		angleUpButton.addMouseListener(this);
		angleDownButton.setIcon(IconLoader.loadIcon(rscbase,
				1073741934, angleDownButton.getBackground()));
		angleDownButton.setMargin(insets);
		angleDownButton.addMouseListener(this);
		rotateLeftButton.setIcon(IconLoader.loadIcon(rscbase,
				1073741935, rotateLeftButton.getBackground()));
		rotateLeftButton.setMargin(insets);
		rotateLeftButton.addMouseListener(this);
		rotateRightButton.setIcon(IconLoader.loadIcon(rscbase,
				1073741936, rotateRightButton.getBackground()));
		rotateRightButton.setMargin(insets);
		rotateRightButton.addMouseListener(this);
	}

	private CellValue createValue(double d) {
		CellValue cellvalue = new CellValue();
		cellvalue.setNumber(d);
		return cellvalue;
	}

	/**
	 * Holds the target model's lock throughout. Right-angle axes are set first because the angle
	 * bounds below depend on them. Each field is range-checked through the report context before
	 * its setter, and the auto-scale flag is written only after the block completes.
	 */
	private void applyToModel(ChartModel chartmodel) throws Throwable {
		chartmodel.getLock();
		try {
			ChartModel3D chartmodel3d = chartmodel.getChartModel3D();
			short chartType = chartmodel.getChartType();
			boolean oldPerspective = !chartmodel3d.isRightAngleAxes();
			boolean checkRightAngedUnChecked = !checkRightAnged.isSelected();
			chartmodel3d.setRightAngleAxes(!checkRightAngedUnChecked);
			ReportException reportexception = getContext();
			try {
				int i = ChartValidator.getDefaultAngle(true, chartType);
				int j = ChartValidator.getDefaultAngle(false, chartType);
				reportexception.checkRange(this, depthField, i, j);
				chartmodel3d.setDepthRatio(parseInt(depthField));
				i = ChartValidator.getAngleBound(true, chartType, checkRightAngedUnChecked);
				j = ChartValidator.getAngleBound(false, chartType, checkRightAngedUnChecked);
				// When the lower angle bound exceeds the upper one, an error is added against the
				// angle field instead of a range check. The resources class is looked up once and
				// cached in the static field.
				if (i > j)
					reportexception.addError(angleField,
							resourcesClass != null ? resourcesClass
									: (resourcesClass = classForName("com.f1j.stdgui.ui.chart.Resources")),
							1073741838);
				else
					reportexception.checkRange(this, angleField, i, j);
				int k = parseInt(angleField);
				if (super.model.is3Dimensional())
					chartmodel3d.setElevation(k);
				else
					chartmodel.setStartAngle(k);
				reportexception.checkRange(this, rotationField, 20, 2000);
				chartmodel3d.setRotation(parseInt(rotationField));
				reportexception.checkRange(this, heightField, 5, 500);
				chartmodel3d.setHeightRatio(parseInt(heightField));
			} catch (F1Exception f1exception) {
				// Any F1Exception restores the previous right-angle setting before rethrowing the
				// report. Depth or angle values already set earlier in the block stay written.
				chartmodel3d.setRightAngleAxes(!oldPerspective);
				throw reportexception;
			}
			chartmodel3d.setAutoScaled(checkAutoresize.isSelected());
		} finally {
			chartmodel.releaseLock();
		}
	}

	/**
	 * Resets the preview chart's view, not the dialog's model, and copies the result into the
	 * fields. The dialog's model changes only through set.
	 */
	private void resetView() {
		ChartModel chartmodel = chart.getChartModel();
		chartmodel.getChartModel3D().resetView();
		loadFromModel(chartmodel);
	}

	/**
	 * Errors from invalid fields are dropped here, so stepping or toggling never surfaces a
	 * report; only set lets them propagate.
	 */
	private void applyPreview() {
		try {
			applyToModel(chart.getChartModel());
		} catch (Throwable throwable) {
		}
	}

	private void onHiddenReset() {
	}

	private void onDragEnd() {
	}

	private void onDragStart() {
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	private JCheckBox checkRightAnged;
	private JCheckBox checkAutoresize;
	private JButton resetButton;
	private JTextField heightField;
	private JTextField depthField;
	private JButton depthUpButton;
	private JButton depthDownButton;
	private JTextField angleField;
	private JButton angleUpButton;
	private JButton angleDownButton;
	private JTextField rotationField;
	private JButton rotateLeftButton;
	private JButton rotateRightButton;
	private JButton hiddenResetButton;
	private JPanel sideTextPanel;
	private JPanel perspectivePanel;
	private JChart chart;
	/**
	 * True while a repeat thread runs. mousePressed reads it on the event thread and the worker
	 * writes it.
	 */
	private boolean dragging;
	/**
	 * The step button currently held down, or null; clearing it stops the repeat thread.
	 */
	private Object pressedSource;
	private boolean autoAngle;
	private boolean autoHeight;
	static Class resourcesClass;
}
