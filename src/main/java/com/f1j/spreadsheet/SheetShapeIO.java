package com.f1j.spreadsheet;

import com.f1j.chart.ChartXmlReader;
import com.f1j.chart.ChartXmlWriter;
import com.quavivan.drawing.DrawObject;
import com.quavivan.drawing.DrawingHost;
import com.quavivan.drawing.Edit;
import com.quavivan.drawing.SheetDrawing;
import com.quavivan.drawing.ShapeReader;
import com.quavivan.drawing.ShapeSerializer;
import com.quavivan.nio.ByteBuffer;

/**
 * The sheet's part of the drawing records of a workbook file: the cell anchor of each shape
 * (ModelOutput writes it, BiffSheetReader reads it back) and the text of text boxes. The drawing
 * records of a sheet are read whole, so the reader never asks for more data.
 */
class SheetShapeIO implements ShapeSerializer, ShapeReader
{
	/** The sheet whose drawing is read. */
	SheetImpl sheet;

	/** The anchor: placement flags, then first column, offset, row, offset, and the same for the last cell. */
	public void writeObject(ByteBuffer buffer, Object owner, Edit edit, DrawingHost container) throws Exception
	{
		DrawingAnchor2 anchor = (DrawingAnchor2) edit;
		// The anchor takes 26 bytes: 2 of flags, then 4 for each column or row index and 2 for
		// each offset. readObject reads them back in the same order.
		buffer.putShort((short) ((anchor.movable ? 1 : 0) | (anchor.freeFloating ? 2 : 0)));
		buffer.putInt(anchor.getCol1());
		buffer.putShort(anchor.col1Offset);
		buffer.putInt(anchor.getRow1());
		buffer.putShort(anchor.row1Offset);
		buffer.putInt(anchor.getCol2());
		buffer.putShort(anchor.col2Offset);
		buffer.putInt(anchor.getRow2());
		buffer.putShort(anchor.row2Offset);
	}

	public Edit readObject(Object owner, byte[] data, int offset, int length) throws Exception
	{
		ByteBuffer in = ByteBuffer.wrap(data, offset, length);
		// A read anchor is always a CellShapeAnchor, whatever kind was written.
		CellShapeAnchor anchor = new CellShapeAnchor();
		int flags = in.getShort();
		anchor.movable = (flags & 1) != 0;
		anchor.freeFloating = (flags & 2) != 0;
		anchor.setCol1(in.getInt());
		anchor.col1Offset = in.getShort();
		anchor.setRow1(in.getInt());
		anchor.row1Offset = in.getShort();
		anchor.setCol2(in.getInt());
		anchor.col2Offset = in.getShort();
		anchor.setRow2(in.getInt());
		anchor.row2Offset = in.getShort();
		return anchor;
	}

	/** The client data of a shape: its control type; a chart frame's then holds its chart as chart XML. */
	public void writeShape(ByteBuffer buffer, Object owner, DrawObject shape) throws Exception
	{
		// The type goes first; readShape looks at it before anything else.
		buffer.putShort(SheetImpl.getGRObjectType(shape));
		if (shape instanceof ChartTarget)
		{
			java.io.ByteArrayOutputStream xml = new java.io.ByteArrayOutputStream();
			new ChartXmlWriter(((ChartTarget) shape).getChartModel().getChartHost()).write(xml);
			// The chart XML is written with its length first, so the reader knows how much to
			// take.
			buffer.putInt(xml.size());
			buffer.put(xml.toByteArray());
		}
	}

	/**
	 * Shapes keep the kind the drawing records give them, but for a chart frame: the shape read so
	 * far becomes a chart frame (in its place, with its anchor) showing the chart of its XML.
	 */
	public DrawObject readShape(Object owner, DrawObject shape, byte[] data, int offset, int length) throws Exception
	{
		ByteBuffer in = ByteBuffer.wrap(data, offset, length);
		// Fewer than 6 bytes (type and length), or a type other than a chart, keeps the shape as
		// read.
		if (length < 6 || in.getShort() != GRObject.eChart)
			return shape;
		// The chart frame takes the shape's container and owner, so it sits where the shape was.
		ChartTarget chart = new ChartTarget(null, shape.container, shape.getOwner());
		chart.initialize(sheet.getBook().getGroup());
		byte[] xml = new byte[in.getInt()];
		in.get(xml, 0, xml.length);
		new ChartXmlReader(chart.getChartModel()).load(new java.io.ByteArrayInputStream(xml));
		// The attributes read so far, the anchor among them, move onto the chart frame.
		chart.storeAttributes(shape.peekAttributes());
		return chart;
	}

	/** The text of a text box, as a count and its characters. */
	public void writeShapeData(ByteBuffer buffer, Object owner, DrawObject shape) throws Exception
	{
		String text = shape.getText2();
		// A count of characters, then 2 bytes for each, as readShapeData reads them.
		buffer.putInt(text.length());
		for (int i = 0; i < text.length(); i++)
			buffer.putChar(text.charAt(i));
	}

	public void readShapeData(Object owner, DrawObject shape, byte[] data, int offset, int length) throws Exception
	{
		ByteBuffer in = ByteBuffer.wrap(data, offset, length);
		char[] text = new char[in.getInt()];
		for (int i = 0; i < text.length; i++)
			text[i] = in.getChar();
		shape.setText2(new String(text));
	}

	/** The records of a drawing are given whole: there is no more. */
	public int sizeOf(Object owner) throws Exception
	{
		// 0: no more bytes follow the records already given.
		return 0;
	}

	/** The drawing read becomes the sheet's. */
	public void attachToCell(DrawingHost container, SheetDrawing drawing)
	{
		sheet.setDrawings(drawing);
	}
}
