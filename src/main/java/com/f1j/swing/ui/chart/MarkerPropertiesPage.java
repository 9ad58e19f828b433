/*
 * Dialog page that edits a chart marker format through auto, none and custom buttons, two colour
 * choosers, a style combo and a size spinner. refresh and the Auto branch copy the format's style
 * and size into the combo and spinner through syncStyle and syncSize. These clear an update flag
 * around the write, so the resulting action events are not written back into the format. All other
 * user edits go straight into the shared MarkerFormat, then repaint the preview and mark the page
 * modified.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.Format;
import com.f1j.chart.MarkerFormat;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.ActionSpinner;
import com.f1j.swing.tools.DialogPage;
import com.f1j.swing.tools.ToolHost;
import com.quavivan.util.ControlSpec;
import com.quavivan.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class MarkerPropertiesPage extends DialogPage
{
	public MarkerPropertiesPage(ToolHost container, Format format)
	{
		super(container, Resources.lockAndGetResources(container.getGroup()),
			1073741849, 1073741849);
		this.format = format;
		this.markerFormat = format.marker();
	}
	
	public JComponent createCustomControl(ControlSpec spec)
	{		
		switch (spec.id)
		{
			case 1073872913:				
				this.foregroundChooser = new FormatItem(format, (short) 1);
				return this.foregroundChooser;
				
			case 1073872915:
				this.backgroundChooser = new FormatItem(format, (short) 2);				
				return this.backgroundChooser;
				
			case 1073872907:
				styleCombo = new JComboBox();
				((JLabel) styleCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
				this.getBuilder().setComboItems(styleCombo, 1073741850);								
				return this.styleCombo;
		}
		return super.createCustomControl(spec);
	}
	
	public void initControls()
	{
		super.initControls();	
		
		this.autoButton = getRadioButton(1073872897);
		this.noneButton = getRadioButton(1073872898);
		this.customButton = getRadioButton(1073872904);
		this.sizeSpinner = getSpinner(1073872918);
	}
	
  public void actionPerformed(ActionEvent evt)
  {
  	Object src = evt.getSource();
  	if (src == null)
		return;

	if (src == autoButton)
	{
		markerFormat.setAuto();						
		applyChange(true);
	}
	else if (src == noneButton)
	{
		markerFormat.setNone();
		applyChange(false);
	}
	else if (src == this.customButton)
	{
		markerFormat.setCustom();			
		applyChange(false);
	}							
	else if (src == this.foregroundChooser)
	{
		customButton.setSelected(true);
		applyChange(false);			
	}
	else if (src == this.backgroundChooser)
	{
		customButton.setSelected(true);
		applyChange(false);			
	}
	else if (src == styleCombo)
	{
		if (this.updatingStyle)
		{
			try
			{
				// Combo index is style value minus one, so picking index 3 sets the style for
				// value 4; a failure is ignored and leaves Custom unselected.
				markerFormat.setStyle(
					markerFormat.getEStyle((short)(styleCombo.getSelectedIndex() + 1)));				
				customButton.setSelected(true);
				applyChange(false);
			}
			catch (RuntimeException x) { /* ignore */ }
		}
	}
	else if (src == sizeSpinner)
	{
		if (this.updatingSize)
		{
				// Custom is selected and the page is marked modified even when setSizePoints
				// throws.
				this.customButton.setSelected(true);
				try
				{ 
					markerFormat.setSizePoints((int) sizeSpinner.getValue());
				}
				catch (Throwable x)
				{ /* ignore */ }
				applyChange(false);	
		}
	}
  }	
  
  void refresh(short kind, PreviewPanel preview)
  {				
	  this.preview = preview;
	  if (markerFormat.isAuto())
		autoButton.setSelected(true);
	else if (markerFormat.isNone())
		noneButton.setSelected(true);
	else
		customButton.setSelected(true);
			
	syncStyle(); 	
	syncSize();
  }
	
	void repaintPreview()
	{
		if (preview != null)
			preview.repaint();		
	}
	
	/**
	 * Only Auto passes true, which resyncs style and size from the format and repaints both colour
	 * choosers.
	 */
	private void applyChange(boolean touched)
	{
		if (touched)
		{
			syncStyle();
			syncSize();
			this.foregroundChooser.repaint();
			this.backgroundChooser.repaint();
		}
		repaintPreview();
		setModified(true);
	}
	
	private void syncStyle()
	{
		// False while the combo is set from code, so actionPerformed ignores the event JComboBox
		// fires for that change; for example, style value 4 selects index 3.
		this.updatingStyle = false;
		styleCombo.setSelectedIndex(markerFormat.getStyle().getValue() - 1);
		this.updatingStyle = true;			
	}		
	
	private void syncSize()
	{
		// Same guard for the spinner: while the flag is false, its action events are ignored.
		this.updatingSize = false;
		sizeSpinner.setValue(markerFormat.getSizePoints());	
		this.updatingSize = true;			
	}		

	private final Format format;
	private final MarkerFormat markerFormat;
	private JRadioButton autoButton;
	private JRadioButton noneButton;	
	private JRadioButton customButton;
	private JComboBox styleCombo;
	private FormatItem foregroundChooser, backgroundChooser;
	private ActionSpinner sizeSpinner;
	private PreviewPanel preview;
	/**
	 * True means combo and spinner events come from the user and are applied to the format.
	 */
	private boolean updatingStyle = true, updatingSize = true;
}
