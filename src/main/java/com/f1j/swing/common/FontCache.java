/*
 * Keeps up to 16 fonts with their metrics for each group, handed out through a per-group factory.
 * getFont searches the entries in most-recently-used order, matching size, bold, italic and name,
 * and moves a hit to the front. On a miss it builds an entry at the front, recycling the last
 * entry once the array is full.
 */
package com.f1j.swing.common;

import com.quavivan.util.Group;
import com.quavivan.util.Obj;
import com.quavivan.util.PerGroupFactory;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.geom.Point2D;

/**
 * Most-recently-used cache of fonts and their metrics, one per group.
 */
public class FontCache extends Obj implements Runnable
{
	/**
	 * Slots 0 to size-1 are in use, with the most recently used entry at the front.
	 */
	FontEntry[] fontEntries = new FontEntry[16];
	private int hitIndex = -1;
	private int size = 0;
	Point2D.Double scratchPoint = new Point2D.Double();

	private static PerGroupFactory factory = new PerGroupFactory()
	{
		protected Object create(Group g)
		{
			return new FontCache();
		}
	};

	private FontCache() 
	{
		super();
	}

	/**
	 * Returns the font cache of the given group.
	 */
	static FontCache getInstance(Group group)
	{
		return (FontCache)factory.get(group);
	}

	public FontEntry getFont(String fontName, int fontSize, boolean bold, boolean italic)
	{
		FontEntry fontEntry = null;
		int i = 0;
		for(i = 0; i < this.size; i++)
		{
			fontEntry = fontEntries[i];
		
			if(fontSize == fontEntry.size)
			{
				if(bold != fontEntry.bold)
				{
					continue;
				}
				if(italic != fontEntry.italic)
				{
					continue;
				}
				if(!fontName.equals(fontEntry.name))
				{
					continue;
				}
				break;			}
		}
		// The search leaves i at size when nothing matched. Example: a hit at index 3 shifts
		// entries 0 to 2 down one slot and goes to index 0.
		if (i < this.size)
		{
			// move the hit to the front
			while(i-- > 0)
			{
				this.fontEntries[i + 1] = this.fontEntries[i];
			}
			this.fontEntries[0] = fontEntry;
			return fontEntry;
		}
		else if (this.size < this.fontEntries.length)
		{
			fontEntry = new FontEntry();
			this.size++;
		}
		else
		{
			// reuse the least recently used entry
			fontEntry = this.fontEntries[this.size - 1];
		}
		// Shifts the entries down by one; on a full cache this overwrites the recycled last slot,
		// which fontEntry already holds.
		for (i = this.size - 1; i > 0; i--)
		{
			this.fontEntries[i] = this.fontEntries[i - 1];
		}
		this.fontEntries[0] = fontEntry;

		// The new or recycled entry is filled in place, so a caller still holding a recycled entry
		// sees it change.
		fontEntry.name = fontName;
		fontEntry.size = fontSize;
		fontEntry.bold = bold;
		fontEntry.italic = italic;

		int style = Font.PLAIN;
		if(bold)
		{
			style |= Font.BOLD;
		}
		if(italic)
		{
			style |= Font.ITALIC;
		}

		fontEntry.font = new Font(fontName, style, fontSize);
		fontEntry.metrics = Toolkit.getDefaultToolkit().getFontMetrics(fontEntry.font);
		return fontEntry;
	}

	public void run() {

		return;
	}

	public static void trace(String msg) {
	}
}
