/*
 * Builds and runs a font dialog page. initControls fetches the typeface, size, style, color and
 * extra controls from the dialog builder, hides the parts the constructor's flags leave out, fills
 * the name and size lists and shows a default font. loadFormat and updateControls push a format
 * into the controls, and applyToFormat, collectFormat and buildFormat read the controls back out.
 * The text fields and lists mirror each other through document and selection listeners, guarded by
 * the shared updating flag, and each edit repaints a sample-text preview built from collectFormat.
 */
package com.f1j.swing.tools;

import com.quavivan.paint.FontFormat;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.TextFont;
import com.quavivan.util.ControlSpec;
import com.quavivan.util.Locale;
import com.quavivan.util.TextBuffer;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

public class FontChooserPanel extends ToolPanel {

	/**
	 * The support bits are stored in flags and only read later by applyVisibility, so they are in
	 * place before initControls runs.
	 */
	public FontChooserPanel(ToolHost stdgui, int support) {
		super(stdgui,
			1073741896,
			1073741896);
		flags = support;
	}

	/**
	 * Every control field is fetched before applyVisibility, populateFontLists and updateControls
	 * run, because those three use them. updateControls then shows defaultFormat, so the page
	 * opens on the UI locale's font.
	 */
	public void initControls() {
		super.initControls();
		DialogBuilder tdm = getBuilder();
		defaultFormat =
			new TextFont(getEnvironment().getGroup(), Locale.getUIFont(getEnvironment().getUILocale()), 200, false, false);

		getPreview().setExtent(100, 80);

		// The sample string that paintPreview draws comes from the builder's string resources, and
		// clipRect is reused for every paint.
		font = new TextBuffer(tdm.getString(1073741897));
		clipRect = new HitRect();

		fontNameCombo = tdm.getListBox(1073872947);
		fontNameCombo.setSorting(true, true, getGroup());

		fontSizeCombo = tdm.getListBox(1073872950);
		fontNameField = tdm.getEditField(1073872946);
		// Both fields report edits to this panel through insertUpdate and removeUpdate, which keep
		// the matching list in step.
		fontNameField.getDocument().addDocumentListener(this);

		fontSizeField = (SizeField)tdm.getComponent(1073872949);
		fontSizeField.getDocument().addDocumentListener(this);
		fontSizeField.setColumns(6);

		extraBox = tdm.getButton(1073872956);

		boldBox = tdm.getButton(1073872952);
		italicBox = tdm.getButton(1073872953);

		underlineBox = tdm.getButton(1073872955);
		strikeBox = tdm.getButton(1073872954);

		applyVisibility();
		populateFontLists();
		updateControls(defaultFormat);
	}

	/**
	 * The palette built here is the colorPanel that loadFormat, applyToFormat, collectFormat and
	 * updateControls read, so those need this control to exist first; other ids go to the
	 * superclass.
	 */
	public JComponent createCustomControl(ControlSpec cs) {
		switch (cs.id) {
			case 1073872959:
				colorPanel = new ColorPalettePanel(getGroup(),
					getEnvironment().getPalette(), 0, 0, false);
				return colorPanel;
			default:
				return super.createCustomControl(cs);
		}
	}

	/**
	 * Writes the controls into an existing format and marks each attribute undefined when its
	 * control has no value. A typed name is used only when no list item is selected. Color is the
	 * exception: with no palette index selected, the format's color is left as it was rather than
	 * marked undefined.
	 */
	public void applyToFormat(FontFormat f) throws Throwable {
		String fontName = fontNameCombo.getSelectedItem();

		if (null == fontName)
			fontName = fontNameField.getText();

		if (null == fontName || fontName.length() < 1) {
			f.setUndefined(FontFormat.eName);
		}
		else
			f.setName(fontName);

		String szStr = fontSizeField.getText();

		if (null == szStr || szStr.length() < 1) {
			f.setUndefined(FontFormat.eSize);
		}
		else
			f.setSizePoints(fontSizeField.getNumber());

		if (colorPanel.getSelectedIndex() >= 0) {
			f.setColorIndex(colorPanel.getSelectedIndex());
		}

		if (boldBox.isDefined())
			f.setBold(boldBox.isSelected());
		else
			f.setUndefined(FontFormat.eBold);

		if (italicBox.isDefined())
			f.setItalic(italicBox.isSelected());
		else
			f.setUndefined(FontFormat.eItalic);

		if (strikeBox.isDefined())
			f.setStrikethrough(strikeBox.isSelected());
		else
			f.setUndefined(FontFormat.eStrikethrough);

		if (underlineBox.isDefined()) {
			// The check box holds only on or off, so underline maps to single or none.
			f.setUnderline(underlineBox.isSelected() ? FontFormat.eUnderlineSingle : FontFormat.eUnderlineNone);
		}
		else
			f.setUndefined(FontFormat.eUnderline);
	}

	public TriStateCheckBox getExtraBox() {
		return extraBox;
	}

	/**
	 * The enable flag lets the style boxes take a third, undefined state. Each attribute the
	 * format marks undefined is shown as state 2, an empty name or size, or no color, and each
	 * control is enabled only when the format uses that attribute. An exception leaves the
	 * controls partly loaded, but the preview is still refreshed.
	 */
	public void loadFormat(FontFormat fmt, boolean enable) {
		try {
			boldBox.setTriState(enable);
			extraBox.setTriState(enable);
			italicBox.setTriState(enable);
			strikeBox.setTriState(enable);
			underlineBox.setTriState(enable);

			setFontName(fmt.isUndefined(FontFormat.eName)
				? null : fmt.getName());
			setFontSize(fmt.isUndefined(FontFormat.eSize)
				? -1 : fmt.getSizeTwips());

			if (fmt.isUndefined(FontFormat.eBold))
				boldBox.setState(2);
			else
				boldBox.setSelected(fmt.isBold());

			if (fmt.isUndefined(FontFormat.eItalic))
				italicBox.setState(2);
			else
				italicBox.setSelected(fmt.isItalic());

			if (fmt.isUndefined(FontFormat.eStrikethrough))
				strikeBox.setState(2);
			else
				strikeBox.setSelected(fmt.isStrikethrough());

			if (fmt.isUndefined(FontFormat.eUnderline))
				underlineBox.setState(2);
			else
				underlineBox.setSelected(fmt.getUnderline() != FontFormat.eUnderlineNone);

			if (fmt.isUndefined(FontFormat.eColor))
				colorPanel.setSelectedIndex(-1);
			else
				colorPanel.setSelectedIndex(fmt.getColorIndex());

			boldBox.setEnabled(fmt.isUsed(FontFormat.eBold));
			italicBox.setEnabled(fmt.isUsed(FontFormat.eItalic));
			strikeBox.setEnabled(fmt.isUsed(FontFormat.eStrikethrough));
			underlineBox.setEnabled(fmt.isUsed(FontFormat.eUnderline));
			fontNameCombo.setEnabled(fmt.isUsed(FontFormat.eName));
			fontNameField.setEnabled(fmt.isUsed(FontFormat.eName));
			fontSizeCombo.setEnabled(fmt.isUsed(FontFormat.eSize));
			fontSizeField.setEnabled(fmt.isUsed(FontFormat.eSize));
			colorPanel.setEnabled(fmt.isUsed(FontFormat.eColor));
		}
		catch (Throwable e) {}
		refreshPreview();
	}

	/**
	 * Fills f from the controls and substitutes defaultFormat's value for each attribute left
	 * empty or undefined. It returns false when any substitution happened, so true means every
	 * attribute was set in the controls. Size example: 10.5 typed gives 10.5 * 20 + 0.5 = 210.5,
	 * which truncates to 210 twips; the added 0.5 rounds to the nearest twip.
	 */
	public boolean collectFormat(TextFont f) throws Throwable {
		boolean changed = true;
		String fontName = fontNameCombo.getSelectedItem();

		if (null == fontName)
			fontName = fontNameField.getText();

		if (null == fontName || fontName.length() < 1) {
			changed = false;
			fontName = defaultFormat.getName();
		}

		String szStr = fontSizeField.getText();
		int size = defaultFormat.getSizeTwips();

		if (null != szStr && szStr.length() > 0) {
			double fnt = fontSizeField.getNumber();
			size = (int)((fnt * 20.0) + 0.5);
		}
		else
			changed = false;

		int colorIndex = defaultFormat.getColorIndex();

		if (colorPanel.getSelectedIndex() >= 0)
			colorIndex = colorPanel.getSelectedIndex();
		else
			changed = false;

		boolean bold = defaultFormat.bold;

		if (boldBox.isDefined())
			bold = boldBox.isSelected();
		else
			changed = false;

		boolean italic = defaultFormat.italic;

		if (italicBox.isDefined())
			italic = italicBox.isSelected();
		else
			changed = false;

		boolean strike = defaultFormat.strikeout;

		if (strikeBox.isDefined())
			strike = strikeBox.isSelected();
		else
			changed = false;

		boolean uline = defaultFormat.underline;

		if (underlineBox.isDefined())
			uline = underlineBox.isSelected();
		else
			changed = false;

		f.set(size, bold, italic, uline, strike, false, false, colorIndex, fontName);
		return changed;
	}

	/**
	 * Throws a ReportException unless collectFormat finds every attribute set. The resources class
	 * is looked up on first need and cached in the static field.
	 */
	public TextFont buildFormat() throws Throwable {
		TextFont f = new TextFont(getEnvironment().getGroup());

		if (!collectFormat(f))
			throw new ReportException(
				this,
				resources == null ? (resources =
				classForName("com.f1j.stdgui.tools.Resources")) : resources,
				1073741862);
		return f;
	}

	public final void applyFormat(TextFont textFormat) {
		updateControls(textFormat);
	}

	public void updateControls(TextFont currentFormat) {
		setFontName(currentFormat.getName());
		setFontSize(currentFormat.getSizeTwips());
		boldBox.setSelected(currentFormat.bold);
		italicBox.setSelected(currentFormat.italic);
		strikeBox.setSelected(currentFormat.strikeout);
		underlineBox.setSelected(currentFormat.underline);
		colorPanel.setSelectedIndex(currentFormat.getColorIndex());
		refreshPreview();
	}

	/**
	 * A name not in the list is added and remembered in lastFontName. The next call with a
	 * different name or null removes that added item first, so at most one such item sits in the
	 * list. A null name clears the field and adds nothing.
	 */
	private void setFontName(String fName) {
		if (null != lastFontName && (null == fName
			|| !lastFontName.equals(fName))) {
			int item = fontNameCombo.findItemIndex(lastFontName);

			if (item >= 0) fontNameCombo.removeItemAt(item);
			lastFontName = null;
		}
		fontNameField.setText((null == fName) ? "" : fName);

		if (!fontNameCombo.selectItem(fName)) {
			if (null != fName) {
				lastFontName = fName;
				fontNameCombo.addItem(fName);
				fontNameCombo.selectItem(fName);
			}
		}
	}

	/**
	 * Converts twips to points. 240 gives 240 % 20 == 0 and the text "12", while 210 gives "10.5".
	 * A size of -1 means undefined and leaves the field empty. As in setFontName, a size missing
	 * from the list is added and tracked in lastFontSize.
	 */
	private void setFontSize(int sz) {
		String szStr = null;

		if (sz != -1) {
			double fnt = sz / 20.0;
			szStr =
				((sz % 20
					== 0) ? Integer.toString((int)fnt) : Double.toString(fnt));
		}

		if (null != lastFontSize && (null == szStr
			|| !lastFontSize.equals(szStr))) {
			int item = fontSizeCombo.findItemIndex(lastFontSize);

			if (item >= 0) fontSizeCombo.removeItemAt(item);
			lastFontSize = null;
		}
		fontSizeField.setText((null == szStr) ? "" : szStr);

		if (!fontSizeCombo.selectItem(szStr)) {
			lastFontSize = szStr;
			fontSizeCombo.addItem(szStr);
			fontSizeCombo.selectItem(szStr);
		}
	}

	/**
	 * A list selection is copied into the matching text field, except while onDocumentChanged is
	 * updating the list, so typed text is not overwritten. The preview is repainted and the page
	 * marked modified in either case.
	 */
	public void actionPerformed(ActionEvent ev) {
		if (!updating) {
			Object src = ev.getSource();

			if (src == fontSizeCombo.getList())
				fontSizeField.setText(fontSizeCombo.getSelectedItem());
			else if (src == fontNameCombo.getList()) {
				fontNameField.setText(fontNameCombo.getSelectedItem());
			}
		}
		refreshPreview();
		setModified(true);
	}

	/**
	 * Selection events become action events only while the panel is on screen, so list changes
	 * made while it is hidden don't mark the page modified.
	 */
	public void valueChanged(javax.swing.event.ListSelectionEvent e) {
		if (isShowing() && !updating)
			actionPerformed(new ActionEvent(e.getSource(),
				ActionEvent.ACTION_PERFORMED, "fontChanged"));
	}

	/**
	 * The loop runs twice, first with the locale's serif document font and then its sans-serif
	 * one, adding each only if the available-font list lacks it. The size list holds 16 entries: 8
	 * to 12, 14 to 28 in steps of 2, then 36, 48 and 72.
	 */
	void populateFontLists() {
		fontNameCombo.setItems(getEnvironment().getAvailableFonts());

		String fName = Locale.getDocFontSerif(getEnvironment().getUILocale());

		for (int i = 0; i < 2; i++) {
			if (fontNameCombo.indexOf(fName) < 0)
				fontNameCombo.addItem(fName);
			fName = Locale.getDocFontSansSerif(getEnvironment().getUILocale());
		}

		Vector szList = new Vector(16);

		for (int i = 8; i <= 12; i++) {
			szList.addElement(Integer.toString(i));
		}
		for (int i = 14; i <= 28; i += 2) {
			szList.addElement(Integer.toString(i));
		}
		szList.addElement("36");
		szList.addElement("48");
		szList.addElement("72");
		fontSizeCombo.setItems(szList);
	}

	void applyVisibility() {
		DialogBuilder tdm = getBuilder();

		// Without the typeface tab, both lists are also cut to 8 visible rows.
		if ((flags & 0x01) == 0) {
			tdm.getTabPanel(1073872951).setVisible(false);
			fontNameCombo.getList().setVisibleRowCount(8);
			fontSizeCombo.getList().setVisibleRowCount(8);
		}

		if ((flags & 0x02) == 0)
			tdm.getPanel(1073872957).setVisible(false);

		if ((flags & 0x04) == 0) {
			fontNameCombo.setVisible(false);
			fontNameField.setVisible(false);
			tdm.getTabPanel(1073872945).setVisible(false);
		}

		if ((flags & 0x08) == 0) {
			fontSizeCombo.setVisible(false);
			fontSizeField.setVisible(false);
			tdm.getTabPanel(1073872948).setVisible(false);
		}

		if ((flags & 0x10) == 0)
			extraBox.setVisible(false);
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
	 * need no try block.
	 */
	static Class classForName(String s) {
		Class cls;

		try {
			cls = Class.forName(s);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
		return cls;
	}

	/**
	 * renderFormat is allocated on the first paint and reused. The sample text is measured and
	 * drawn inside a rectangle derived from the preview's current size. Any failure, including one
	 * from collectFormat, is swallowed, so painting does not throw.
	 */
	protected void paintPreview(java.awt.Graphics g) {
		try {
			if (null == renderFormat)
				renderFormat = new TextFont(getEnvironment().getGroup());

			collectFormat(renderFormat);

			Painter dc = getEnvironment().getDC(getPreview(), g, getEnvironment(), false);

			dc.applyAttributes(renderFormat);
			dc.setColorIndex(renderFormat.getColorIndex());

			java.awt.Dimension sz = getPreview().getSize();

			clipRect.set(5, 15, sz.width - 10, sz.height - 20);
			dc.measureAndSize(font, clipRect, 1186);
			getEnvironment().release(dc);
		}
		catch (Throwable ignore) {}
	}

	/**
	 * Sets updating around the list selection so that the selection events it triggers don't copy
	 * list text back into the field being typed in. Typing a name or size that matches a list item
	 * selects that item.
	 */
	private void onDocumentChanged(DocumentEvent ev) {
		if (!updating) {
			updating = true;

			if (ev.getDocument() == fontNameField.getDocument())
				fontNameCombo.selectItem(fontNameField.getText());
			else if (ev.getDocument() == fontSizeField.getDocument()) {
				fontSizeCombo.selectItem(fontSizeField.getText());
			}
			refreshPreview();
			setModified(true);
			updating = false;
		}
	}

	public void insertUpdate(DocumentEvent ev) {
		onDocumentChanged(ev);
	}

	public void removeUpdate(DocumentEvent ev) {
		onDocumentChanged(ev);
	}

	// Bit flags selecting the visible parts: 0x01 typeface, 0x02 color,
	// 0x04 font name, 0x08 font size, 0x10 extra check box.
	private final int flags;
	private TriStateCheckBox extraBox;
	private TriStateCheckBox boldBox;
	private TriStateCheckBox italicBox;
	private TriStateCheckBox strikeBox;
	private TriStateCheckBox underlineBox;
	private SortedListPane fontNameCombo;
	private SortedListPane fontSizeCombo;
	private JTextField fontNameField;
	private SizeField fontSizeField;
	private ColorPalettePanel colorPanel;
	private HitRect clipRect;
	private TextBuffer font;
	private TextFont defaultFormat;
	/**
	 * Holds the name that setFontName added because it was missing from the list, or null; it is
	 * removed once another name is set.
	 */
	private String lastFontName = null;
	private String lastFontSize = null;
	private TextFont renderFormat;
	/**
	 * True while onDocumentChanged is syncing a list, which stops actionPerformed, valueChanged
	 * and nested document events from feeding changes back.
	 */
	private boolean updating = false;
	static java.lang.Class resources;
}
