package com.f1j.chart;

import com.f1j.xml.dom.XmlChildren;
import com.f1j.xml.dom.XmlNode;
import com.quavivan.util.Obj;

/**
 * A point-level element of a series being read from XML (the format or the data label of one
 * point), kept until the whole series has been read and then applied to the point, so point
 * settings override what the series element set, whatever their order in the document.
 */
class DataPointApplier extends Obj {
	private final ChartXmlReader reader;
	private DataPoint point;
	private XmlNode node;
	private short kind;

	DataPointApplier(ChartXmlReader reader) {
		this.reader = reader;
	}

	/**
	 * Keeps node for point; kind 0 is a format element, 1 a data label element.
	 */
	void apply(DataPoint point, XmlNode node, short kind) {
		this.point = point;
		this.node = node;
		this.kind = kind;
	}

	/**
	 * Applies the kept element to its point, then forgets it. With nothing kept it does nothing,
	 * so a second call has no effect.
	 */
	void commit() {
		if (this.point == null) {
			return;
		}
		if (this.kind == 1) {
			// A data label element sets the label first and then its format children. No series is
			// passed, so no series defaults apply.
			this.reader.applyDataLabel(this.node, this.point.axis);
			this.reader.applyFormatChildren(this.node, (SeriesCollection) null, this.point, true);
		} else {
			ChartSeriesFormat2 format = this.point.getFormatState();
			SeriesCollection series = this.point.series;
			// Only linestyle and fill children are read. Any other child is ignored.
			XmlChildren children = this.node.getChildNodes();
			int count = children.getLength();
			for (int i = 0; i < count; i++) {
				XmlNode child = children.item(i);
				String name = child.getNodeName();
				if (name.equalsIgnoreCase("linestyle")) {
					this.reader.applyLine(child, format.line, series.getDefaultLineColor());
				} else if (name.equalsIgnoreCase("fill")) {
					this.reader.applyFillFormat(child, format, series.getDefaultFillColor());
				}
			}
			this.point.markOwnFormat();
		}
		// Cleared so that a later commit without a new apply does nothing.
		this.point = null;
		this.node = null;
	}
}
