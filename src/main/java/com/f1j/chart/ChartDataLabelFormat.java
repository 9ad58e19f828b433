package com.f1j.chart;

import com.quavivan.paint.PaletteFormatBase;
import com.quavivan.util.InvalidArgumentException;

/**
 * Data label sub-format of a chart series format.
 */
public class ChartDataLabelFormat extends PaletteFormatBase implements DataLabelFormat {
	// Position codes 0 to 9: automatic, center, inside end, inside base, outside end, left,
	// right, above, below, best fit.
	private static final Position[] POSITIONS = new Position[10];
	static {
		// One shared Position per code, so setPositionCode allocates nothing and equal codes give
		// the same object.
		for (int i = 0; i < POSITIONS.length; i++)
			POSITIONS[i] = new Position(i);
	}

	private int type;
	private String separator;
	private Position position;

	ChartDataLabelFormat(FormatOwner provider, FormatOwner owner) {
		super(provider);
		resetToDefaults();
	}

	public void resetToDefaults() {
		super.resetToDefaults();
		// The defaults are type 0, no separator and position code 0, automatic.
		type = 0;
		separator = null;
		position = POSITIONS[0];
	}

	public void init() {
		resetToDefaults();
	}

	public int getType() {
		return type;
	}

	public void setType(int flags) {
		type = flags;
		// Marking the property valid is what makes isSet report it.
		setPropertyValid(eType, true);
	}

	/**
	 * Sets one label kind (or the combination 10), replacing every other flag.
	 */
	public void setSingleType(int flag) {
		setType(flag);
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
		setPropertyValid(eSeparator, true);
	}

	public Position getPosition() {
		return position;
	}

	public void setPositionCode(short code) throws InvalidArgumentException {
		// A code outside 0 to 9 throws and leaves the position unchanged.
		if (code < 0 || code >= POSITIONS.length)
			throw new InvalidArgumentException();
		position = POSITIONS[code];
		setPropertyValid(ePosition, true);
	}

	public boolean isSet() {
		return isPropertyValid(eType) || isPropertyValid(ePosition) || isPropertyValid(eSeparator);
	}

	/**
	 * Takes the label content, separator and placement of the labels format shows; a placement
	 * this format does not know is refused.
	 */
	public void merge(Format format) throws InvalidArgumentException {
		// The format must be a ChartSeriesFormat; any other class throws ClassCastException.
		ChartDataLabelFormat other = ((ChartSeriesFormat) format).dataLabelFormat;
		// Type and separator are set before the position code is checked, so a refused code still
		// leaves them taken and marked valid.
		setType(other.getType());
		setSeparator(other.getSeparator());
		setPositionCode(other.getPosition().getCode());
	}
}
