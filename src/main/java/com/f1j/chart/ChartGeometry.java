/*
 * Static geometry helpers built on PolarMath for curved chart shapes and their labels.
 * computeArcPoints finds matching points on two circles at one shared angle. The angle tests sort
 * angles into horizontal, vertical and lower-half bands. The crossing tests check which side of a
 * line through an end point a given point lies on, scaled for an ellipse. The label helpers first
 * pin a label box beside an anchor, then slide it out onto an ellipse, and buildArcPath samples a
 * circular arc into a polygon.
 */
package com.f1j.chart;

import com.f1j.math.MathUtil;
import com.f1j.math.PolarMath;
import com.quavivan.paint.Offset;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.PointArray;

public class ChartGeometry extends PolarMath {

   public static void computeArcPoints(int startX, int startY, int endX, int endY, int radiusX, int radiusY, boolean offset, Offset startPoint, Offset endPoint) {
      int dx = radiusX - radiusY;
      // Square root of the squared distance between the points minus the squared radius
      // difference. For example, points 100 apart with radii 30 and 10 give sqrt(10000 - 400),
      // about 97.
      int ellipseWidth = (int)Math.sqrt((double)((endY - startY) * (endY - startY) + (startX - endX) * (startX - endX) - dx * dx));
      double startDeg = PolarMath.angle(endX, endY, startX, startY);
      double dx3 = PolarMath.angle(dx, ellipseWidth, 0, 0);
      double sweepDeg;
      // The flag decides on which side of the line joining the two points the shared angle lies.
      if(offset) {
         sweepDeg = startDeg - dx3;
      } else {
         sweepDeg = startDeg + dx3;
      }

      startPoint.horizontal = startX + (int)PolarMath.polarX((double)radiusX, sweepDeg);
      startPoint.vertical = startY + (int)PolarMath.polarY((double)radiusX, sweepDeg);
      endPoint.horizontal = endX + (int)PolarMath.polarX((double)radiusY, sweepDeg);
      endPoint.vertical = endY + (int)PolarMath.polarY((double)radiusY, sweepDeg);
   }

   public static boolean isHorizontalAngle(double angle) {
      // Only one turn is removed, so 800 becomes 440 and matches no band.
      if(angle > 360.0D) {
         angle -= 360.0D;
      }

      // The range (315, 360] counts as horizontal, the same as (-45, 0].
      return angle > -45.0D && angle < 45.0D || angle > 135.0D && angle < 225.0D || angle > 315.0D && angle <= 360.0D || angle >= -180.0D && angle < -135.0D;
   }

   public static boolean isLowerHalf(double angle) {
      if(angle > 360.0D) {
         angle -= 360.0D;
      }

      // True for (180, 360) and for [-90, 0) after the single wrap.
      return angle > 180.0D && angle < 360.0D || angle < 0.0D && angle >= -90.0D || angle > 180.0D && angle <= 270.0D;
   }

   public static boolean crossesSegment(int centerX, int centerY, int lastX, int lastY, int endX, int endY, int i, int j) {
      // The centre stands in as the next point, and neither test is skipped.
      return crossesLineSegment(centerX, centerY, lastX, lastY, endX, endY, i, j, (double)centerX, (double)centerY, endX, endY, false, false);
   }

   public static boolean crossesSegmentAtAngle(int centerX, int centerY, int lastX, int lastY, int endX, int endY, int width, int height, double angle) {
      double nextX = (double)endX + PolarMath.polarX((double)width, angle);
      double nextY = (double)endY + PolarMath.polarY((double)height, angle);
      int prevX = (int)((double)endX + PolarMath.polarX((double)width, angle - 180.0D));
      int prevY = (int)((double)endY + PolarMath.polarY((double)height, angle - 180.0D));
      // For a horizontal angle only the x test runs, otherwise only the y test.
      boolean horizontal = isHorizontalAngle(angle);
      return crossesLineSegment(centerX, centerY, lastX, lastY, endX, endY, width, height, nextX, nextY, prevX, prevY, !horizontal, horizontal);
   }

   public static boolean crossesLineSegment(int centerX, int centerY, int lastX, int lastY, int endX, int endY, int width, int height, double nextX, double nextY, int prevX, int prevY, boolean steep, boolean shallow) {
      boolean result = true;
      int ion;
      // Lines parallel to an axis compare a single coordinate; sloped lines use the ellipse-scaled
      // crossing values below.
      if(centerX == endX) {
         if(centerY < endY) {
            result = lastY < centerY;
         } else {
            result = lastY > centerY;
         }
      } else if(centerY == endY) {
         if(centerX < endX) {
            result = lastX < centerX;
         } else {
            result = lastX > centerX;
         }
      } else {
         if(!steep) {
            ion = (int)((double)width * (double)width / ((double)height * (double)height) * (nextY * (double)(centerY - lastY) + (double)(endY * lastY) - (double)(endY * centerY)) / (nextX - (double)endX) + (double)centerX);
            if(centerX < prevX) {
               result = lastX < ion;
            } else {
               result = lastX > ion;
            }
         }

         // The y test runs only if the x test passed or was skipped, so both must hold.
         if(result && !shallow) {
            ion = (int)((double)height * (double)height / ((double)width * (double)width) * (nextX * (double)(centerX - lastX) + (double)(endX * lastX) - (double)(endX * centerX)) / (nextY - (double)endY) + (double)centerY);
            if(centerY < prevY) {
               result = lastY < ion;
            } else {
               result = lastY > ion;
            }
         }
      }

      return result;
   }

   public static void placeLabelAtAngle(HitRect label, int x, int y, int maxWidth, int maxHeight, double angle) {
      // The radius is the distance from (x, y) to (maxWidth, maxHeight).
      placeLabel(label, x, y, maxWidth, maxHeight, PolarMath.distance(x, y, maxWidth, maxHeight), angle);
   }

   public static void placeLabel(HitRect label, int x, int y, int maxWidth, int maxHeight, double radius, double angle) {
      placeRotatedLabel(label, x, y, maxWidth, maxHeight, radius, angle, (int)radius, (int)radius);
   }

   public static void placeRotatedLabel(HitRect label, int x, int y, int maxWidth, int maxHeight, double radius, double angle, int width, int height) {
      fitLabelInside(label, x, y, maxWidth, maxHeight);
      // Rounds the angle to the nearest degree: 44.6 becomes 45, which leaves the label where
      // fitLabelInside put it.
      int rounded = angle > 0.0D?(int)(angle + 0.5D):(int)(angle - 0.5D);
      if(rounded % 45 != 0) {
         int labelX = label.x;
         int labelY = label.y;
         int labelWidth = label.width;
         int labelHeight = label.height;
         // The polar y at 45 degrees, the offset at which interpolation ends at the label's pinned
         // position.
         double angleStep = PolarMath.polarY(radius, 45.0D);
         int newY;
         int newX;
         if(isHorizontalAngle(angle)) {
            double offsetY = PolarMath.polarY(radius, angle);
            newY = interpolateCoordinate(labelY, label.getHalfHeight(), offsetY, angleStep);
            newX = solveEllipseCoordinate(labelX, labelWidth, labelX > x, offsetY < 0.0D?newY + labelHeight:newY, y, x, width, height);
         } else {
            double offsetX = PolarMath.polarX(radius, angle);
            newX = interpolateCoordinate(labelX, label.getHalfWidth(), offsetX, angleStep);
            newY = solveEllipseCoordinate(labelY, labelHeight, labelY > y, offsetX < 0.0D?newX + labelWidth:newX, x, y, width, height);
         }

         label.setLocation(newX, newY);
      }

   }

   public static void fitLabelInside(HitRect label, int x, int y, int maxWidth, int maxHeight) {
      // The label ends at, centres on or starts at maxWidth depending on which side x lies. For
      // example, x = 50, maxWidth = 80 and width 20 give label.x = 80.
      label.x = x > maxWidth?maxWidth - label.width:(x == maxWidth?maxWidth - label.getHalfWidth():maxWidth);
      label.y = y > maxHeight?maxHeight - label.height:(y == maxHeight?maxHeight - label.getHalfHeight():maxHeight);
   }

   public static int solveEllipseCoordinate(int availableSpace, int maxSpace, boolean boundInternal, int coordinate, int point, int mirror, int maxWidth, int maxHeight) {
      // The point on the ellipse with half-axes maxWidth and maxHeight centred at (mirror, point),
      // on the side boundInternal picks. The far side also subtracts maxSpace so the label's far
      // edge touches it.
      double interpolated = boundInternal?Math.sqrt((double)(maxWidth * maxWidth) - (double)(maxWidth * maxWidth) / ((double)maxHeight * (double)maxHeight) * (double)((coordinate - point) * (coordinate - point))) + (double)mirror:-Math.sqrt((double)(maxWidth * maxWidth) - (double)(maxWidth * maxWidth) / ((double)maxHeight * (double)maxHeight) * (double)((coordinate - point) * (coordinate - point))) + (double)mirror - (double)maxSpace;
      // The label only ever moves outward. For example, half-axes of 50, coordinate - point = 30
      // and mirror 100 give 140, which beats an availableSpace of 130.
      return boundInternal?(interpolated > (double)availableSpace?(int)(interpolated + 0.5D):availableSpace):(interpolated < (double)availableSpace?(int)(interpolated + 0.5D):availableSpace);
   }

   public static int interpolateCoordinate(int labelY, int labelHeight, double angle, double angleStep) {
      // At an offset of angleStep the result is labelY. As a positive offset drops to 0 the label
      // slides up by its full size, and as a negative one rises to 0 it slides down by its full
      // size.
      return angle > 0.0D?(int)((double)labelY - (1.0D - angle / angleStep) * (double)labelHeight + 0.5D):(int)((double)labelY + ((double)labelHeight + angle / angleStep * (double)labelHeight) + 0.5D);
   }

   public static void buildArcPath(PointArray path, HitRect bounds, double startAngle, double sweep, boolean addOriginPoint) {
      // Only the half width is used, so the path is a circle even in a non-square rect.
      int radius = bounds.getHalfWidth();
      int offsetX = bounds.getCenterX();
      int offsetY = bounds.getCenterY();
      // Resets the reused path before filling it again.
      path.npoints = 0;
      if(addOriginPoint) {
         path.addPoint(offsetX, offsetY);
      }

      // Angular step between samples: finer for larger radii, kept within 3..12 degrees.
      int sampleStep = Math.max(3, Math.min(12, 12 - radius / 10));
      int t = 0;

      while(true) {
         // The clamp makes the last sample land exactly on startAngle + sweep; with a 7-degree
         // step through 360 the samples go 357, then 360.
         double angle = startAngle + Math.min((double)t, sweep);
         path.addPoint((int)((double)offsetX + (double)radius * MathUtil.cosDeg(angle) + 0.5D), (int)((double)offsetY + (double)radius * MathUtil.sinDeg(angle) + 0.5D));
         // A zero or negative sweep adds only the starting point.
         if((double)t >= sweep) {
            return;
         }

         t += sampleStep;
      }
   }
}
