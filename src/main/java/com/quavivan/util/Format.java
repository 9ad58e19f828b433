package com.quavivan.util;

/**
 * A style format as the format pages read and write it: fill pattern and colors, line color,
 * and the state of its properties, named by property id.
 */
public interface Format {
	com.quavivan.paint.Palette getPalette();

	int getLineColor() throws F1Exception;

	short getPattern() throws F1Exception;

	boolean isPatternAuto() throws F1Exception;

	int getPatternFG() throws F1Exception;

	int getPatternFGIndex() throws F1Exception;

	int getPatternBGIndex() throws F1Exception;

	String getPatternURL() throws F1Exception;

	void setPattern(short pattern) throws F1Exception;

	void setPatternAuto(boolean auto) throws F1Exception;

	void setPatternFGIndex(int index) throws F1Exception;

	void setPatternBGIndex(int index) throws F1Exception;

	void setPatternURL(String url) throws F1Exception;

	/**
	 * Whether the pages may show a property as undefined (a format of a mixed selection).
	 */
	boolean isUndefinedAlwaysAllowed();

	/**
	 * A property is named by its short id; this and setUndefined read and write whether it shows
	 * as undefined.
	 */
	boolean isUndefined(short property) throws F1Exception;

	void setUndefined(short property, boolean undefined) throws F1Exception;
}
