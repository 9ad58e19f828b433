package com.f1j.swing.common;

import com.f1j.mvc.PageSource;
import com.f1j.mvc.PrintJob;
import com.f1j.mvc.PrintSettings;
import com.quavivan.paint.Rect;
import com.quavivan.util.F1Exception;
import com.quavivan.util.F1PrintException;
import com.quavivan.util.Group;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Shows the pages of a print run in a window, one page at a time, painted as PrintController
 * prints them; nothing is printed. The arrow buttons and the page and arrow keys turn the pages.
 */
public class PreviewController extends PrintJob
{
	/**
	 * The Component we are previewing.
	 */
	private final Component component;

	/**
	 * The page shown, 0 first.
	 */
	private int page;

	private JDialog window;

	public PreviewController(PrintSettings options, Object component, com.f1j.mvc.Adapter adapter, Group context)
	{
		super(options, adapter, context);
		this.component = (Component) component;
	}

	/**
	 * Counts the pages on the default paper (where the settings give none) and opens the window.
	 */
	public void print2(boolean message, boolean node) throws F1PrintException, F1Exception
	{
		// Set before the pages are counted, and cleared only when the window closes.
		super.settings.setPreview(true);
		// A default PageFormat paper, in points. The right and bottom margins are the rest: a
		// width of 612 with imageable x 72 and width 468 leaves 72.
		Paper paper = new PageFormat().getPaper();
		initDefaults(
			paper.getWidth(),
			paper.getHeight(),
			paper.getImageableX(),
			paper.getImageableY(),
			paper.getWidth() - paper.getImageableWidth() - paper.getImageableX(),
			paper.getHeight() - paper.getImageableHeight() - paper.getImageableY(),
			-1, -1,
			1,
			0
		);
		// With no component, the dialog has no owner.
		window = new JDialog(component == null ? null : SwingUtilities.getWindowAncestor(component));
		// Disposing on close makes windowClosed fire, and that clears the preview flag.
		window.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		window.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				settings.setPreview(false);
			}
		});
		final JComponent sheet = new JComponent()
		{
			public static final long serialVersionUID = 1L;

			protected void paintComponent(Graphics g)
			{
				Rect paper = ((PageSource) settings).getPageSize();
				g.setColor(Color.gray);
				g.fillRect(0, 0, getWidth(), getHeight());
				// the page as it prints at 72 dpi, as large as the window holds it
				double zoom = Math.min(getWidth() / (double) Math.max(1, paper.right), getHeight() / (double) Math.max(1, paper.bottom));
				((Graphics2D) g).scale(zoom, zoom);
				g.setColor(Color.white);
				g.fillRect(0, 0, paper.right, paper.bottom);
				// The page is read when painting, so a repaint after showPage shows the new page.
				paintPage(g, page);
			}
		};
		Rect size = ((PageSource) settings).getPageSize();
		sheet.setPreferredSize(new Dimension(size.right, size.bottom));
		JPanel buttons = new JPanel();
		// Pass 0 makes the back controls (-1), pass 1 the forward ones (+1).
		for (int i = 0; i < 2; i++)
		{
			final int step = i == 0 ? -1 : 1;
			ActionListener turn = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					showPage(page + step);
					sheet.repaint();
				}
			};
			BasicArrowButton button = new BasicArrowButton(step < 0 ? SwingConstants.WEST : SwingConstants.EAST);
			button.addActionListener(turn);
			buttons.add(button);
			// The button and both keys share one listener. WHEN_IN_FOCUSED_WINDOW lets the keys
			// work wherever the focus is.
			window.getRootPane().registerKeyboardAction(turn, KeyStroke.getKeyStroke(step < 0 ? KeyEvent.VK_PAGE_UP : KeyEvent.VK_PAGE_DOWN, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			window.getRootPane().registerKeyboardAction(turn, KeyStroke.getKeyStroke(step < 0 ? KeyEvent.VK_LEFT : KeyEvent.VK_RIGHT, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
		window.getContentPane().add(sheet, BorderLayout.CENTER);
		window.getContentPane().add(buttons, BorderLayout.SOUTH);
		// Before pack, so that the title is set when the window first shows.
		showPage(0);
		window.pack();
		window.setVisible(true);
	}

	/**
	 * Turns to the page (kept within the run) and shows its number in the window's title.
	 */
	void showPage(int pageIndex)
	{
		// For example, with 5 pages, 7 gives 4 and -1 gives 0. With 0 pages the result is 0.
		page = Math.max(0, Math.min(super.pageCount - 1, pageIndex));
		if (window != null)
		{
			window.setTitle((page + 1) + " / " + super.pageCount);
		}
	}

	/**
	 * Paints the page into g, as PrintController prints it on unscaled graphics (72 dpi).
	 */
	public void paintPage(Graphics g, int pageIndex)
	{
		// The lock is held for the whole paint and released in finally, even when painting throws.
		super.group.getLock();
		try
		{
			SwingPainter painter = new SwingPainter();
			painter.attach(this.component, g, this.adapter, false, super.group);
			painter.setDpi(72, 72);
			painter.setReadOnly(true);
			super.settings.paintTo(painter, pageIndex);
		}
		finally
		{
			super.group.releaseLock();
		}
	}

	/**
	 * Counts the pages as they print at 72 dpi.
	 */
	protected int countPages()
	{
		SwingPainter painter = new SwingPainter();
		// A 1 by 1 image gives the painter a Graphics to measure with; nothing is shown.
		painter.attach(this.component, new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_BYTE_BINARY).getGraphics(), this.adapter, true, super.group);
		painter.setDpi(72, 72);
		return super.settings.getPageCount(painter);
	}

	protected void onError(Throwable t) throws F1PrintException
	{
		// The settings hear of every error, null too. Only a non-null one is thrown, wrapped
		// unless it already is an F1PrintException.
		super.settings.onError(t);
		if (t != null)
		{
			throw (t instanceof F1PrintException) ? (F1PrintException) t : new F1PrintException(t);
		}
	}
}
