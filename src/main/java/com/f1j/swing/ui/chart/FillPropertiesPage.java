/*
 * Dialog page that edits a chart fill format as the user works its controls. The colour palette
 * comes from createCustomControl and the other controls from initControls, and refresh needs both
 * in place to load the current fill and record the preview panel. Each actionPerformed branch
 * writes straight into the shared FillFormat, then applyChange may clear the palette selection,
 * repaints the preview and marks the page modified.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.FillFormat;
import com.f1j.chart.Format;
import com.f1j.stdgui.ui.chart.Resources;
import com.quavivan.drawing.DrawingContext;
import com.f1j.swing.tools.ColorPaletteChooser;
import com.f1j.swing.tools.DialogPage;
import com.f1j.swing.tools.ToolHost;
import com.f1j.swing.ui.drawing.FillPatternDialog;
import com.quavivan.util.ControlSpec;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

public class FillPropertiesPage extends DialogPage
{
	public FillPropertiesPage(ToolHost container, Format fmt, DrawingContext drawing)
	{	
		super(container, Resources.lockAndGetResources(container.getGroup()),
			1073741846, 1073741846);
		this.fillFormat = fmt.fill();
		this.drawing = drawing;
	}
	
	public JComponent createCustomControl(ControlSpec spec)
	{	
		switch (spec.id)
		{				
			case 1073872901:	
				// The palette grid's auto entry is disabled, so auto is chosen only through the
				// Auto radio button.
				this.colorChooser = new ColorPaletteChooser(getGroup(), getAdapter().getPalette());	
				colorChooser.getColorGrid().setAutoEnabled(false);
				return colorChooser;
		}
		return super.createCustomControl(spec);
	}
	
	public void initControls()
	{
		super.initControls();	
		
		this.autoButton = getRadioButton(1073872897);
		this.noneButton = getRadioButton(1073872898);
		this.solidButton = getRadioButton(1073872899);
		this.patternButton = getRadioButton(1073872900);	
		this.customColorButton = getButton(1073872902);
		this.invertCheckBox = getCheckBox(1073872903);
	}		

	public void actionPerformed(ActionEvent evt)
	{
		Object src = evt.getSource();
		if (src == null)
			return;
		
		if (src == autoButton)	
		{
			fillFormat.setAuto(true);
			applyChange(true);
		}
		else if (src == noneButton)
		{
			fillFormat.setAuto(false);
			fillFormat.setVisible(false);
			applyChange(true);
		}
		else if (src == colorChooser)
		{
			// Picking a palette colour forces a solid fill in that colour index and keeps the
			// palette selection, since applyChange gets false.
			fillFormat.setSolid();
			fillFormat.setForeColorIndex(colorChooser.getSelectedColorIndex());
			solidButton.setSelected(true);
			applyChange(false);						
		}
		else if (src == customColorButton)
		{
			FillPatternDialog dlg = new FillPatternDialog(this, this.drawing, fillFormat);
			dlg.show();
			// Only a confirmed dialog switches off auto and selects Pattern; on cancel nothing is
			// marked modified.
			if (!dlg.wasCanceled())
			{
				fillFormat.setAuto(false);
				patternButton.setSelected(true);
				applyChange(true);
			}			
		}
		else if (src == invertCheckBox)
		{
			// The invert flag only marks the page modified; the preview is not repainted.
			fillFormat.setInvertNegative(invertCheckBox.isSelected());
			setModified(true);
		}
	}
	
	/**
	 * Auto wins over visibility, so a fill that is both auto and invisible shows as Auto; the
	 * palette shows the fore colour only for solid fills.
	 */
	void refresh(short kind, PreviewPanel preview)
	{				
		this.preview = preview;
		
		solidButton.setVisible(false);
		patternButton.setVisible(false);
		invertCheckBox.setVisible(kind == 4);
		
		if (fillFormat.isAuto())
			autoButton.setSelected(true);
		else if (!fillFormat.isVisible())
			noneButton.setSelected(true);
		else
		{
			if (fillFormat.isSolid())
			{
				colorChooser.setSelectedColorIndex(fillFormat.getForeColorIndex());
				solidButton.setSelected(true);	
			}
			else
			{
				patternButton.setSelected(true);
			}
		}
		
		invertCheckBox.setSelected(fillFormat.isInvertNegative());
	}

	private void repaintPreview()
	{
		if (preview != null)
			preview.repaint();
	}
	
	/**
	 * True clears the palette selection, which the auto, none and pattern branches pass because no
	 * palette colour then applies.
	 */
	private void applyChange(boolean syncColors)
	{
		if (syncColors)
		{
			colorChooser.clearSelection();
		}
		repaintPreview();
		setModified(true);
	}
	
	private final FillFormat fillFormat;
	private JRadioButton autoButton;
	private JRadioButton noneButton;	
	private JRadioButton solidButton;
	private JRadioButton patternButton;
	private ColorPaletteChooser colorChooser;
	private JButton customColorButton;
	private JCheckBox invertCheckBox;
	private PreviewPanel preview;
	private DrawingContext drawing;
}
