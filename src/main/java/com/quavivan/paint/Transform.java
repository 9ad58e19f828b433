/*
 * Declares an abstract transform API for composing, inverting, rotating, scaling and translating,
 * and for applying the transform to point arrays and Offset values, with all behaviour left to
 * subclasses. transformPoints takes separate input and output arrays, each with its own start
 * offset.
 */
package com.quavivan.paint;

import com.quavivan.util.Obj;

public abstract class Transform extends Obj {

    public abstract Transform createInverse();

    public abstract void preMultiply(Transform transform1);

    public abstract void multiply(Transform inTransform2);

    public abstract void setFrom(Transform inTransform2);

    public abstract void setToIdentity();

    public abstract void transformPoints(double[] inPoints, int inOffSet,
                                         double[] outPoints, int outOffset, int numTransforms);

    public abstract void transformOffset(Offset offset);

    public abstract void rotate(double angle);

    public abstract void setRotation(double inDegrees);

    public abstract void setRotationAbout(double valueDegrees, long centerH, long centerV);

    public abstract void scale(double scaleH, double scaleV);

    public abstract void setTranslation(long inOffsetH, long inOffsetV);

    public abstract void translateBy(long inOffsetH, long inOffsetV);
}
