/*
 * Base for painters that record drawing into a memory stream instead of drawing it. It writes
 * little-endian bytes, shorts, ints, floats and UTF-16 strings. Text measurement, dpi, zoom and
 * release go to the target painter, so recorded sizes match that painter. currentFillAttr,
 * currentStrokeAttr and currentFont keep private copies of the last attributes and return null
 * when nothing changed, which lets subclasses skip redundant objects. toByteArray returns the
 * bytes and then releases both this painter and the target.
 */
package com.quavivan.paint;

import com.f1j.io.MemoryStream;
import com.f1j.math.MathUtil;
import com.quavivan.util.CopyInfo;

public abstract class MetafileWriterBase extends Painter
{
    /**
     * All output goes here, and subclasses seek back into it to patch earlier bytes.
     */
    private MemoryStream stream;
    /**
     * Scratch buffer: each write fills its front and flushes that many bytes.
     */
    private byte buf[];
    private Painter target;
    protected int recordCount;
    private CellValueBase lastFill;
    private CellBorderBase lastStroke;
    private TextFont lastFont;
    /**
     * Set only by drawOval; it starts at the largest int size.
     */
    private HitRect bounds;

    public MetafileWriterBase(Painter painter, int width, int height, int dpiX, int dpiY)
    {
        lastFill = null;
        lastStroke = null;
        lastFont = null;
        bounds = new HitRect(0, 0, 0x7fffffff, 0x7fffffff);
        // A dpi of zero or less on either axis takes both values from the painter.
        if(dpiX <= 0 || dpiY <= 0)
        {
            dpiX = painter.getDpiX();
            dpiY = painter.getDpiY();
        }
        target = painter;
        attach(null, null, painter.getAdapter(), false, painter.getAdapter().getGroup());
        setDpi(dpiX, dpiY);
        stream = new MemoryStream();
        buf = new byte[8];
        recordCount = 0;
    }

    protected int getRgbOf(int i)
    {
        return target.getAdapter().getRGB(i);
    }

    /**
     * Exceptions are caught and dropped, so callers get no signal that a write failed.
     */
    private void flushBytes(int count)
    {
        try
        {
            stream.write(buf, 0, count);
        }
        catch(Exception ignored) { }
    }

    protected void seekTo(int i)
    {
        try
        {
            stream.seek(i);
        }
        catch(Exception ignored) { }
    }

    /**
     * Returns -1 when the length cannot be read.
     */
    protected int length()
    {
        try
        {
            return (int)stream.length();
        }
        catch(Exception ignored)
        {
            return -1;
        }
    }

    /**
     * After the copy, release closes the stream, so later writes do not reach the output.
     */
    public byte[] toByteArray()
    {
        try
        {
            stream.flush();
        }
        catch(Exception ignored) { }
        byte bytes[] = stream.toByteArray();
        release();
        return bytes;
    }

    protected void writeByte(byte value)
    {
        buf[0] = value;
        flushBytes(1);
    }

    /**
     * The low byte goes first: 0x1234 is written as 34 12.
     */
    protected void writeShort(short value)
    {
        buf[0] = (byte)value;
        buf[1] = (byte)(value >> 8);
        flushBytes(2);
    }

    protected void writeInt(int i)
    {
        buf[0] = (byte)i;
        buf[1] = (byte)(i >> 8);
        buf[2] = (byte)(i >> 16);
        buf[3] = (byte)(i >> 24);
        flushBytes(4);
    }

    /**
     * Each char becomes one 16-bit unit, followed by a zero terminator; a null string writes only
     * the terminator.
     */
    protected void writeWideString(String s)
    {
        if(s != null)
        {
            int i = s.length();
            for(int j = 0; j < i; j++)
                writeShort((short)s.charAt(j));

        }
        writeShort((short)0);
    }

    /**
     * Always writes exactly i 16-bit units. A 5-char string with i 32 gives the 5 chars, the
     * terminator and 26 zeros. Longer strings are cut to i - 1 chars plus the terminator. s must
     * not be null.
     */
    protected void writePaddedString(String s, int i)
    {
        int j = s.length();
        if(j < i)
        {
            writeWideString(s);
            for(int k = j + 1; k < i; k++)
                writeShort((short)0);

        } else
        {
            writeWideString(s.substring(0, i - 1));
        }
    }

    protected void writeFloat(float f)
    {
        // Written as the 4 bytes of the single-precision encoding.
        writeInt(Float.floatToIntBits(f));
    }

    protected void writeRepeatedByte(byte value, int i)
    {
        while(i-- > 0) 
            writeByte(value);
    }

    protected void writeRepeatedInt(int i, int j)
    {
        while(j-- > 0) 
            writeInt(i);
    }

    // returns null when the fill is unchanged since the last call
    protected CellValueBase currentFillAttr()
    {
        if(lastFill != null && lastFill.equals(fillPaint))
        {
            return null;
        } else
        {
            // The private copy is updated in place through copy when the class matches, and
            // replaced by a clone otherwise. The live fillPaint is returned, not the copy.
            if(lastFill != null && lastFill.getClass() == fillPaint.getClass())
                lastFill.copy(fillPaint, null);
            else
                lastFill = (CellValueBase)fillPaint.clone((CopyInfo)null);
            return fillPaint;
        }
    }

    // returns null when the stroke is unchanged since the last call
    protected CellBorderBase currentStrokeAttr()
    {
        if(lastStroke != null && lastStroke.equals(linePaint))
        {
            return null;
        } else
        {
            // Uses the same copy-or-clone step as the fill.
            if(lastStroke != null && lastStroke.getClass() == linePaint.getClass())
                lastStroke.copy(linePaint, null);
            else
                lastStroke = (CellBorderBase)linePaint.clone((CopyInfo)null);
            return linePaint;
        }
    }

    // returns null when the font is unchanged since the last call
    protected TextFont currentFont()
    {
        recordCount++;
        if(lastFont != null && lastFont.equals(attributes))
        {
            return null;
        } else
        {
            recordCount++;
            // The copy is created from the target's owner group on the first change, and copyFrom
            // overwrites it on each later change.
            if(lastFont == null)
                lastFont = new TextFont(target.getOwnerGroup());
            lastFont.copyFrom(attributes);
            return attributes;
        }
    }

    /**
     * Records no output; it only stores the rectangle that getBounds returns.
     */
    public void drawOval(int x, int y, int width, int height)
    {
        bounds.x = x;
        bounds.y = y;
        bounds.width = width;
        bounds.height = height;
    }

    public HitRect getBounds()
    {
        return bounds;
    }

    /**
     * Measurement goes to the target, so recorded text widths and advances match that painter.
     */
    public int measureText(String s)
    {
        return target.measureText(s);
    }

    public int measureChars(char chars[], int offset, int count)
    {
        return target.measureChars(chars, offset, count);
    }

    public int measureChar(char c)
    {
        return target.measureChar(c);
    }

    public int getAscent()
    {
        return target.getAscent();
    }

    public int getDescent()
    {
        return target.getDescent();
    }

    public int getLineHeight()
    {
        return target.getLineHeight();
    }

    public void fillGradient(int i, int j, int k, int l, int m, int n)
    {
    }

    public void applyStyle(TextFont font, int i, int j)
    {
        target.applyStyle(font, i, j);
    }

    public int measureCharsSpaced(char chars[], int offset, int count, int spacing)
    {
        return target.measureCharsSpaced(chars, offset, count, spacing);
    }

    public Painter getChild()
    {
        return target.getChild();
    }

    public void setDpi(int i, int j)
    {
        // Applied both to this painter and to the target.
        super.setDpi(i, j);
        target.setDpi(i, j);
    }

    public void release()
    {
        // Also releases the target and closes the stream.
        super.release();
        target.release();
        try
        {
            stream.close();
        }
        catch(Exception ignored) { }
    }

    public boolean isLocked()
    {
        return target.isLocked();
    }

    public boolean isReadOnly()
    {
        return false;
    }

    public void setZoom(int i)
    {
        super.setZoom(i);
        target.setZoom(i);
    }

    public Transform getPathBuilder()
    {
        return target.getPathBuilder();
    }

    public Transform transformPath(Transform transform)
    {
        return target.transformPath(transform);
    }

    public float convertFloat(float f)
    {
        return target.convertFloat(f);
    }

    public short getStyleCode()
    {
        return target.getStyleCode();
    }

    public short mapStyleCode(short code)
    {
        return target.mapStyleCode(code);
    }

    /**
     * Regions are painted by the target, not recorded.
     */
    public void paintRegion(Renderable renderable, Rect rect)
    {
        target.paintRegion(renderable, rect);
    }

}
