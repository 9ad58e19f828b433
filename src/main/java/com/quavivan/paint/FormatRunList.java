package com.quavivan.paint;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Obj;

/**
 * The font runs of a piece of rich text, ordered by start position. Run i applies from its start
 * up to the start of run i + 1; the first run starts at 0 once the list is normalized.
 */
public class FormatRunList extends Obj
{

    private TextFont[] fonts;
    private int[] starts;
    private int count;

    public FormatRunList()
    {
        // Starts with room for 4 runs; add doubles the capacity when it is full.
        fonts = new TextFont[4];
        starts = new int[4];
    }

    public FormatRunList(FormatRun[] runs)
    {
        this();
        for (int i = 0; i < runs.length; i++)
            add(runs[i].format, runs[i].start);
    }

    private void add(TextFont font, int start)
    {
        // Capacity doubles each time, 4 to 8 to 16, and both arrays grow together so their indexes
        // stay paired.
        if (count == fonts.length)
        {
            TextFont[] f = new TextFont[count * 2];
            int[] s = new int[count * 2];
            System.arraycopy(fonts, 0, f, 0, count);
            System.arraycopy(starts, 0, s, 0, count);
            fonts = f;
            starts = s;
        }
        fonts[count] = font;
        starts[count] = start;
        count++;
    }

    public int size()
    {
        return count;
    }

    public boolean isEmpty()
    {
        return count == 0;
    }

    public void clear()
    {
        // Nulls the font references but keeps the capacity of both arrays.
        for (int i = 0; i < count; i++)
            fonts[i] = null;
        count = 0;
    }

    /**
     * The font of run i.
     */
    public TextFont getItem(int i)
    {
        return fonts[i];
    }

    /**
     * The start position of run i.
     */
    public int getItemIndex(int i)
    {
        return starts[i];
    }

    /**
     * Appends a run that starts where the last one ends being the only run: at 0 for an empty
     * list, else at the last run's start. Returns false when the font equals the last run's.
     */
    public boolean addItem(TextFont entry)
    {
        // entry must not be null. A font equal to the last run's adds nothing.
        if (count > 0 && entry.equals(fonts[count - 1]))
            return false;
        // The new run shares the last run's start, for example starts {0,5} become {0,5,5}.
        // normalize then keeps only the later of the two.
        add(entry, count == 0 ? 0 : starts[count - 1]);
        return true;
    }

    /**
     * Appends runs with their start positions; returns true when anything was added.
     */
    public boolean addItems(TextFont[] entries, int[] indexes)
    {
        // indexes must be at least as long as entries. Runs are appended as given, without sorting
        // or merging.
        for (int i = 0; i < entries.length; i++)
            add(entries[i], indexes[i]);
        return entries.length > 0;
    }

    /**
     * The run that holds character pos: the last run whose start is not after pos.
     */
    public int runIndexAt(int pos)
    {
        // Walks back from the last run. Returns 0 when pos comes before every start, and -1 when
        // the list is empty. With starts {0,4,9}, pos 6 gives 1 and pos 9 gives 2.
        int i = count - 1;
        while (i > 0 && starts[i] > pos)
            i--;
        return i;
    }

    /**
     * Makes font the font of the whole text.
     */
    public void setFont(TextFont font)
    {
        clear();
        add(font, 0);
    }

    public void setFontAt(int i, TextFont font)
    {
        fonts[i] = font;
    }

    /**
     * Applies font to the length characters from start on, in a text of textLength characters,
     * splitting the runs around it.
     */
    public void setFontRun(TextFont font, int start, int length, int textLength)
    {
        // The span is clipped to the text. An empty or backward span changes nothing.
        int end = Math.min(start + length, textLength);
        if (end <= start)
            return;
        // The font in effect at end is read before the arrays are rebuilt, so the text after the
        // span keeps its font.
        TextFont after = count == 0 ? null : fonts[runIndexAt(end)];
        // Room for the old runs plus the new run and the restored run after it.
        TextFont[] f = new TextFont[count + 3];
        int[] s = new int[count + 3];
        int n = 0;
        for (int i = 0; i < count; i++)
        {
            if (starts[i] < start)
            {
                f[n] = fonts[i];
                s[n++] = starts[i];
            }
        }
        f[n] = font;
        s[n++] = start;
        // The old font is put back at end only when text follows the span.
        if (end < textLength && after != null)
        {
            f[n] = after;
            s[n++] = end;
        }
        for (int i = 0; i < count; i++)
        {
            // A run starting exactly at end is dropped, because the restored run already covers
            // it. Example: fonts A, B, C at starts {0,4,9} with X applied from 2 for 5 characters
            // of 12 give A@0, X@2, B@7, C@9.
            if (starts[i] > end)
            {
                f[n] = fonts[i];
                s[n++] = starts[i];
            }
        }
        fonts = f;
        starts = s;
        count = n;
    }

    /**
     * Drops runs that repeat the previous run's font or that start where the next run starts.
     */
    public void normalize()
    {
        int n = 0;
        for (int i = 0; i < count; i++)
        {
            // A run followed by one with the same start covers no characters, so the later run
            // wins.
            if (i + 1 < count && starts[i + 1] == starts[i])
                continue;
            // Merges a run into the previous kept run when their fonts are equal. Fonts must not
            // be null.
            if (n > 0 && fonts[n - 1].equals(fonts[i]))
                continue;
            fonts[n] = fonts[i];
            starts[n++] = starts[i];
        }
        for (int i = n; i < count; i++)
            fonts[i] = null;
        count = n;
    }

    public void copyFrom(FormatRunList src)
    {
        // The arrays are new, so later edits do not change src. The TextFont objects themselves
        // are shared, since arraycopy copies references.
        fonts = new TextFont[Math.max(src.count, 4)];
        starts = new int[fonts.length];
        System.arraycopy(src.fonts, 0, fonts, 0, src.count);
        System.arraycopy(src.starts, 0, starts, 0, src.count);
        count = src.count;
    }

    protected void copyFrom(Copyable source, CopyInfo info)
    {
        copyFrom((FormatRunList) source);
    }

    public boolean sameAs(FormatRunList other)
    {
        // Equal only with the same count and the same start and equal font for every run.
        if (other == null || other.count != count)
            return false;
        for (int i = 0; i < count; i++)
            if (starts[i] != other.starts[i] || !fonts[i].equals(other.fonts[i]))
                return false;
        return true;
    }

    public int compare(Copyable other, CopyInfo info)
    {
        // Gives 0 for an equal run list and 1 for anything else, including another type.
        return other instanceof FormatRunList && sameAs((FormatRunList) other) ? 0 : 1;
    }
}
