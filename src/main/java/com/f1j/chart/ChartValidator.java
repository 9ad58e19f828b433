/*
 * Collects the range checks and clamps used when chart properties are set, plus getters that turn
 * a series index into pattern codes and palette colours. The index-based getters wrap the index
 * with a remainder over a fixed table, so colours and patterns repeat as the index grows. Angle
 * limits depend on the chart type: getAngleBound gives the raw bounds, and getDefaultAngle reuses
 * them for type 4 while giving fixed limits for other types.
 */
package com.f1j.chart;

import com.f1j.math.MathUtil;
import com.f1j.mvc.ViewObserver;
import com.quavivan.util.Obj;

public class ChartValidator extends Obj implements Constants, ViewObserver {
   /**
    * Nine entries; getPatternCode cycles through them, so index 9 gives the same code as index 0.
    */
   private static final byte[] PATTERN_CODES = new byte[]{2, 1, 3, 4, 5, 8, 9, 6, 7};
   /**
    * Fifty-six entries, read by getPaletteColor when dark is false.
    */
   private static final byte[] PALETTE_LIGHT = new byte[]{
      24,
      25,
      26,
      27,
      28,
      29,
      30,
      31,
      32,
      33,
      34,
      35,
      36,
      37,
      38,
      39,
      40,
      41,
      42,
      43,
      44,
      45,
      46,
      47,
      48,
      49,
      50,
      51,
      52,
      53,
      54,
      55,
      56,
      57,
      58,
      59,
      60,
      61,
      62,
      63,
      8,
      9,
      10,
      11,
      12,
      13,
      14,
      15,
      16,
      17,
      18,
      19,
      20,
      21,
      22,
      23
   };
   /**
    * Fifty-five entries, read by getPaletteColor when dark is true, which is what every caller in
    * this class passes.
    */
   private static final byte[] PALETTE_DARK = new byte[]{
      32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31
   };
   /**
    * Eight entries, read by getRotationCode without wrapping.
    */
   private static final short[] ROTATION_CODES = new short[]{8, 1, 2, 7, 3, 6, 5, 4};

   public static boolean isValidPercent(int value) {
      return value >= 1 && value <= 100;
   }

   /**
    * The style must be 0 to 7 and the size 1 to 31999; a bad style fails whatever the size.
    */
   public static boolean isValidStyleCode(short style, int size) {
      return style >= 0 && style <= 7 ? size >= 1 && size <= 31999 : false;
   }

   public static boolean isValidSize(int value) {
      return value >= 1 && value <= 31999;
   }

   public static boolean isValidChartType(short value) {
      return value >= 0 && value <= 10;
   }

   public static boolean isValidOffset(int value) {
      return value >= 0 && value <= 268435455;
   }

   public static boolean isValidSubType(short value) {
      return value >= 0 && value <= 2;
   }

   public static boolean isValidPosition(short value) {
      return value >= 1 && value <= 4;
   }

   public static boolean isValidLabelPos(short value) {
      return value >= 1 && value <= 3;
   }

   /**
    * Accepts 0 to 9 except 7.
    */
   public static boolean isValidBorderStyle(short value) {
      return value >= 0 && value <= 9 ? value != 7 : false;
   }

   public static boolean isValidSkew(int value) {
      return value >= -100 && value <= 100;
   }

   public static boolean isValidTickMode(short value) {
      return value >= 0 && value <= 3;
   }

   public static boolean isValidWidth(int value) {
      return value >= 0 && value <= 32000;
   }

   public static boolean isValidTransparency(int value) {
      return value >= 0 && value <= 100;
   }

   public static boolean isValidGapWidth(int value) {
      return value >= 5 && value <= 200;
   }

   public static boolean isValidOverlap(int value) {
      return value >= 0 && value <= 200;
   }

   public static boolean isValidRotation(int value) {
      return value >= 0 && value <= 300;
   }

   public static boolean isValidBitmask(int value) {
      return value >= 0 && value <= 31;
   }

   /**
    * The range starts at -1, so -1 passes along with 0 to 32767.
    */
   public static boolean isValidIndex(int value) {
      return value >= -1 && value <= 32767;
   }

   public static boolean isValidDepth(int value) {
      return value >= 20 && value <= 2000;
   }

   public static boolean isValidScale(int value) {
      return value >= 0 && value <= 100;
   }

   public static int clampPercent(int value) {
      return MathUtil.clampInt(0, value, 100);
   }

   public static boolean isValidMidpoint(int value) {
      return value >= 10 && value <= 90;
   }

   /**
    * Bounds come from getDefaultAngle: 0 to 44 for type 4, 10 to 80 for type 6, and -90 to 90 for
    * any other type.
    */
   public static boolean isValidAngle(int angle, short type) {
      return angle >= getDefaultAngle(true, type) && angle <= getDefaultAngle(false, type);
   }

   public static int clampAngle(int angle, short type) {
      return MathUtil.clampInt(getDefaultAngle(true, type), angle, getDefaultAngle(false, type));
   }

   public static boolean isValidWeight(int value) {
      return value >= 0 && value <= 1000;
   }

   public static boolean isValidSpacing(int value) {
      return value >= 5 && value <= 500;
   }

   public static int clampSpacing(int value) {
      return MathUtil.clampInt(5, value, 500);
   }

   public static boolean isValidMinutes(int value) {
      return value >= 0 && value <= 1440;
   }

   public static boolean isValidDuration(int value) {
      return value >= 40 && value <= 1440;
   }

   public static boolean isValidDegrees(int value) {
      return value >= 2 && value <= 360;
   }

   public static boolean isValidLength(int value) {
      return value >= 10 && value <= 400;
   }

   public static boolean isValidLevel(int value) {
      return value >= 1 && value <= 3;
   }

   /**
    * With fullCircle false, types other than 4 and 6 get bounds 315 and 44, so 350 and 20 pass
    * while 100 fails; every other combination is a plain inclusive range.
    */
   public static boolean isInAngleRange(int angle, short type, boolean fullCircle) {
      int lower = getAngleBound(true, type, fullCircle);
      int upper = getAngleBound(false, type, fullCircle);
      // the range wraps around 360 degrees
      if (lower > upper) {
         return angle >= lower && angle <= 360 ? true : angle >= 0 && angle <= upper;
      } else {
         return angle >= lower && angle <= upper;
      }
   }

   public static int clampToAngleRange(int angle, short type, boolean fullCircle) {
      int lower = getAngleBound(true, type, fullCircle);
      int upper = getAngleBound(false, type, fullCircle);
      int result;
      // In the wrapped range, angles 0 to 180 are pulled down to the upper bound and all others,
      // negatives included, up to the lower bound: 100 becomes 44, 200 becomes 315 and -10 becomes
      // 315.
      if (lower > upper) {
         if (angle >= 0 && angle <= 180) {
            result = MathUtil.clampInt(0, angle, upper);
         } else {
            result = MathUtil.clampInt(lower, angle, 360);
         }
      } else {
         result = MathUtil.clampInt(lower, angle, upper);
      }

      return result;
   }

   public static boolean isValidSortOrder(short value) {
      return value >= 0 && value <= 2;
   }

   public static boolean isValidHour(short value) {
      return value >= 0 && value <= 23;
   }

   public static boolean isValidPrecision(int value) {
      return value >= 0 && value <= 99;
   }

   public static boolean isValidAngleDeg(int value) {
      return value >= 0 && value <= 360;
   }

   public static boolean isValidAlignment(short value) {
      return value >= 0 && value <= 3;
   }

   public static boolean isValidJustify(short value) {
      return value >= 0 && value <= 3;
   }

   public static boolean isValidCount(int value) {
      return value >= 1 && value <= 100;
   }

   public static boolean isNonNegative(double value) {
      return value >= 0.0;
   }

   public static boolean isValidColumns(int value) {
      return value >= 2 && value <= 6;
   }

   public static boolean isValidOrientation(short value) {
      return value >= -1 && value <= 4;
   }

   public static boolean isValidBorderType(short value) {
      return value == 0 || value == 1 || value == 2 || value == 3;
   }

   public static boolean isValidRadius(int value) {
      return value >= 1 && value <= 500;
   }

   public static boolean isValidExtent(int value) {
      return value >= 0 && value <= 500;
   }

   public static boolean isValidMargin(int value) {
      return value >= 0 && value <= 500;
   }

   public static boolean isValidRepeat(int value) {
      return value >= 1 && value <= 100;
   }

   /**
    * Type 4 delegates to getAngleBound with fullCircle false, giving 0 and 44; the pairs for the
    * other types are fixed here and do not come from getAngleBound.
    */
   public static int getDefaultAngle(boolean lower, short type) {
      switch (type) {
         case 4:
            return getAngleBound(lower, type, false);
         case 6:
            return lower ? 10 : 80;
         default:
            return lower ? -90 : 90;
      }
   }

   /**
    * Only the default case reads fullCircle; its 315 to 44 pair is the one case where the lower
    * bound exceeds the upper, which isInAngleRange and clampToAngleRange treat as wrapping past
    * 360.
    */
   public static int getAngleBound(boolean lower, short type, boolean fullCircle) {
      switch (type) {
         case 4:
            return lower ? 0 : 44;
         case 6:
            return lower ? 0 : 360;
         default:
            if (fullCircle) {
               return lower ? 0 : 360;
            } else {
               return lower ? 315 : 44;
            }
      }
   }

   /**
    * Pattern codes 4, 5 and 9 give -1; any other code gives the same palette colour as
    * getFillColorIndex for that index.
    */
   public static int getBorderColorIndex(int index) {
      switch (getPatternCode(index)) {
         case 4:
         case 5:
         case 9:
            return -1;
         case 6:
         case 7:
         case 8:
         default:
            return getPaletteColor(index, true);
      }
   }

   public static int getFillColorIndex(int index) {
      return getPaletteColor(index, true);
   }

   public static int getDefaultPercent() {
      return 100;
   }

   /**
    * The index must not be negative, since Java's remainder keeps the sign and a negative position
    * throws ArrayIndexOutOfBoundsException.
    */
   public static short getPatternCode(int index) {
      return (short)PATTERN_CODES[index % PATTERN_CODES.length];
   }

   public static LineSettings createPattern(int index) {
      LineSettings format = new LineSettings();
      // The line settings receive the index's palette colour along with the fixed values 1, 15 and
      // true.
      format.set(1, getPaletteColor(index, true), 15, true);
      return format;
   }

   /**
    * The two tables differ in length, so one index can land on different positions: index 60 reads
    * position 4 of the light table and position 5 of the dark one.
    */
   public static int getPaletteColor(int index, boolean dark) {
      byte[] palette = dark ? PALETTE_DARK : PALETTE_LIGHT;
      return palette[index % palette.length];
   }

   /**
    * Valid indexes are 0 to 7; anything else throws ArrayIndexOutOfBoundsException.
    */
   public static short getRotationCode(int index) {
      return ROTATION_CODES[index];
   }

   /**
    * Only the two infinities become 0.0; NaN and finite values pass through unchanged.
    */
   public static double sanitize(double value) {
      return Double.isInfinite(value) ? 0.0 : value;
   }

   public static double getInfinity(boolean positive) {
      return positive ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
   }
}
