/*
 * Reads XML query input, first passing it through a stylesheet when a transform name is set, and
 * hands the result on as field metadata, a text stream or a DOM. readMetaData runs an inline SAX
 * handler over the input, collects the field and group entries found inside metadata elements,
 * then builds a FieldSet from them. getTextSource and getDomSource apply the same optional
 * transform and wrap the result. The stylesheet stream comes from openTransformStream, which
 * resolves the name against the book given to the constructor.
 */
package com.f1j.data.handler;

import com.f1j.data.query.DomSource;
import com.f1j.data.query.DomSourceImpl;
import com.f1j.data.query.FieldInfo;
import com.f1j.data.query.FieldSet;
import com.f1j.data.query.GroupInfo;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.TextSource;
import com.f1j.data.query.TextSourceImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.RangeReferenceFormatter;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.f1j.xml.SaxMetaDataHandler;
import com.f1j.xml.dom.XmlDocument;
import com.f1j.xml.dom.XmlDocumentImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;
import java.util.Vector;

import org.w3c.dom.Document;

public class XmlQueryHandler extends XmlHandler {

	/**
	 * When non-null and non-empty, every input read by this handler goes through
	 * xmlProcessor.transform with the stylesheet named here before it is used; null or "" means
	 * the input is used as is.
	 */
	private String transformName;
	private BookImpl book;

	public XmlQueryHandler(Group group, BookImpl book) {
		super(group);
		this.book = book;
	}

	public short getType() {
		return 5;
	}

	/**
	 * Returns null when there is no xmlProcessor, or when the transform or parse throws; otherwise
	 * returns the metadata gathered by the handler below.
	 */
	public QueryMetaData readMetaData(InputStream stream) {
		if (super.xmlProcessor != null) {
			// s is the name of the element being read and st holds the names of its enclosing
			// elements; vc collects FieldInfo objects and vg collects GroupEntry objects, both in
			// document order; i is the current group nesting depth, -1 outside any group.
			var handler = new SaxMetaDataHandler() {
				private String s = "";
				private Stack st = new Stack();
				private Vector vc = new Vector();
				private Vector vg = new Vector();
				private GroupEntry ge = null;
				private int i = -1;
				private String name = null;
				// name and fieldType are not reset between fields, so a field with no type
				// attribute keeps the type set by the previous one.
				private int fieldType = QueryMetaData.kTypeText;
				private boolean inMetadata = false;
				private boolean inRow = false;

				// Each group's column index is found by matching its field attribute against the
				// field names; if nothing matches, the index is -1.
				QueryMetaData buildMetaData() {
					FieldInfo[] fields = new FieldInfo[this.vc.size()];
					GroupInfo[] groups = new GroupInfo[this.vg.size()];

					int index;
					for (index = 0; index < this.vc.size(); ++index) {
						fields[index] = (FieldInfo) this.vc.elementAt(index);
					}

					for (index = 0; index < this.vg.size(); ++index) {
						GroupEntry entry = (GroupEntry) this.vg.elementAt(index);
						groups[index] = new GroupInfo(entry.getName(),
								this.indexOfColumn(fields, entry.getField()));
					}

					return new FieldSet(fields, groups);
				}

				// Linear search; the first field with an equal name wins.
				int indexOfColumn(FieldInfo[] fiarray, String columnName) {
					for (int i = 0; i < fiarray.length; ++i) {
						if (fiarray[i].getName().equals(columnName)) {
							return i;
						}
					}

					return -1;
				}

				public void startDocument() throws F1Exception {
				}

				public void endDocument() throws F1Exception {
				}

				public void characters(String text) throws F1Exception {
				}

				public void startElement(String element) throws F1Exception {
					// Inside metadata, a group element starts a new GroupEntry and raises the
					// depth, and a row element sets inRow; other elements only change the current
					// name.
					if (element == "metadata") {
						this.inMetadata = true;
					} else if (element != "row" || !this.inMetadata) {
						if (element == "group" && this.inMetadata) {
							this.ge = new GroupEntry();
							this.vg.addElement(this.ge);
							++this.i;
						}
					} else {
						this.inRow = true;
					}

					// Every start pushes exactly once, which matches the single pop in endElement,
					// so s is restored to the enclosing element.
					this.st.push(this.s);
					this.s = element;
				}

				public void endElement() throws F1Exception {
					if (this.s == "metadata") {
						this.inMetadata = false;
					} else if (this.s == "row" && this.inMetadata) {
						this.inRow = false;
					} else if (this.s == "field" && this.inMetadata) {
						// The field is recorded when it closes, after all its attributes have
						// arrived. A field inside a row gets -1; otherwise it gets the depth, e.g.
						// 0 directly in one group and 1 in a group nested inside another.
						this.vc.addElement(new FieldInfo(this.name, this.name,
								this.fieldType, this.inRow ? -1 : this.i));
					} else if (this.s == "group" && this.inMetadata) {
						--this.i;
					}

					this.s = (String) this.st.pop();
				}

				public void attribute(String attribute, String value)
						throws F1Exception {
					if (this.inMetadata) {
						// Attributes apply to the element now open. A type of "number" or "double"
						// (trimmed, any case) gives kTypeNumber, "boolean" gives kTypeBoolean, and
						// any other value gives kTypeText.
						if (this.s == "field") {
							if (attribute == "name") {
								this.name = value;
							} else if (attribute == "type") {
								value = value.trim();
								if (!value.equalsIgnoreCase("number")
										&& !value.equalsIgnoreCase("double")) {
									if (value.equalsIgnoreCase("boolean")) {
										this.fieldType = QueryMetaData.kTypeBoolean;
									} else {
										this.fieldType = QueryMetaData.kTypeText;
									}
								} else {
									this.fieldType = QueryMetaData.kTypeNumber;
								}
							}
						} else if (this.s == "group") {
							if (attribute == "name") {
								// ge still points to the most recently opened group, even after it
								// has closed.
								if (this.ge != null) {
									this.ge.setName(value);
								}
							} else if (attribute == "field" && this.ge != null) {
								this.ge.setField(value);
							}
						}
					}

				}

				// Name and field start as "", so a group without a field attribute resolves to
				// index -1 unless some field is named "".
				private class GroupEntry {
					private String name;
					private String field;

					private GroupEntry() {
						this.name = "";
						this.field = "";
					}

					public String getField() {
						return this.field;
					}

					public String getName() {
						return this.name;
					}

					public void setField(String field) {
						this.field = field;
					}

					public void setName(String name) {
						this.name = name;
					}
				}
			};

			try {
				InputStream source = stream;
				// The transform runs before parsing, so the handler sees the transformed XML.
				if (this.transformName != null && this.transformName.length() > 0) {
					source = super.xmlProcessor.transform(stream, this.openTransformStream());
				}

				super.xmlProcessor.parse(handler, source);
			} catch (Exception e) {
				return null;
			}
			return handler.buildMetaData();
		} else {
			return null;
		}
	}

	/**
	 * With a transform, the new TextSourceImpl owns the transformed stream. The original stream is
	 * closed in the finally block if closeStream is set, even when the transform throws. Without a
	 * transform, the original stream and the caller's flag are passed straight on.
	 */
	public TextSource getTextSource(InputStream stream, boolean closeStream)
			throws IOException, F1Exception {
		TextSourceImpl textSource = null;
		TextSourceImpl result;
		if (this.transformName != null && this.transformName.length() > 0) {
			try {
				InputStream transformed = super.xmlProcessor.transform(stream, this.openTransformStream());
				textSource = new TextSourceImpl(transformed, true);
				result = textSource;
			} finally {
				if (closeStream) {
					stream.close();
				}

			}

			return result;
		} else {
			textSource = new TextSourceImpl(stream, closeStream);
			return textSource;
		}
	}

	public DomSource getDomSource(XmlDocument xmlDocument) throws IOException,
			F1Exception {
		// xmlDocument must be an XmlDocumentImpl, or the cast throws ClassCastException.
		Document document = ((XmlDocumentImpl) xmlDocument).getDocument();
		if (this.transformName != null && this.transformName.length() > 0) {
			document = super.xmlProcessor.transform(document, this.openTransformStream());
		}

		return new DomSourceImpl(document);
	}

	public String getTransformName() {
		return this.transformName;
	}

	public void setTransformName(String transformName) {
		this.transformName = transformName;
	}

	private InputStream openTransformStream() throws IOException {
		URL url = null;

		// A malformed name is ignored, and url is still null when it is passed to openStream.
		try {
			url = RangeReferenceFormatter.resolveUrl(this.book, this.transformName);
		} catch (MalformedURLException e) {
		}

		return RangeReferenceFormatter.openStream(url);
	}
}
