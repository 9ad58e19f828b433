/*
 * Dialog page that edits a chart line format. createCustomControl builds the colour, style and
 * width choosers; initControls finds the radio buttons and shadow check box and, when shadow is
 * allowed, adds an extra page into a placeholder panel. refresh loads the line state into the
 * buttons and records the preview, and each actionPerformed branch updates the shared LineFormat,
 * then calls applyChange to repaint the affected choosers and the preview and mark the page
 * modified.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.Format;
import com.f1j.chart.LineFormat;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.DialogPage;
import com.f1j.swing.tools.ToolHost;
import com.quavivan.util.ControlSpec;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

public class LinePropertiesPage extends DialogPage
{
	public LinePropertiesPage(ToolHost container, Format format, boolean allowShadow)
	{
		super(container, Resources.lockAndGetResources(container.getGroup()),
			1073741847, 1073741847);
		this.format = format;
		this.lineFormat = format.line();
		this.allowShadow = allowShadow;
	}
	
	public JComponent createCustomControl(ControlSpec spec)
	{		
		switch (spec.id)
		{
			case 1073872901:				
				return this.colorChooser = new FormatItem(format, (short) 0);
				
			case 1073872907:
				return this.styleChooser = new LineFormatItem(lineFormat);
			
			case 1073872910:
				return this.widthChooser = new ChartPreviewFactory(lineFormat);
		}
		return super.createCustomControl(spec);
	}
	
	public void initControls()
	{
		super.initControls();	
		
		this.autoButton = getRadioButton(1073872897);
		this.noneButton = getRadioButton(1073872898);
		this.customButton = getRadioButton(1073872904);
		this.shadowCheckBox = getCheckBox(1073872911);
		
		if (allowShadow)
		{
			// insert the extra panel into its place holder
			getPanel(1073872896).add(new DialogPage(getHost(), getResources(), 1073741848, 1073741848));
		}
	}
	
  public void actionPerformed(ActionEvent evt)
  {
  	Object src = evt.getSource();
  	if (src == null)
		return;

	if (src == autoButton)
	{
		// Only Auto repaints the colour chooser as well as the style and width choosers.
		lineFormat.setAuto();
		applyChange(true, true);
	}
	else if (src == noneButton)
	{
		lineFormat.setNone();
		applyChange(false, false);
	}
	else if (src == customButton)
	{
		lineFormat.setCustom();
		applyChange(false, false);
	}							
	else if (src == this.colorChooser)
	{
		// Editing the colour selects Custom in the UI without calling setCustom, and repaints the
		// style and width choosers but not the colour chooser.
		customButton.setSelected(true);
		applyChange(false, true);
	}
	else if (src == this.styleChooser ||
		src == this.widthChooser)
	{
		customButton.setSelected(true);
		applyChange(false, false);
	}
	else if (src == shadowCheckBox)
	{
		lineFormat.setShadow(shadowCheckBox.isSelected());
		applyChange(false, false);
	}
  }	
  
  void refresh(short kind, PreviewPanel preview)
  {				
	  this.preview = preview;
	  // The shadow option is shown only for kind 1, matching the shadow that PreviewPanel draws
	  // for sample type 1.
	  shadowCheckBox.setVisible(kind == 1);
 
	  if (lineFormat.isAuto())
		autoButton.setSelected(true);
	else if (lineFormat.isNone())
		noneButton.setSelected(true);
	else
		customButton.setSelected(true);		
		
	shadowCheckBox.setSelected(lineFormat.isShadow());	
  }
	
	void repaintPreview()
	{
		if (preview != null)
			preview.repaint();		
	}
	
	/**
	 * touchColor repaints the colour chooser and touchWidthAndStyle the style and width choosers;
	 * the preview is always repainted.
	 */
	private void applyChange(boolean touchColor, boolean touchWidthAndStyle)
	{
		if (touchColor)
			colorChooser.repaint();			
		if (touchWidthAndStyle)
		{
			styleChooser.repaint();
			widthChooser.repaint();			
		}
		repaintPreview();
		setModified(true);
	}

	private final Format format;
	private final LineFormat lineFormat;
	private final boolean allowShadow;
	private JRadioButton autoButton;
	private JRadioButton noneButton;	
	private JRadioButton customButton;	
	private FormatItem colorChooser;
	private LineFormatItem styleChooser;
	private ChartPreviewFactory widthChooser;
	private JCheckBox shadowCheckBox;
	private PreviewPanel preview;
}
