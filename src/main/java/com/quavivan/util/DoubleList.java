package com.quavivan.util;

/**
 * Autoresizing list of doubles.
 *
 */
public class DoubleList extends com.quavivan.util.Obj {
    private int size;
    private double[] data;

    /**
     * Appends a element to list.
     *
     * @param value Value to append.
     */
    public int add(double value) {
        int index = this.size;
        this.resize(index + 1, false);
        this.data[index] = value;
        return index;
    }

    public void copy(Copyable source, CopyInfo info) {
        DoubleList dlist = (DoubleList) source;
        this.resetCapacity(dlist.size);
        this.size = dlist.size;
        if (this.size > 0) {
            System.arraycopy(dlist.data, 0, this.data, 0, this.size);
        }

    }

    /**
     * NaN counts as equal to NaN here, unlike ==.
     */
    public boolean equals(Copyable obj) {
        DoubleList dlist = (DoubleList) obj;
        if (this.size != dlist.size) {
            return false;
        } else {
            int i = this.size;

            do {
                if (i-- <= 0) {
                    return true;
                }
            } while (this.data[i] == dlist.data[i]
                    || Double.isNaN(this.data[i]) && Double.isNaN(dlist.data[i]));

            return false;
        }
    }

    public final int getSize() {
        return this.size;
    }

    /**
     * Get element value.
     *
     * @param index The index of returned value.
     */
    public double get(int index) {
        return this.data[index];
    }

    /**
     * Reset list capacity to specified size.
     *
     * @param capacity Size of the new capacity.
     */
    public void resetCapacity(int capacity) {
        // Allocates at least the given capacity and then sets size to 0. The array only grows
        // here, never shrinks.
        this.resize(capacity, false);
        this.resize(0, false);
    }

    /**
     * About a sixth of the size, kept between 4 and 1024.
     */
    public int getGrowth() {
        return Math.min(1024, Math.max(4, this.size / 6));
    }

    /**
     * Resize the list.
     *
     * @param newSize New size of the list.
     * @param exact True, if new size of the list is exact. False otherwise.
     */
    public void resize(int newSize, boolean exact) {
        int oldSize = this.data == null ? 0 : this.data.length;
        // Reallocation happens only to grow, or when exact asks for that precise length. size is
        // always set to newSize.
        if (oldSize < newSize || exact && oldSize != newSize) {
            int cap = newSize;
            if (!exact) {
                if (cap > oldSize) {
                    // For example, size 60 and capacity 60 growing to 61 gives capacity 70.
                    cap = oldSize + this.getGrowth();
                    if (cap < newSize) {
                        cap = newSize;
                    }
                } else {
                    cap = oldSize;
                }
            }

            if (cap != oldSize) {
                if (cap > oldSize) {
                    double[] data = new double[cap];
                    if (oldSize > 0) {
                        System.arraycopy(this.data, 0, data, 0, oldSize);
                    }

                    this.data = data;
                } else if (cap > 0) {
                    // A failed shrink leaves the larger array in place.
                    try {
                        double[] data = new double[cap];
                        System.arraycopy(this.data, 0, data, 0, cap);
                        this.data = data;
                    } catch (OutOfMemoryError e) {
                    }
                } else {
                    this.data = null;
                }
            }
        }

        this.size = newSize;
    }

    public void set(int index, double value) {
        this.data[index] = value;
    }
}
