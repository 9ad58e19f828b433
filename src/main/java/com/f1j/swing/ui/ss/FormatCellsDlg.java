package com.f1j.swing.ui.ss;

import com.f1j.mvc.SheetChartRef;
import com.f1j.spreadsheet.Book;
import com.f1j.spreadsheet.CellFormat;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.FontChooserPanel;
import com.f1j.swing.tools.TabbedDialog;
import com.f1j.swing.tools.ToolAction;
import com.f1j.swing.tools.ToolPanel;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.ControlSpec;

import javax.swing.JComponent;

/**
 * Format Cells: the number format and the font of the selected cells, in tabs. The pages fill
 * from the format of the selection and store into it; OK writes it to the selection.
 */
public class FormatCellsDlg extends TabbedDialog {
	/** The tools template of the number format page, whose custom control is the format list. */
	private static final int NUMBER_PAGE = 1073741897;
	/** Font chooser flags: name, style, size and colour. */
	private static final int FONT_FLAGS = 0x0F;

	private final JBook book;
	private CellFormat format;

	public FormatCellsDlg(JBook book) {
		super(book, book.getAdapter(), true, null);
		this.book = book;
		addPage(new NumberPage());
		addPage(new FontPage());
	}

	/** The format of the selection, read once when the dialog is filled. */
	CellFormat getFormat() {
		// Cached so every page loads from and saves into the same object, which set then writes
		// back.
		if (format == null)
			format = book.getCellFormat();
		return format;
	}

	public void set() throws Throwable {
		// Writes the cached format, holding what the pages stored into it, to the selection.
		book.setCellFormat(getFormat());
	}

	protected boolean isModelBased() {
		return false;
	}

	protected SheetChartRef createModel() {
		return null;
	}

	protected int getInitialIndex() {
		return 0;
	}

	protected void onTabSelected(int index) {
	}

	/** One array of format codes per value format category of the book's locale. */
	private static Object[] buildValueFormats(Book book) {
		BasicLocaleInfo localeInfo = book.getGroup().getBasicLocaleInfo();
		// Nine categories, indexed 0 to 8, each asked of the book for its locale.
		Object[] formats = new Object[9];
		for (int i = 0; i < formats.length; ++i)
			formats[i] = book.getValueFormats(i, localeInfo);
		return formats;
	}

	private class NumberPage extends ToolPanel {
		private ToolAction formatPane;

		NumberPage() {
			super(FormatCellsDlg.this, NUMBER_PAGE, NUMBER_PAGE);
		}

		public JComponent createCustomControl(ControlSpec spec) {
			// Kept so load and save can reach the pane; both need this control to have been
			// created first.
			return formatPane = createAction(FormatCellsDlg.this, 0xFFFF, buildValueFormats(book.getBook()));
		}

		public void load() {
			formatPane.loadFormat(getFormat().number());
		}

		public void save() {
			formatPane.storeFormat(getFormat().number());
		}
	}

	private class FontPage extends FontChooserPanel {
		FontPage() {
			super(FormatCellsDlg.this, FONT_FLAGS);
		}

		public void load() {
			loadFormat(getFormat().font(), true);
		}

		public void save() throws Throwable {
			applyToFormat(getFormat().font());
		}
	}
}
