/*
 * Row of four exclusive toggle buttons, each with a text label, that encodes two flags in the
 * selected index. The constructor flag picks one of two icon sets, and the labels come from one
 * resource string split into a list.
 */
package com.f1j.swing.ui.chart;

import com.f1j.swing.common.IconLoader;
import com.f1j.swing.tools.AxisControls;
import com.f1j.swing.tools.ComponentBinder;
import com.f1j.swing.tools.DialogBuilder;
import com.quavivan.util.RscBase;

import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

class LabeledToggleRow extends ToggleButtonPanel
{	
	private static final int [] primaryIconIds = new int [] {
		1073741888, 1073741889,
		1073741890, 1073741894
	};
	
	private static final int [] altIconIds = new int [] {
		1073741891, 1073741892,
		1073741893, 1073741894,
	};

	LabeledToggleRow(ChartPanelBase owner, boolean main)
	{
		super(owner);
		
		buildButtons(main);
	}
	
	/**
	 * A -1 index from no selection makes this and isEvenSelected both false.
	 */
	boolean isIndexBelowTwo()
	{
		int selectedIndex = this.getSelectedIndex();
	
		return (selectedIndex == 0 || selectedIndex == 1);
	}	
	
	boolean isEvenSelected()
	{
		int selectedIndex = this.getSelectedIndex();
	
		return (selectedIndex == 0 || selectedIndex == 2);
	}
	
	void setState(boolean major, boolean even)
	{
		// Mapping: major and even give 0, major only gives 1, even only gives 2, neither gives 3;
		// isIndexBelowTwo then reports major and isEvenSelected reports even, so setState and the
		// queries round-trip.
		int state = major ? (even ? 0 : 1) : (even ? 2 : 3);
		
		this.selectIndex(state);
	}

	private void buildButtons(boolean primary)
	{
		final int [] iconIds = 
			primary? LabeledToggleRow.primaryIconIds
				   : LabeledToggleRow.altIconIds;
				   
		/// initialize
		final ChartPanelBase owner = getOwner();
		final String tokens = owner.getResourceString(1073741885);
		final AxisControls axisOwner = owner;
		final RscBase resources = axisOwner.getResources();
			
		/// allocate buttons
		final JToggleButton buttons [] = new JToggleButton [iconIds.length];
		// Registered before the loop fills it, so the base class reads the same array.
		this.setButtons(buttons);
		
		final Insets margin = new Insets(0, 5, 0, 5);
		final Insets buttonMargin = new Insets(0, 0, 0, 0);
		
		// The split list must hold at least as many labels as there are icons, or tokenLabels[i]
		// throws ArrayIndexOutOfBoundsException.
		final String tokenLabels [] = DialogBuilder.splitList(tokens);
		
		// initialize
		final ButtonGroup group = new ButtonGroup();
		final ComponentBinder binder = new ComponentBinder();
		
		// create group of toggle buttons
		for (int i = 0; i < iconIds.length; i++)
		{
			final ImageIcon icon = IconLoader.loadIcon(resources,
				iconIds[i], getBackground());
			final JToggleButton button = new JToggleButton(icon);
			button.setMargin(buttonMargin);
			buttons[i] = button;
			group.add(button);
			binder.addComponent(
				axisOwner,
				this,
				button,
				i, 0, 1, 1,
				10, 10,
				0, 0, 
				margin,				
				0,
				18);
				
			JLabel label = new JLabel(tokenLabels[i]);
			binder.addComponent(
				axisOwner,
				this,
				label,
				i, 1, 1, 1,
				1, 1,
				0, 0, 
				buttonMargin,				
				0,
				10);
		}
	}
}
