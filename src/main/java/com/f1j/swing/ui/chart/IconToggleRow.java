/*
 * Row of four exclusive icon toggle buttons that encodes two flags in the selected index: bit 0 is
 * odd and bit 1 is upper.
 */
package com.f1j.swing.ui.chart;

import com.f1j.swing.common.IconLoader;
import com.f1j.swing.tools.ComponentBinder;

import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

class IconToggleRow extends ToggleButtonPanel
{
	private static final int [] iconIds = new int [] {
		1073741875, 1073741876,
		1073741877, 1073741878		
	};

	IconToggleRow(ChartPanelBase owner)
	{
		super(owner);
		
		buildButtons();
	}
	
	/**
	 * With no button selected the index is -1, so both queries return false.
	 */
	boolean isOddSelected()
	{
		int selectedIndex = this.getSelectedIndex();
	
		return (selectedIndex == 1 || selectedIndex == 3);
	}
	
	boolean isUpperSelected()
	{
		int selectedIndex = this.getSelectedIndex();
	
		return (selectedIndex == 2 || selectedIndex == 3);
	}
	
	void setState(boolean odd, boolean upper)
	{
		// Example: odd true and upper false give 1; odd and upper both true give 3, which
		// isOddSelected and isUpperSelected both report as true.
		int state = upper ? (odd ? 3 : 2) : (odd ? 1 : 0);
		
		this.selectIndex(state);
	}
	 
	private void buildButtons()
	{
		final int [] iconIds = IconToggleRow.iconIds;
						
		// allocate buttons
		final JToggleButton buttons [] = new JToggleButton [iconIds.length];
		// The array is registered before the loop fills it, so the base class reads the same array
		// the loop populates.
		this.setButtons(buttons);
		Insets margin = new Insets(10, 5, 10, 5);
		Insets buttonMargin = new Insets(0, 0, 0, 0);
		
		// initialize
		ButtonGroup group = new ButtonGroup();
		ComponentBinder binder = new ComponentBinder();
		
		// create group of toggle buttons
		for (int i = 0; i < iconIds.length; i++)
		{
			ImageIcon icon = IconLoader.loadIcon(getOwner().getResources(),
				iconIds[i], getBackground());
			JToggleButton button = new JToggleButton(icon);
			button.setMargin(buttonMargin);
			buttons[i] = button;
			group.add(button);
			binder.addComponent(
				getOwner(),
				this,
				button,
				i, 0, 1, 1,
				10, 10,
				0, 0, 
				margin,				
				0,
				18);	
		}
	}
}
