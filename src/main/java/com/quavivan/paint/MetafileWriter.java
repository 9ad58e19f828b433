/*
 * Turns drawing calls into EMF records in the stream kept by the base class. The constructor
 * writes a header, and toByteArray patches the header's totals and must come last. Before each
 * shape a brush, a pen or both are selected. applyFillBrush and applyPenStyle write new objects
 * only when the base class reports a changed fill or stroke, and some black or white cases map to
 * stock objects. Brush, pen and font each own one handle number, which is reused after the
 * previous object is deleted. Fill-only shapes select a stock pen for the record and then reselect
 * currentPen, and outline-only shapes do the same with currentBrush.
 */
package com.quavivan.paint;

public class MetafileWriter extends MetafileWriterBase
{
    /**
     * Number of handles reserved so far; the header stores this value plus one.
     */
    private int objectCount = 0;
    /**
     * Handle number shared by every brush object; it stays 0 until the first brush is created.
     */
    private int brushHandle = 0;
    /**
     * Handle number shared by every pen object; it stays 0 until the first pen is created.
     */
    private int penHandle = 0;
    /**
     * Handle number shared by every font object; it stays 0 until the first font is created.
     */
    private int fontHandle = 0;
    /**
     * Escapement of the font object written last; createFont compares new angles against it.
     */
    private int fontEscapement = 0;
    /**
     * Running total of addVertex deltas, written negated.
     */
    private int offsetX = 0;
    /**
     * Brush handle, own or stock, that outline-only shapes reselect afterwards. 0 means there is
     * nothing to reselect.
     */
    private int currentBrush = 0;
    /**
     * Pen handle, own or stock, that fill-only shapes reselect afterwards. 0 means there is
     * nothing to reselect.
     */
    private int currentPen = 0;
    private int offsetY = 0;
    /**
     * Only stored and returned by setAlpha; no record uses it.
     */
    private float alpha = 1.0f;

    public MetafileWriter(Painter painter, int width, int height, int dpiX, int dpiY)
    {
        super(painter, width, height, dpiX, dpiY);
        // EMF header record
        writeRecord(1, 80);
        // First box of the header, from (0, 0) to (width, height) in device units.
        writeInt(0);
        writeInt(0);
        writeInt(width);
        writeInt(height);
        writeInt(0);
        writeInt(0);
        // Frame size at 2540 units per inch, that is, hundredths of a millimetre. Width 960 at 96
        // dpi gives 2540 × 960 / 96 = 25400, and adding 0.5 before the cast rounds to the nearest
        // unit.
        int frameWidth = (int)((2540D * (double)width) / (double)dpiX + 0.5D);
        int frameHeight = (int)((2540D * (double)height) / (double)dpiY + 0.5D);
        writeInt(frameWidth);
        writeInt(frameHeight);
        writeInt(0x464d4520);
        writeInt(0x10000);
        // The zero ints at offsets 48 and 52 and the handle-count short at 56 are placeholders.
        // toByteArray overwrites them once the totals are known.
        writeInt(0);
        writeInt(0);
        writeShort((short)(objectCount + 1));
        writeShort((short)0);
        writeInt(0);
        writeInt(0);
        writeInt(0);
        // The ints at offsets 72 and 76 hold a fixed 1600 by 1200 device size, and the next two
        // hold that size in millimetres at the given dpi. 40640 is 1600 × 25.4, so 96 dpi gives
        // 423, and 30480 / 96 + 0.5 gives 318.
        writeInt(1600);
        writeInt(1200);
        writeInt((int)(40640D / (double)dpiX + 0.5D));
        writeInt((int)(30480D / (double)dpiY + 0.5D));
        // Two further 8-byte records carry (0, 0) and then (width, height). Type 10 is the same
        // record type that addVertex writes.
        writeRecord(10, 8);
        writeInt(0);
        writeInt(0);
        writeRecord(9, 8);
        writeInt(width);
        writeInt(height);
        // Selects the stock pen and the stock brush and records them as currentPen and
        // currentBrush, so the first shapes have handles to reselect.
        selectFillState(true);
        selectStrokeState(true);
    }

    public byte[] toByteArray()
    {
        // If a brush exists, this selects a stock brush and deletes the brush. If none was made,
        // it reserves a handle, which raises objectCount before that count is patched.
        allocBrush();
        // end-of-file record, then patch total size, record count and handle count into the header
        writeRecord(14, 12);
        writeInt(0);
        writeInt(16);
        writeInt(20);
        // Offset 48 is where the constructor left the zero size and record count: 8 record-head
        // bytes, two 16-byte boxes and two 4-byte ints come before it. The record count includes
        // the end record just written.
        seekTo(48);
        writeInt(length());
        writeInt(recordCount);
        writeShort((short)(objectCount + 1));
        return super.toByteArray();
    }

    public void drawOval(int i, int j, int k, int l)
    {
        // Only stores the rectangle through the base class; no record is written.
        super.drawOval(i, j, k, l);
    }

    public void beginGroup()
    {
    }

    public void endGroup()
    {
    }

    private void writeRecord(int type, int size)
    {
        // The type and size ints form the record's 8-byte head, so callers pass only the body
        // size: writeRecord(37, 4) makes a 12-byte record. Each call is counted for the header
        // patch.
        recordCount++;
        writeInt(type);
        writeInt(size + 8);
    }

    private void selectObject(int handle)
    {
        // The handle is either a number reserved from objectCount or a stock value with the high
        // bit set.
        writeRecord(37, 4);
        writeInt(handle);
    }

    private void deleteObject(int handle)
    {
        writeRecord(40, 4);
        writeInt(handle);
    }

    /**
     * A handle number is reserved only once. Later calls switch to a stock brush and delete the
     * old brush, so the caller can create a new one under the same number.
     */
    private void allocBrush()
    {
        if(brushHandle != 0)
        {
            selectStrokeState(false);
            deleteObject(brushHandle);
        } else
        {
            objectCount++;
            brushHandle = objectCount;
        }
    }

    /**
     * Channel extraction from a 0xRRGGBB value; bits above 23 are ignored.
     */
    private static int getRedChannel(int i)
    {
        return i >> 16 & 0xff;
    }

    private static int getGreenChannel(int i)
    {
        return i >> 8 & 0xff;
    }

    private static int getBlueChannel(int i)
    {
        return i & 0xff;
    }

    private void writeColorRef(int i)
    {
        // Swaps red and blue so that red lands in the low byte: 0x123456 becomes 0x563412, which
        // is written little-endian as the bytes 12 34 56.
        int j = getBlueChannel(i) << 16 | getGreenChannel(i) << 8 | getRedChannel(i);
        writeInt(j);
    }

    /**
     * currentFillAttr returns null when the fill is unchanged. In that case the instanceof test
     * fails and the brush already selected stays in use.
     */
    private void applyFillBrush()
    {
        CellValueBase fill = currentFillAttr();
        if(fill instanceof CellValue)
        {
            CellValue flag = (CellValue)fill;
            if(flag != null)
            {
                // An empty fill selects the stock brush that selectStrokeState uses and records it
                // as currentBrush.
                if(flag.isEmpty())
                {
                    selectStrokeState(true);
                    return;
                }
                if(flag.isFlagType())
                {
                    // The colour comes from the target adapter through getRgbOf. Equal channels
                    // mean grey, and greys other than 0 and 255, such as 0x808080, fall through to
                    // a created brush.
                    int i = getRgbOf(flag.getRow());
                    int j = i >> 16 & 0xff;
                    if(j == (i >> 8 & 0xff) && j == (i & 0xff))
                    {
                        // pure black and white use the stock brushes
                        if(j == 0)
                        {
                            currentBrush = 0x80000004;
                            selectObject(currentBrush);
                            return;
                        }
                        if(j == 255)
                        {
                            currentBrush = 0x80000000;
                            selectObject(currentBrush);
                            return;
                        }
                    }
                    // Frees or reserves the brush handle, then writes a creation body of 16 bytes:
                    // the handle, a zero word, the colour and another zero word.
                    allocBrush();
                    writeRecord(39, 16);
                    writeInt(brushHandle);
                    writeInt(0);
                    writeColorRef(i);
                    writeInt(0);
                } else
                if(flag.isNumberValue() || flag.hasValue() || flag.isFormula())
                    ;
                // For value kinds other than flags no creation record is written, and brushHandle
                // is selected as it stands.
                currentBrush = brushHandle;
                selectObject(currentBrush);
            }
        }
    }

    private void allocPen()
    {
        if(penHandle != 0)
        {
            selectFillState(false);
            deleteObject(penHandle);
        } else
        {
            objectCount++;
            penHandle = objectCount;
        }
    }

    /**
     * Uses the same pattern for the outline. A null result from currentStrokeAttr leaves the pen
     * as it is, and a none style selects the stock pen through selectFillState(true). Any other
     * style creates a pen or picks a stock one.
     */
    private void applyPenStyle()
    {
        CellBorderBase stroke = currentStrokeAttr();
        if(stroke instanceof CellBorder)
        {
            CellBorder border = (CellBorder)stroke;
            if(border.isStyleNone())
            {
                selectFillState(true);
            } else
            {
                // The colour comes from getMode and the width is converted to device units. Stock
                // pens are used only for solid borders that are at most 1 device unit wide.
                int i = getRgbOf(border.getMode());
                int j = deviceX(border.getWidth());
                if(border.isStyleSolid() && j <= 1)
                {
                    int k = i >> 16 & 0xff;
                    if(k == (i >> 8 & 0xff) && k == (i & 0xff))
                    {
                        // thin solid black and white lines use the stock pens
                        if(k == 0)
                        {
                            currentPen = 0x80000007;
                            selectObject(currentPen);
                            return;
                        }
                        if(k == 255)
                        {
                            currentPen = 0x80000006;
                            selectObject(currentPen);
                            return;
                        }
                    }
                }
                // The pen creation body is 20 bytes: the handle, the style, the width twice and
                // the colour.
                allocPen();
                writeRecord(38, 20);
                writeInt(penHandle);
                // Maps border styles onto pen styles; an unmatched style is written as a solid
                // pen.
                if(border.isStyleSolid())
                    writeInt(0);
                else
                switch(border.getStyle())
                {
                case 2:
                case 3:
                    writeInt(2);
                    break;

                case 4:
                case 6:
                    writeInt(1);
                    break;

                case 5:
                case 7:
                    writeInt(3);
                    break;

                case 8:
                case 9:
                    writeInt(4);
                    break;

                default:
                    writeInt(0);
                    break;
                }
                // The width fills both 4-byte slots that follow the style.
                writeInt(j);
                writeInt(j);
                writeColorRef(i);
                currentPen = penHandle;
                selectObject(currentPen);
            }
        }
    }

    /**
     * Before the old font is deleted, stock object 0x8000000d is selected, so the old font is no
     * longer the selected object when it goes.
     */
    private void allocFont()
    {
        if(fontHandle != 0)
        {
            selectObject(0x8000000d);
            deleteObject(fontHandle);
        } else
        {
            objectCount++;
            fontHandle = objectCount;
        }
    }

    /**
     * Writes a font record when currentFont reports a change or when the escapement differs from
     * the last one written. currentFont runs on every call and stores the attributes, so a change
     * of angle alone gets a null font and falls back to getAttributes.
     */
    private void createFont(int escapement)
    {
        TextFont font = currentFont();
        if(font != null || escapement != fontEscapement)
        {
            allocFont();
            if(font == null)
                font = getAttributes();
            // The body is 324 bytes: the handle (4), five ints (20), eight flag bytes, the name
            // (64), two empty strings (128 and 64), four ints (16), and then 4, 4, 10 and 2 zero
            // bytes.
            writeRecord(82, 324);
            writeInt(fontHandle);
            // The height is the font size converted from twips to device units along y, then
            // negated.
            writeInt(-deviceY(font.getSizeTwips()));
            writeInt(0);
            writeInt(escapement);
            writeInt(0);
            // Bold writes weight 700 and any other font writes 400; the next byte is the italic
            // flag.
            writeInt(font.isBold() ? 700 : 400);
            writeByte((byte)(font.isItalic() ? 1 : 0));
            writeByte((byte)0);
            writeByte((byte)0);
            writeByte((byte)1);
            writeByte((byte)0);
            writeByte((byte)0);
            writeByte((byte)0);
            writeByte((byte)0);
            // The name fills 32 UTF-16 units. A name of 32 or more chars is cut to 31 chars plus
            // the terminator.
            writePaddedString(font.getName(), 32);
            writePaddedString("", 64);
            writePaddedString("", 32);
            writeInt(0);
            writeInt(0);
            writeInt(0);
            writeInt(0);
            writeRepeatedByte((byte)0, 4);
            writeInt(0);
            writeRepeatedByte((byte)0, 10);
            writeRepeatedByte((byte)0, 2);
            selectObject(fontHandle);
            // Remembers the angle, so a later call with the same angle and an unchanged font
            // writes nothing.
            fontEscapement = escapement;
        }
    }

    /**
     * Writes the record head and a box whose right and bottom edges are inclusive: x 10 with width
     * 5 gives right 14. extra is the body size that follows the box.
     */
    private void writeBoxWithExtra(int type, int extra, int x, int y, int width, int height)
    {
        writeRecord(type, 16 + extra);
        writeInt(x);
        writeInt(y);
        writeInt((x + width) - 1);
        writeInt((y + height) - 1);
    }

    private void writeBox(int type, int x, int y, int width, int height)
    {
        writeBoxWithExtra(type, 0, x, y, width, height);
    }

    private void writeRect(int x, int y, int width, int height)
    {
        writeBox(43, x, y, width, height);
    }

    /**
     * Selects stock object 0x80000008. With true it becomes currentPen. With false currentPen is
     * kept, so fill-only shapes can reselect it afterwards.
     */
    private void selectFillState(boolean flag)
    {
        selectObject(0x80000008);
        if(flag)
            currentPen = 0x80000008;
    }

    /**
     * Selects stock object 0x80000005. With true it becomes currentBrush. With false currentBrush
     * is kept, so outline-only shapes can reselect it afterwards.
     */
    private void selectStrokeState(boolean flag)
    {
        selectObject(0x80000005);
        if(flag)
            currentBrush = 0x80000005;
    }

    /**
     * Fill only: the brush comes from the current fill and a stock pen is used for the record.
     * Afterwards the remembered pen is selected again, if there is one.
     */
    public void fillRect(int x, int y, int width, int height)
    {
        applyFillBrush();
        selectFillState(false);
        writeRect(x, y, width, height);
        if(currentPen != 0)
            selectObject(currentPen);
    }

    /**
     * Corners may come in any order and the arc sizes are ignored, so this writes a plain filled
     * rectangle.
     */
    public void fillRoundRect(int x1, int y1, int x2, int y2, int arcWidth, int arcHeight)
    {
        fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * Fill and outline both come from the current attributes.
     */
    public void paintRect(int x, int y, int width, int height)
    {
        applyFillBrush();
        applyPenStyle();
        writeRect(x, y, width, height);
    }

    /**
     * The arc sizes are ignored; this draws the normalized rectangle with both fill and outline.
     */
    public void paintArcShape(int x1, int y1, int x2, int y2, int arcWidth, int arcHeight)
    {
        paintRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * Outline only: a stock brush is used for the record, and afterwards currentBrush is selected
     * again.
     */
    public void drawRect(int x, int y, int width, int height)
    {
        applyPenStyle();
        selectStrokeState(false);
        writeRect(x, y, width, height);
        if(currentBrush != 0)
            selectObject(currentBrush);
    }

    /**
     * Each call adds its delta to the running offset and writes the negated total, so deltas (5,
     * 0) and then (3, 2) write (-5, 0) and then (-8, -2).
     */
    public void addVertex(int dx, int dy)
    {
        writeRecord(10, 8);
        offsetX += dx;
        offsetY += dy;
        writeInt(-offsetX);
        writeInt(-offsetY);
    }

    /**
     * Start and end points are placed around the ellipse centre and are rounded by adding 0.5,
     * which truncates toward zero for negative values.
     */
    private void writeArcRecord(int x, int y, int width, int height, int startAngle, int sweepAngle)
    {
        // Uses record type 45; drawRoundRect passes type 47 directly.
        writeArcRecord(45, x, y, width, height, startAngle, sweepAngle);
    }

    /**
     * Appends a start point and an end point on the ellipse, 16 extra bytes. Angles are in degrees
     * and y grows with the sine. Box (0, 0, 100, 50) with start 0 and sweep 90 writes start (100,
     * 25) and end (50, 50).
     */
    private void writeArcRecord(int type, int x, int y, int width, int height, int startAngle, int sweepAngle)
    {
        writeBoxWithExtra(type, 16, x, y, width, height);
        double radiusX = (double)width / 2D;
        double radiusY = (double)height / 2D;
        double start = (3.1415926535897931D * (double)startAngle) / 180D;
        writeInt((int)((double)x + radiusX + radiusX * Math.cos(start) + 0.5D));
        writeInt((int)((double)y + radiusY + radiusY * Math.sin(start) + 0.5D));
        double end = (3.1415926535897931D * (double)(startAngle + sweepAngle)) / 180D;
        writeInt((int)((double)x + radiusX + radiusX * Math.cos(end) + 0.5D));
        writeInt((int)((double)y + radiusY + radiusY * Math.sin(end) + 0.5D));
    }

    /**
     * Fill-only arc-type shape with record type 47, using the same brush and pen handling as
     * fillRect.
     */
    public void drawRoundRect(int x, int y, int width, int height, int startAngle, int sweepAngle)
    {
        applyFillBrush();
        selectFillState(false);
        writeArcRecord(47, x, y, width, height, startAngle, sweepAngle);
        if(currentPen != 0)
            selectObject(currentPen);
    }

    /**
     * Outline-only arc with record type 45.
     */
    public void fillShape(int x, int y, int width, int height, int startAngle, int sweepAngle)
    {
        applyPenStyle();
        selectStrokeState(false);
        writeArcRecord(x, y, width, height, startAngle, sweepAngle);
        if(currentBrush != 0)
            selectObject(currentBrush);
    }

    /**
     * Arc with both fill and outline, record type 45.
     */
    public void drawShape(int x, int y, int width, int height, int startAngle, int sweepAngle)
    {
        applyFillBrush();
        applyPenStyle();
        writeArcRecord(x, y, width, height, startAngle, sweepAngle);
    }

    /**
     * Fill-only box record of type 42.
     */
    public void drawEllipse(int x, int y, int width, int height)
    {
        applyFillBrush();
        selectFillState(false);
        writeBox(42, x, y, width, height);
        if(currentPen != 0)
            selectObject(currentPen);
    }

    /**
     * Outline-only box record of type 42.
     */
    public void fillOval(int x, int y, int width, int height)
    {
        applyPenStyle();
        selectStrokeState(false);
        writeBox(42, x, y, width, height);
        if(currentBrush != 0)
            selectObject(currentBrush);
    }

    /**
     * Box record of type 42 with both fill and outline.
     */
    public void paintRectLayers(int x, int y, int width, int height)
    {
        applyFillBrush();
        applyPenStyle();
        writeBox(42, x, y, width, height);
    }

    public void beginDraw()
    {
    }

    public void endDraw()
    {
    }

    // uses the 16-bit record type when the extent fits, the 32-bit one otherwise
    private void writePolygonRecord(int shortType, int longType, int xs[], int ys[], int count)
    {
        // The first point seeds the bounds, so both arrays need at least one element; points past
        // count are never read.
        int minX = xs[0];
        int minY = ys[0];
        int maxX = xs[0];
        int maxY = ys[0];
        for(int i = 1; i < count; i++)
        {
            int x = xs[i];
            if(x < minX)
                minX = x;
            else
            if(x > maxX)
                maxX = x;
            int y = ys[i];
            if(y < minY)
                minY = y;
            else
            if(y > maxY)
                maxY = y;
        }

        // Adding 1 cancels the minus 1 in writeBoxWithExtra, so the box ends at maxX and maxY. For
        // example, xs {10, 40, 25} gives width 31 and a right edge of 40.
        int width = (maxX - minX) + 1;
        int height = (maxY - minY) + 1;
        // Points are stored as absolute coordinates, so 16-bit coordinates are enough while every
        // point fits in a signed short.
        if(minX >= Short.MIN_VALUE && maxX <= Short.MAX_VALUE && minY >= Short.MIN_VALUE && maxY <= Short.MAX_VALUE)
        {
            // The body after the box is a 4-byte count followed by 4 bytes per point, stored as
            // two shorts.
            int extra = 4 + count * 4;
            writeBoxWithExtra(shortType, extra, minX, minY, width, height);
            writeInt(count);
            for(int i = 0; i < count; i++)
            {
                writeShort((short)xs[i]);
                writeShort((short)ys[i]);
            }

        } else
        {
            // Uses 8 bytes per point, stored as two ints.
            int extra = 4 + count * 8;
            writeBoxWithExtra(longType, extra, minX, minY, width, height);
            writeInt(count);
            for(int i = 0; i < count; i++)
            {
                writeInt(xs[i]);
                writeInt(ys[i]);
            }

        }
    }

    /**
     * Fill-only polygon: record type 86 for short points and type 3 for int points.
     */
    public void fillPolygon(int xs[], int ys[], int count)
    {
        applyFillBrush();
        selectFillState(false);
        writePolygonRecord(86, 3, xs, ys, count);
        if(currentPen != 0)
            selectObject(currentPen);
    }

    /**
     * Outline-only polyline: record type 87 for short points and type 4 for int points.
     */
    public void drawPolyline(int xs[], int ys[], int count)
    {
        applyPenStyle();
        selectStrokeState(false);
        writePolygonRecord(87, 4, xs, ys, count);
        if(currentBrush != 0)
            selectObject(currentBrush);
    }

    /**
     * Same steps as writePolygonRecord, but reading npoints entries from a PointArray.
     */
    private void writePolygonPointsRecord(int shortType, int longType, PointArray points)
    {
        int minX = points.xpoints[0];
        int minY = points.ypoints[0];
        int maxX = points.xpoints[0];
        int maxY = points.ypoints[0];
        for(int i = 1; i < points.npoints; i++)
        {
            int x = points.xpoints[i];
            if(x < minX)
                minX = x;
            else
            if(x > maxX)
                maxX = x;
            int y = points.ypoints[i];
            if(y < minY)
                minY = y;
            else
            if(y > maxY)
                maxY = y;
        }

        // There is no +1 here, so the box written ends one unit before maxX and maxY.
        int width = maxX - minX;
        int height = maxY - minY;
        if(minX >= Short.MIN_VALUE && maxX <= Short.MAX_VALUE && minY >= Short.MIN_VALUE && maxY <= Short.MAX_VALUE)
        {
            int extra = 4 + points.npoints * 4;
            writeBoxWithExtra(shortType, extra, minX, minY, width, height);
            writeInt(points.npoints);
            for(int i = 0; i < points.npoints; i++)
            {
                writeShort((short)points.xpoints[i]);
                writeShort((short)points.ypoints[i]);
            }

        } else
        {
            int extra = 4 + points.npoints * 8;
            writeBoxWithExtra(longType, extra, minX, minY, width, height);
            writeInt(points.npoints);
            for(int i = 0; i < points.npoints; i++)
            {
                writeInt(points.xpoints[i]);
                writeInt(points.ypoints[i]);
            }

        }
    }

    /**
     * Fill-only polygon from a PointArray, using types 86 and 3.
     */
    public void fillPath(PointArray points)
    {
        applyFillBrush();
        selectFillState(false);
        writePolygonPointsRecord(86, 3, points);
        if(currentPen != 0)
            selectObject(currentPen);
    }

    /**
     * Outline-only polyline from a PointArray, using types 87 and 4.
     */
    public void drawPath(PointArray points)
    {
        applyPenStyle();
        selectStrokeState(false);
        writePolygonPointsRecord(87, 4, points);
        if(currentBrush != 0)
            selectObject(currentBrush);
    }

    /**
     * Applies only the pen, then writes two 8-byte point records: type 27 with (x1, y1) and type
     * 54 with (x2, y2).
     */
    public void drawFrame(int x1, int y1, int x2, int y2)
    {
        applyPenStyle();
        writeRecord(27, 8);
        writeInt(x1);
        writeInt(y1);
        writeRecord(54, 8);
        writeInt(x2);
        writeInt(y2);
    }

    /**
     * EMR_SAVEDC: the player keeps the device state until the matching restore.
     */
    public void save()
    {
        writeRecord(33, 0);
    }

    /**
     * EMR_RESTOREDC back to the last saved state (relative -1).
     */
    public void restore()
    {
        writeRecord(34, 4);
        writeInt(-1);
    }

    /**
     * EMR_SETROP2 with R2_NOT, so fills invert the destination.
     */
    public void setInvertMode()
    {
        writeRecord(20, 4);
        writeInt(6);
    }

    /**
     * A metafile has no clip of its own: every rectangle is recorded and counts as inside.
     */
    public int clipTest(Rect r)
    {
        return r.isEmpty() ? 2 : 3;
    }

    /**
     * The records carry no opacity; the value is kept so that callers get back what they set.
     */
    public float setAlpha(float alpha)
    {
        float old = this.alpha;
        this.alpha = alpha;
        return old;
    }

    /**
     * Returns the bytes needed to reach the next multiple of 4: 10 gives 2 and 12 gives 0.
     */
    private int paddingFor(int i)
    {
        int j = i % 4;
        if(j != 0)
            j = 4 - j;
        return j;
    }

    /**
     * Selects the font for the escapement and then writes one text record. The record holds a
     * fixed 68-byte body part, the UTF-16 string with its terminator padded to 4 bytes, and one
     * advance per char from measureChar.
     */
    private void writeTextRecord(char chars[], int offset, int count, int x, int y, int escapement)
    {
        createFont(escapement);
        // For 3 chars, textBytes is 8 and padding is 0, so the body is 68 + 8 + 12 = 88 bytes and
        // the record is 96 bytes.
        int textBytes = (count + 1) * 2;
        int padding = paddingFor(textBytes);
        writeRecord(84, 68 + textBytes + padding + count * 4);
        writeInt(0);
        writeInt(-getDescent());
        writeInt(measureChars(chars, offset, count));
        writeInt(0);
        writeInt(2);
        writeFloat(0.0F);
        writeFloat(0.0F);
        writeInt(x);
        writeInt(y);
        writeInt(count);
        // 76 is the string's offset from the record start: 8 head bytes plus the 68 fixed bytes.
        // The offset written after the zeros points at the advances, which is 84 in the 3-char
        // case.
        writeInt(76);
        writeRepeatedInt(0, 5);
        writeInt((76 + textBytes) + padding);
        // Characters come from chars[offset] through chars[offset + count - 1], each written as
        // one UTF-16 unit.
        for(int i = 0; i < count; i++)
            writeShort((short)chars[i + offset]);

        writeShort((short)0);
        if(padding != 0)
            writeRepeatedByte((byte)0, padding);
        for(int i = 0; i < count; i++)
            writeInt(measureChar(chars[i + offset]));

    }

    public void drawChars(char chars[], int offset, int count, int x, int y)
    {
        // Shifts the baseline up by the descent to the top of the text, since the record uses y as
        // its top reference point.
        int baselineShift = -getDescent();
        writeTextRecord(chars, offset, count, x, y + baselineShift, 0);
    }

    /**
     * angle is in radians. The point moves by the descent along the rotated vertical: with descent
     * 4, angle π/2 and point (100, 100), x becomes 96 and y stays 100.
     */
    public void drawRotatedChars(char chars[], int offset, int count, int x, int y, double angle)
    {
        int descent = getDescent();
        x = (int)((double)x - (double)descent * Math.sin(angle) + 0.5D);
        y = (int)((double)y - (double)descent * Math.cos(angle) + 0.5D);
        // escapement in tenths of a degree
        int escapement = (int)((1800D * angle) / 3.1415926535897931D + 0.5D);
        // An angle of π/2 gives escapement 900. Any change of angle makes createFont write a new
        // font record.
        writeTextRecord(chars, offset, count, x, y, escapement);
    }
}
