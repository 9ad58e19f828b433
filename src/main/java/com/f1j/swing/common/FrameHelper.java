/*
 * Supplies the JdkSupport operations for Swing: focus and toolbar rollover are set through
 * reflection with every failure ignored, while a frame's extended state is read and written
 * directly.
 */
package com.f1j.swing.common;

import java.awt.Component;
import java.awt.Frame;
import java.lang.reflect.Method;

import javax.swing.JToolBar;

/**
 * Implementation of JdkSupport; optional methods are called by reflection.
 * @see JdkSupport
 */
public class FrameHelper extends JdkSupport
{
	/**
	 * Loaded on the first setToolBarRollover call and reused afterwards.
	 */
	static Class jToolBarClass;

	/** @see JdkSupport */
	public void disableFocus(Component component, boolean toFocusCycleRoot)
	{
		try
		{
			if (component == null)
			{
				return;
			}
			// Looked up on the component's runtime class, so a component without setFocusable is
			// left unchanged.
			Method m = component.getClass().getMethod("setFocusable", new Class[] { boolean.class });
			m.invoke(component, new Object[] {new Boolean(false)});
		}
		catch (Throwable e)
		{
		}
	}

	/** @see JdkSupport */
	public void setToolBarRollover(boolean set, JToolBar toolbar)
	{
		try
		{
			Class c = jToolBarClass == null ? jToolBarClass = classForName("javax.swing.JToolBar") : jToolBarClass;
			Method m = c.getMethod("setRollover", new Class[] { boolean.class });
			m.invoke(toolbar, new Object[] {new Boolean(set)});
		}
		catch (Throwable e)
		{
		}
	}

	public int getExtendedState(Frame f)
	{
		return f.getExtendedState();
	}

	public void setExtendedState(Frame f, int state)
	{
		f.setExtendedState(state);
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an Error, which setToolBarRollover's
	 * Throwable catch still swallows.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
