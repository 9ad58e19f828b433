package com.quavivan.drawing;

import com.quavivan.util.Group;
import com.quavivan.util.InvalidArgumentException;

/**
 * The fill of a shape: the fill format of cells and charts, with any rgb color allowed.
 */
public interface FillFormat extends com.quavivan.paint.FillFormat {
	// The patterns shapes have beyond those of cells, numbered after them.
	Pattern ePattern5Percent = new Pattern(19);
	/**
	 * Codes run from 19 to 49 without a gap, one per constant.
	 */
	Pattern ePattern40Percent = new Pattern(20);
	Pattern ePattern60Percent = new Pattern(21);
	Pattern ePattern75Percent = new Pattern(22);
	Pattern ePattern80Percent = new Pattern(23);
	Pattern ePattern90Percent = new Pattern(24);
	Pattern ePatternDashedDownwardDiagonal = new Pattern(25);
	Pattern ePatternDashedHorizontal = new Pattern(26);
	Pattern ePatternDashedUpwardDiagonal = new Pattern(27);
	Pattern ePatternDashedVertical = new Pattern(28);
	Pattern ePatternDiagonalBrick = new Pattern(29);
	Pattern ePatternDivot = new Pattern(30);
	Pattern ePatternDottedDiamond = new Pattern(31);
	Pattern ePatternDottedGrid = new Pattern(32);
	Pattern ePatternHorizontalBrick = new Pattern(33);
	Pattern ePatternLargeCheckerBoard = new Pattern(34);
	Pattern ePatternLargeConfetti = new Pattern(35);
	Pattern ePatternLargeGrid = new Pattern(36);
	Pattern ePatternNarrowHorizontal = new Pattern(37);
	Pattern ePatternNarrowVertical = new Pattern(38);
	Pattern ePatternOutlinedDiamond = new Pattern(39);
	Pattern ePatternPlaid = new Pattern(40);
	Pattern ePatternShingle = new Pattern(41);
	Pattern ePatternSmallConfetti = new Pattern(42);
	Pattern ePatternSolidDiamond = new Pattern(43);
	Pattern ePatternSphere = new Pattern(44);
	Pattern ePatternWave = new Pattern(45);
	Pattern ePatternWeave = new Pattern(46);
	Pattern ePatternWideDownwardDiagonal = new Pattern(47);
	Pattern ePatternWideUpwardDiagonal = new Pattern(48);
	Pattern ePatternZigZag = new Pattern(49);

	int getForeColor();
	int getForeColorIndex();
	/**
	 * Tells whether the fore color is held as a palette index rather than as an rgb value.
	 */
	boolean isForeColorIndex();
	boolean isAuto();
	boolean isSolid();
	boolean isVisible();
	void setAuto(boolean auto);
	/**
	 * setForeColor takes an rgb value and setForeColorIndex a palette index. Both declare
	 * InvalidArgumentException for values the format rejects.
	 */
	void setForeColor(int rgb) throws InvalidArgumentException;
	void setForeColorIndex(int index) throws InvalidArgumentException;
	void setSolid();
	void setVisible(boolean visible);

	/**
	 * True when colors outside the palette may be chosen.
	 */
	boolean isCustomColorAllowed();

	/**
	 * The group the format's palette and locale come from.
	 */
	Group getGroup();
}
