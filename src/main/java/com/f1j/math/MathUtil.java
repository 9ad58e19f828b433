/*
 * Static numeric helpers used across the package. They cover clamping and tolerance-aware
 * rounding, little-endian byte conversion of doubles, power-of-ten scaling through lookup tables,
 * hit tests of points against segments and polygons, and a singular value decomposition done in
 * place in an ArrayGrid. The rounding helpers share the magnitude limit 3.9999999999999956E14 and
 * the relative factor 2.5E-16 that tolerance returns. truncate, roundAwayFromZero and roundAtPow10
 * are built from roundNearest and floorApprox. hasCrossingWithin delegates to isNearSegmentWithin
 * for polylines and to crossSide for polygons, and transposeMultiply reads the row layout that
 * computeEigen writes.
 */
package com.f1j.math;

import com.quavivan.util.ArrayGrid;
import com.quavivan.util.CellValue;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;

public class MathUtil extends Obj
{
	/**
	 * Dividing a natural log by this constant gives the base-10 log, as in digitCount and log10.
	 */
	public static final double LN10 = Math.log(10.0D);

	/**
	 * min is checked first, so clampInt(0, 12, 10) gives 10 and clampInt(0, -4, 10) gives 0.
	 */
	public static final int clampInt(int min, int value, int max)
	{
		return value < min ? min : value > max ? max : value;
	}

	public static final double clampDouble(double min, double value, double max)
	{
		return value < min ? min : value > max ? max : value;
	}

	// Reads a little-endian IEEE 754 double from eight bytes.
	public static final double readDouble(byte[] array, int offset)
	{
		// The top byte needs no 0xFF mask because shifting it left by 24 pushes any sign-extension
		// bits out of the int.
		int l = array[offset + 0] & 0xFF | (array[offset + 1] & 0xFF) << 8 | (array[offset + 2] & 0xFF) << 16 | array[offset + 3] << 24;

		int h = array[offset + 4] & 0xFF | (array[offset + 5] & 0xFF) << 8 | (array[offset + 6] & 0xFF) << 16 | array[offset + 7] << 24;

		// l is masked to 32 bits so its sign bit cannot spread into the high word when it is
		// widened to long.
		return Double.longBitsToDouble((long)h << 32 | l & 0xFFFFFFFFL);
	}

	public static final double roundNearest(double value)
	{
		// Works as a ceiling that forgives tiny representation error. 2.3 gives 3, -2.3 gives -2,
		// and 2.0 stays 2 because 2.0 minus 5e-16 truncates to 1 before the +1. Past the magnitude
		// limit it uses Math.ceil after subtracting about 0.1.
		return value > 0.0D ? (value <= 3.9999999999999956E14D ? (long)(value + value * -2.5E-16D) + 1L : Math.ceil(value + -0.0999999999999999D)) : (value >= -3.9999999999999956E14D ? (long)(value + value * 2.5E-16D) : Math.ceil(value + -0.0999999999999999D));
	}

	/**
	 * The tolerance comes from x alone. For example, 1.0 and the next double above it,
	 * 1.0000000000000002, differ by about 2.2e-16, which is within 2.5e-16, so the result is 0. A
	 * NaN argument fails both comparisons and also gives 0.
	 */
	public static final int compareApprox(double x, double y)
	{
		if (x < y)
		{
			if (y - x > absDouble(tolerance(x)))
				return -1;
		}
		else if (x > y)
		{
			if (x - y > absDouble(tolerance(x)))
				return 1;
		}
		return 0;
	}

	public static final double cosDeg(double degrees)
	{
		return Math.cos(degrees * 3.141592653589793D / 180.0D);
	}

	// Writes a double as eight little-endian bytes.
	public static final void writeDouble(double value, byte[] array, int offset)
	{
		// Byte k gets bits 8k to 8k+7, the reverse of readDouble, so a round trip keeps the bit
		// pattern. doubleToLongBits folds every NaN into the canonical one.
		long bits = Double.doubleToLongBits(value);
		array[(offset + 0)] = ((byte)(int)bits);
		array[(offset + 1)] = ((byte)(int)(bits >>> 8));
		array[(offset + 2)] = ((byte)(int)(bits >>> 16));
		array[(offset + 3)] = ((byte)(int)(bits >>> 24));
		array[(offset + 4)] = ((byte)(int)(bits >>> 32));
		array[(offset + 5)] = ((byte)(int)(bits >>> 40));
		array[(offset + 6)] = ((byte)(int)(bits >>> 48));
		array[(offset + 7)] = ((byte)(int)(bits >>> 56));
	}

	public static final double absDouble(double value)
	{
		return value < 0.0D ? -value : value;
	}

	public static final int digitCount(double value)
	{
		// The cast truncates toward zero, and one is added only for values of at least 1. So 999
		// gives 2 + 1 = 3, while 0.05 gives -1, counting leading zeros as negative. Zero makes the
		// log negative infinity, which casts to Integer.MIN_VALUE.
		int count = (int)(Math.log(value) / LN10);

		if (value >= 1.0D)
			++count;

		return count;
	}

	public static final double floorApprox(double value)
	{
		// A floor that forgives tiny error. Positive values are nudged up before truncating, so
		// 2.9999999999999996 becomes 3. Negative values are nudged toward zero, truncated, then
		// reduced by one: -2.3 gives -3 and -2.0 stays -2.
		return value >= 0.0D ? (value <= 3.9999999999999956E14D ? (long)(value + value * 2.5E-16D) : Math.floor(value + 0.0999999999999999D)) : (value >= -3.9999999999999956E14D ? (long)(value + value * -2.5E-16D) - 1L : Math.floor(value + 0.0999999999999999D));
	}

	// Rounding tolerance relative to the magnitude of the value, capped for very large values.
	public static final double tolerance(double value)
	{
		// The result keeps the sign of the value, so callers such as compareApprox take its
		// absolute value. Beyond ±3.9999999999999956E14 it is capped at about ±0.1.
		return value >= -3.9999999999999956E14D ? (value <= 3.9999999999999956E14D ? value * 2.5E-16D : 0.0999999999999999D) : -0.0999999999999999D;
	}

	/**
	 * The straight-line distance between two points.
	 */
	public static double distance(int x1, int y1, int x2, int y2)
	{
		// The coordinates are converted to double before squaring, so large int differences cannot
		// overflow.
		double dx = x2 - x1;
		double dy = y2 - y1;
		return Math.sqrt(dx * dx + dy * dy);
	}

	public static boolean isNearSegment(int x1, int y1, int x2, int y2, int px, int py)
	{
		// Uses a fixed tolerance of 3 units.
		return isNearSegmentWithin(x1, y1, x2, y2, px, py, 3);
	}

	public static boolean isNearSegmentWithin(int x1, int y1, int x2, int y2, int px, int py, int tolerance)
	{
		int minY = y1;
		int maxY = y2;
		if (y1 > y2)
		{
			minY = y2;
			maxY = y1;
		}

		int minX = x1;
		int maxX = x2;
		if (x1 > x2)
		{
			minX = x2;
			maxX = x1;
		}

		// The bounding box, widened by the tolerance, rejects points far beyond the ends of the
		// segment before any division is done.
		if ((px >= minX - tolerance) && (px <= maxX + tolerance) && (py >= minY - tolerance) && (py <= maxY + tolerance))
		{
			// Vertical and horizontal segments are handled here so that neither division below can
			// have a zero denominator.
			if (x1 == x2)
				return Math.abs(px - x1) <= tolerance;
			if (y1 == y2)
			{
				return Math.abs(py - y1) <= tolerance;
			}
			// Raising maxY to py only shifts all the relative values by the same amount, and the
			// shift cancels in both gap formulas below.
			if (py > maxY)
				maxY = py;

			int relY1 = maxY - y1;
			int relY2 = maxY - y2;
			int relPy = maxY - py;

			// This is the horizontal gap: the line's x at height py minus px. For the segment
			// (0,0)-(10,10) and the point (5,7), the line's x at y=7 is 7, so the gap is 2.
			double distToLine = (double)((x2 - x1) * (relPy - relY1)) / (relY2 - relY1) + x1 - px;

			// If the horizontal gap is too large, the vertical gap, the line's y at px against py,
			// is tried. The point counts as near when either gap is within the tolerance.
			return Math.abs(distToLine) <= tolerance ? true : Math.abs((double)((relY2 - relY1) * (px - x1)) / (x2 - x1) + relY1 - relPy) <= tolerance;
		}

		return false;
	}

	public static boolean hasCrossing(int[] xArray, int[] yArray, int count, int px, int py, boolean openEnded)
	{
		return hasCrossingWithin(xArray, yArray, count, px, py, openEnded, 3);
	}

	// For a polyline, tests whether the point lies near any segment; for a closed polygon,
	// tests whether the point lies inside by counting edge crossings.
	public static boolean hasCrossingWithin(int[] xArray, int[] yArray, int count, int px, int py, boolean openEnded, int tolerance)
	{
		// With fewer than three points there is no area, so the segments are tested instead. Zero
		// or one point gives false.
		if ((openEnded) || (count < 3))
		{
			int prevX = 0;
			int prevY = 0;
			for (int i = 0; i < count; i++)
			{
				int x = xArray[i];
				int y = yArray[i];
				if ((i > 0) && (isNearSegmentWithin(x, y, prevX, prevY, px, py, tolerance)))
					return true;
				prevX = x;
				prevY = y;
			}

			return false;
		}

		int vertexCount = count;
		// An explicitly repeated closing vertex is dropped, because the closing edge is always
		// added through prev below.
		if ((xArray[(count - 1)] == xArray[0]) && (yArray[(count - 1)] == yArray[0]))
			--vertexCount;

		int crossingCount = 0;
		// Starting prev at the last vertex makes the first edge tested the closing edge.
		int prevX = xArray[(vertexCount - 1)];
		int prevY = yArray[(vertexCount - 1)];
		for (int i = 0; i < vertexCount; i++)
		{
			int x = xArray[i];
			int y = yArray[i];
			// Horizontal edges give sign 0 and are skipped, because crossing them along a
			// horizontal ray is meaningless.
			int curYSign = signum(prevY - y);
			if (curYSign != 0)
				for (int j = i + 1; ; j++)
				{
					// Scans forward, wrapping around, past horizontal runs to the next edge that
					// changes y. The scan ends, because prevY differs from y somewhere in the
					// cycle.
					int nextYSign = signum(y - yArray[(j % vertexCount)]);
					if (nextYSign != 0)
					{
						// When both edges go the same vertical way, the shared vertex is excluded
						// from this edge so the ray counts it once. At a peak or valley both edges
						// count it, which leaves the parity unchanged.
						if (crossSide(prevX, x, prevY, y, px, py, curYSign == nextYSign) == 2)
							crossingCount++;
						break;
					}
				}
			prevX = x;
			prevY = y;
		}

		// An odd number of crossings means the point is inside.
		return (crossingCount & 1) != 0;
	}

	public static int combineHash(int a, int b, int c)
	{
		return ObjConst.min(ObjConst.min(a, b), c);
	}

	// Returns 0 when py is outside the edge's vertical span, otherwise 1 or 2 depending on
	// which side of the edge the point lies.
	public static short crossSide(int x0, int x1, int y0, int y1, int px, int py, boolean excludeEnd)
	{
		// With excludeEnd set, the end row y1 is trimmed by one unit on whichever side the edge
		// runs.
		if (y0 < y1 ? (py < y0) || (py > y1 - (excludeEnd ? 1 : 0)) : (py > y0) || (py < y1 + (excludeEnd ? 1 : 0)))
		{
			return 0;
		}

		// For the edge (0,0)-(10,10) and py=5, xTest is 5, so px=3 gives 1 and px=7 gives 2.
		// hasCrossingWithin passes only edges whose y values differ, so the divisor is nonzero.
		int xTest = (int)(x0 + (double)(py - y0) / (y1 - y0) * (x1 - x0));

		return px < xTest ? (short)1 : (short)2;
	}

	public static final boolean isFinite(double value)
	{
		// NaN fails both comparisons, so it is reported as not finite, along with both infinities.
		return (value > Double.NEGATIVE_INFINITY) && (value < Double.POSITIVE_INFINITY);
	}

	public static final double log10(double value)
	{
		return Math.log(value) / LN10;
	}

	/**
	 * Indexed by exponent, so entry k holds 10 to the power k, for k from 0 to 31.
	 */
	public static final double[] POW10_POS = { 1.0D, 10.0D, 100.0D, 1000.0D, 10000.0D, 100000.0D, 1000000.0D, 10000000.0D, 100000000.0D, 1.0E+009D, 10000000000.0D, 100000000000.0D, 1000000000000.0D, 10000000000000.0D, 100000000000000.0D, 1.0E+015D, 10000000000000000.0D, 100000000000000000.0D, 1.0E+018D, 10000000000000000000.0D, 100000000000000000000.0D, 1.0E+021D, 10000000000000000000000.0D, 100000000000000000000000.0D, 1.0E+024D, 10000000000000000000000000.0D, 100000000000000000000000000.0D, 1.0E+027D, 10000000000000000000000000000.0D, 100000000000000000000000000000.0D, 1.0E+030D, 10000000000000000000000000000000.0D };

	/**
	 * Entry k holds the decimal literal for 10 to the power -k, for k from 0 to 31.
	 */
	public static final double[] POW10_NEG = { 1.0D, 0.1D, 0.01D, 0.001D, 0.0001D, 1.0E-005D, 1.0E-006D, 1.0E-007D, 1.0E-008D, 1.0E-009D, 1.0E-010D, 1.0E-011D, 1.0E-012D, 1.0E-013D, 1.0E-014D, 1.0E-015D, 1.0E-016D, 1.0E-017D, 1.0E-018D, 1.0E-019D, 1.0E-020D, 1.0E-021D, 1.0E-022D, 1.0E-023D, 1.0E-024D, 1.0E-025D, 1.0E-026D, 1.0E-027D, 1.0E-028D, 1.0E-029D, 1.0E-030D, 1.0E-031D };

	// Uses the lookup tables for exponents in -31..31, Math.pow otherwise.
	public static final double pow10(int number)
	{
		// Clearing the low five bits leaves 0 only for 0 to 31, and leaves -32 only for -32 to -1.
		// Excluding -32 keeps the index within POW10_NEG. For example, -5 masks to -32 and reads
		// POW10_NEG[5].
		return (number & 0xFFFFFFE0) == 0 ? POW10_POS[number] : (number & 0xFFFFFFE0) == -32 && number != -32 ? POW10_NEG[(-number)] : Math.pow(10.0D, number);
	}

	public static final double scaleByPow10(double value, int power)
	{
		// Negative powers divide by the positive power rather than multiplying by a POW10_NEG
		// entry, because powers of ten up to 1e22 are exact doubles and entries such as 0.1 are
		// not.
		return power > 0 ? value * pow10(power) : power == 0 ? value : value / pow10(-power);
	}

	public static final double roundToSignificant(double value, int power)
	{
		if (value == 0.0D)
			return 0.0D;

		boolean isNegative = value < 0.0D;
		if (isNegative)
			value = -value;

		// Scaling by 10^exponent gives the magnitude about 15 integer digits, which fits in a
		// long.
		int exponent = 14 - (int)log10(value);
		int adjustment = exponent - power;
		// If more than 15 digits would be dropped, nothing significant is left, so the result is
		// 0.
		if (adjustment > 15)
			return 0.0D;

		long result = (long) (scaleByPow10(value, exponent) + 0.5D);
		if (adjustment < 0)
			power += adjustment;
		else if (adjustment > 0) {
			result = (result / (long)pow10(adjustment - 1) + 5L) / 10L;
		}
		// The sign was removed earlier, so ties round away from zero. When adjustment was
		// negative, power now equals exponent and the value keeps 15 significant digits.
		return (isNegative ? -result : result) / pow10(power);
	}

	public static final double truncate(double value)
	{
		// Rounds toward zero with the shared tolerance: 2.7 gives 2 and -2.7 gives -2.
		return value < 0.0D ? roundNearest(value) : floorApprox(value);
	}

	public static final double roundAwayFromZero(double value)
	{
		// 2.1 gives 3 and -2.1 gives -3.
		return value < 0.0D ? floorApprox(value) : roundNearest(value);
	}

	/**
	 * Scales so the digit at the chosen power becomes the units digit, rounds, then scales back.
	 * For example, 1.234 at power 2 with roundUp gives 124 / 100 = 1.24, and 1234 at power -2
	 * without it gives 12 * 100 = 1200.
	 */
	public static final double roundAtPow10(double value, int power, boolean roundUp)
	{
		if (power > 0) {
			double scale = pow10(power);
			value *= scale;
			return (roundUp ? roundAwayFromZero(value) : truncate(value)) / scale;
		}
		if (power < 0) {
			double scale = pow10(-power);
			value /= scale;
			return (roundUp ? roundAwayFromZero(value) : truncate(value)) * scale;
		}
		return roundUp ? roundAwayFromZero(value) : truncate(value);
	}

	public static final int roundToFives(double value)
	{
		// 7 gives 5 and 8 gives 10. The cast truncates toward zero, so negative inputs round
		// toward zero: -7 gives 0.
		return (int)(value / 5.0D + 0.5D) * 5;
	}

	public static final double sinDeg(double degrees)
	{
		return Math.sin(degrees * 3.141592653589793D / 180.0D);
	}

	public static final int signum(int value)
	{
		return value < 0 ? -1 : value > 0 ? 1 : 0;
	}

	// Singular value decomposition of the rows x cols matrix held in the grid: the grid is
	// enlarged to hold the singular values, the right-hand matrix and the off-diagonal work row.
	// Returns 0 on success, or the (1-based) index whose iteration did not converge.
	public static int computeEigen(ArrayGrid grid)
	{
		int l = 0;
		int nm = 0;
		int resultRows = 0;
		int rows = grid.getRows();
		int cols = grid.getCols();
		// Afterwards, rows 0 to rows-1 are read as the input and overwritten with the left-hand
		// matrix. Row rows receives the singular values, rows rows+1 to rows+cols receive the
		// right-hand matrix, and the last row is work space.
		grid.resize(rows + cols + 2, cols);

		CellValue[][] matrix = grid.cells;
		CellValue[] diagonal = grid.getRow(rows);
		int matrixOffset = rows + 1;
		CellValue[] offDiagonal = grid.getRow(rows + cols + 1);

		double g = 0.0D;
		double scale = 0.0D;
		double anorm = 0.0D;

		// Householder reduction to bidiagonal form
		for (int i = 0; i < cols; i++) {
			l = i + 1;
			// Stores the previous row reflection's scale*g (zero when i is 0). So offDiagonal[i]
			// couples diagonal[i-1] with diagonal[i], and offDiagonal[0] stays 0.
			offDiagonal[i].setNumber(scale * g);

			double colG = 0.0D;
			double s = 0.0D;
			double colScale = 0.0D;
			// Scaling the column by the sum of its absolute values keeps the sum of squares from
			// overflowing or underflowing.
			if (i < rows) {
				for (int k = i; k < rows; k++)
					colScale += Math.abs(matrix[k][i].number);
				if (colScale != 0.0D) {
					for (int k = i; k < rows; k++) {
						matrix[k][i].number /= colScale;
						double tmp = matrix[k][i].number;
						s += tmp * tmp;
					}
					double f = matrix[i][i].number;
					colG = Math.sqrt(s);
					// g takes the sign opposite to f, so f - g below adds magnitudes instead of
					// cancelling.
					if (f >= 0.0D)
						colG = -colG;
					double h = f * colG - s;
					matrix[i][i].number = (f - colG);
					for (int j = l; j < cols; j++) {
						double sum = 0.0D;
						for (int k = i; k < rows; k++)
							sum += matrix[k][i].number * matrix[k][j].number;
						double factor = sum / h;
						for (int k = i; k < rows; k++)
							matrix[k][j].number += factor * matrix[k][i].number;
					}
					for (int k = i; k < rows; k++)
						matrix[k][i].number *= colScale;
				}
			}
			// Undoing the scale gives the bidiagonal diagonal entry.
			diagonal[i].number = (colScale * colG);
			g = 0.0D;
			double rowS = 0.0D;
			scale = 0.0D;
			// The row reflection zeroes the entries right of the superdiagonal. It is skipped for
			// the last column, which has none.
			if ((i < rows) && (i != cols - 1)) {
				for (int k = l; k < cols; k++)
					scale += Math.abs(matrix[i][k].number);
				if (scale != 0.0D) {
					for (int k = l; k < cols; k++) {
						matrix[i][k].number /= scale;
						double tmp = matrix[i][k].number;
						rowS += tmp * tmp;
					}
					double f = matrix[i][l].number;
					g = Math.sqrt(rowS);
					if (f >= 0.0D)
						g = -g;
					double h = f * g - rowS;
					matrix[i][l].number = (f - g);
					for (int k = l; k < cols; k++)
						offDiagonal[k].number = (matrix[i][k].number / h);
					for (int j = l; j < rows; j++) {
						double sum = 0.0D;
						for (int k = l; k < cols; k++)
							sum += matrix[j][k].number * matrix[i][k].number;
						for (int k = l; k < cols; k++)
							matrix[j][k].number += sum * offDiagonal[k].number;
					}
					for (int k = l; k < cols; k++)
						matrix[i][k].number *= scale;
				}
			}
			// The largest |diagonal| + |off-diagonal| becomes the reference scale: a value is
			// negligible when adding it to anormCopy leaves anormCopy unchanged.
			anorm = Math.max(anorm, Math.abs(diagonal[i].number) + Math.abs(offDiagonal[i].number));
		}

		// Accumulation of right-hand transformations
		for (int i = cols - 1; i >= 0; i--) {
			if (i != cols - 1) {
				if (g != 0.0D) {
					for (int j = l; j < cols; j++) {
						// Dividing twice rather than by the product avoids a possible underflow.
						matrix[(matrixOffset + j)][i].number = (matrix[i][j].number / matrix[i][l].number / g);
					}
					for (int j = l; j < cols; j++) {
						double sum = 0.0D;
						for (int k = l; k < cols; k++)
							sum += matrix[i][k].number * matrix[(matrixOffset + k)][j].number;
						for (int k = l; k < cols; k++)
							matrix[(matrixOffset + k)][j].number += sum * matrix[(matrixOffset + k)][i].number;
					}
				}
				for (int j = l; j < cols; j++) {
					matrix[(matrixOffset + i)][j].number = 0.0D;
					matrix[(matrixOffset + j)][i].number = 0.0D;
				}
			}
			matrix[(matrixOffset + i)][i].number = 1.0D;
			g = offDiagonal[i].number;
			l = i;
		}

		// Accumulation of left-hand transformations
		for (int i = ObjConst.min(rows, cols) - 1; i >= 0; i--) {
			int next = i + 1;
			double diag = diagonal[i].number;
			for (int j = next; j < cols; j++) {
				matrix[i][j].number = 0.0D;
			}
			if (diag != 0.0D) {
				for (int j = next; j < cols; j++) {
					double sum = 0.0D;
					for (int k = next; k < rows; k++)
						sum += matrix[k][i].number * matrix[k][j].number;
					double factor = sum / matrix[i][i].number / diag;
					for (int k = i; k < rows; k++)
						matrix[k][j].number += factor * matrix[k][i].number;
				}
				for (int j = i; j < rows; j++)
					matrix[j][i].number /= diag;
			} else {
				for (int j = i; j < rows; j++)
					matrix[j][i].number = 0.0D;
			}
			// Adds the identity part of the reflection to the diagonal.
			matrix[i][i].number += 1.0D;
		}

		// Diagonalization of the bidiagonal form by QR iteration
		double anormCopy = anorm;
		for (int k = cols - 1; k >= 0; k--) {
			int km1 = k - 1;
			int its = 0;
			iterations: while (its <= 30) {
				// Searches down from k for a split point. A negligible off-diagonal lets the block
				// be processed directly, while a negligible diagonal entry above it first needs
				// the cancellation rotations.
				int split = k;
				while (true) {
					cancel: {
						if (split >= 0) {
							nm = split - 1;
							if (anormCopy + Math.abs(offDiagonal[split].number) == anormCopy)
								break cancel;
							if (anormCopy + Math.abs(diagonal[nm].number) != anormCopy) {
								split--;
								continue;
							}
						}
						// Givens rotations chase the off-diagonal entries down to zero, updating
						// columns nm and m of the left-hand matrix.
						double c = 0.0D;
						double s = 1.0D;
						for (int m = split; m <= k; m++) {
							double f = s * offDiagonal[m].number;
							offDiagonal[m].number *= c;
							if (anormCopy + Math.abs(f) == anormCopy)
								break;
							double diagValue = diagonal[m].number;
							double norm = hypot(f, diagValue);
							diagonal[m].number = norm;
							c = diagValue / norm;
							s = -f / norm;
							for (int j = 0; j < rows; j++) {
								double y = matrix[j][nm].number;
								double z = matrix[j][m].number;
								matrix[j][nm].number = (y * c + z * s);
								matrix[j][m].number = (-y * s + z * c);
							}
						}
					}
					double z = diagonal[k].number;
					// The block has converged. A negative singular value is made positive, and the
					// matching column of the right-hand matrix is negated to keep the
					// factorisation valid.
					if (split == k) {
						if (z < 0.0D) {
							diagonal[k].number = (-z);
							for (int j = 0; j < cols; j++)
								matrix[(matrixOffset + j)][k].number *= -1.0D;
						}
						break;
					}
					// After 30 shifted sweeps without convergence, returns the 1-based index of
					// the value being worked on.
					if (its == 30)
						return k + 1;
					double x = diagonal[split].number;
					double y = diagonal[km1].number;
					double gPrev = offDiagonal[km1].number;
					double h = offDiagonal[k].number;

					// The shift comes from the bottom 2x2 of the block, which speeds up
					// convergence of diagonal[k].
					double ratio = 0.5D * ((gPrev + z) / h * ((gPrev - z) / y) + y / h - h / y);
					double root = hypot(ratio, 1.0D);
					double f = x - z / x * z + h / x * (y / (ratio + (ratio >= 0.0D ? Math.abs(root) : -Math.abs(root))) - h);
					double c = 1.0D;
					double s = 1.0D;
					// Each step applies one rotation to the right-hand matrix and one to the
					// left-hand matrix, chasing the bulge down to k.
					for (int j = split + 1; j <= k; j++) {
						int prev = j - 1;
						double gNext = offDiagonal[j].number;
						double yNext = diagonal[j].number;
						double hNext = s * gNext;
						double gRot = gNext * c;
						double norm = hypot(f, hNext);
						offDiagonal[prev].number = norm;
						c = f / norm;
						s = hNext / norm;
						double fRot = x * c + gRot * s;
						double gNew = -x * s + gRot * c;
						double hRot = yNext * s;
						double yRot = yNext * c;
						for (int row = 0; row < cols; row++) {
							double x1 = matrix[(matrixOffset + row)][prev].number;
							double z1 = matrix[(matrixOffset + row)][j].number;
							matrix[(matrixOffset + row)][prev].number = (x1 * c + z1 * s);
							matrix[(matrixOffset + row)][j].number = (-x1 * s + z1 * c);
						}
						double rotNorm = hypot(fRot, hRot);
						diagonal[prev].number = rotNorm;
						// A zero norm keeps the previous rotation, since any rotation serves in
						// that case.
						if (rotNorm != 0.0D) {
							c = fRot / rotNorm;
							s = hRot / rotNorm;
						}
						f = c * gNew + s * yRot;
						x = -s * gNew + c * yRot;
						for (int row = 0; row < rows; row++) {
							double y1 = matrix[row][prev].number;
							double z1 = matrix[row][j].number;
							matrix[row][prev].number = (y1 * c + z1 * s);
							matrix[row][j].number = (-y1 * s + z1 * c);
						}
					}
					offDiagonal[split].number = 0.0D;
					offDiagonal[k].number = f;
					diagonal[k].number = x;
					its++;
					continue iterations;
				}
				break;
			}
		}
		return resultRows;
	}

	// Computes sqrt(a*a + b*b) without destructive underflow or overflow.
	public static double hypot(double a, double b) 
	{
		// Dividing by the larger magnitude keeps the square small. For example, (3,4) gives 4 *
		// sqrt(1 + 0.5625) = 5. Two zeros return 0 instead of dividing 0 by 0.
		double absA = Math.abs(a);
		double absB = Math.abs(b);
		if (absA > absB) {
			return absA * Math.sqrt(1.0 + (absB/absA)*(absB/absA));
		}
		else if (absB > 0.0) {
			return absB * Math.sqrt(1.0 + (absA/absB)*(absA/absB));
		}
		return 0.0;
	}

	public static void transposeMultiply(ArrayGrid matrix, ArrayGrid matrixScaled)
	{
		// The count is taken before the resize, from matrixScaled's column count, and sets both
		// the row of matrix read as factors and the start of the right-hand block at rows+1, the
		// layout computeEigen writes.
		int rows = matrixScaled.getCols();
		int cols = matrix.getCols();
		matrixScaled.resize(2, cols);
		CellValue[][] cells = matrix.cells;
		CellValue[] factors = matrix.getRow(rows);
		int u = rows + 1;
		CellValue[] r = matrixScaled.getRow(2);
		CellValue[] result = matrixScaled.getRow(0);
		CellValue[] temp = matrixScaled.getRow(1);
		// For each column, dots the matching column of the left-hand block with row 2 and divides
		// by that column's factor. A zero factor gives 0 instead of a division.
		for (int col = 0; col < cols; col++) {
			double tmp = 0.0D;
			if (factors[col].number != 0.0D) {
				for (int row = 0; row < rows; row++)
					tmp += cells[row][col].number * r[row].number;
				tmp /= factors[col].number;
			}
			temp[col].setNumber(tmp);
		}
		// Multiplies the right-hand block by the intermediate vector in row 1 and writes the
		// result into row 0.
		for (int col = 0; col < cols; col++) {
			double tmp = 0.0D;
			for (int row = 0; row < cols; row++)
				tmp += cells[(u + col)][row].number * temp[row].number;
			result[col].setNumber(tmp);
		}
	}
}
