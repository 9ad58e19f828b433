/*
 * Base panel for rows of exclusive toggle buttons. Subclasses register the button array, then read
 * the selection by index, which is -1 when no button is selected, or set it by index.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.Constants;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

class ToggleButtonPanel extends JPanel implements Constants
{
	ToggleButtonPanel(ChartPanelBase owner)
	{
		this.owner = owner;
	}
	
	protected ChartPanelBase getOwner()
	{
		return this.owner;
	}
	
	protected void setButtons(JToggleButton [] buttons)
	{
		this.buttons = buttons;
	}
	 
	int getSelectedIndex()
	{
		for (int i = 0; i < buttons.length; i++)
		{
			if (buttons[i].isSelected())
				return i;
		}
		return -1;
	}
	
	void selectIndex(int index)
	{
		// An index at or past the array length is ignored.
		if (buttons.length > 0 && index < buttons.length)
		{
			buttons[index].setSelected(true);
		}
	}
	
	private final ChartPanelBase owner;	
	private JToggleButton [] buttons;
}
