/*
 * Keeps ints in a growable array whose length can exceed size, under three modes. sorted keeps
 * ascending order, allowDuplicates decides whether equal values get their own slots, and counting
 * keeps a parallel counts array of how often each value was added. add, indexOf and
 * removeDuplicates all go through search, which caches its last hit or insertion point in
 * lastIndex. Inserts, removals and swaps move counts together with values.
 */
package com.quavivan.util;

/**
 * Class for operating on group of integers.
 *
 */
public class IntArrayList extends com.quavivan.util.Obj {
    private int[] values = null;
    private int[] counts = null;
    private int size = 0;
    private boolean sorted = false;
    private boolean counting = false;
    private boolean allowDuplicates = true;
    /**
     * Holds the last search hit or, after a sorted miss, the insertion point; add reads it right
     * after searching to know where to insert.
     */
    private int lastIndex = 0;

    public IntArrayList() {
    }

    /**
     * The order matters: values are sorted first, counts then start at 1 per slot, and only then
     * are duplicates removed, so their copies add to the surviving counts.
     */
    public IntArrayList(int[] values, boolean sorted, boolean allowDuplicates, boolean counting) {
        if (values == null || values.length == 0) {
            this.setSize(0);
        } else {
            this.setSize(values.length);
            System.arraycopy(values, 0, this.values, 0, values.length);
        }
        this.setSorted(sorted);
        this.setCounting(counting);
        this.setAllowDuplicates(allowDuplicates);
    }

    public int add(int index) {
        // The search is skipped only for an unsorted list that allows duplicates, where the value
        // is simply appended.
        int ix = (this.allowDuplicates && !this.sorted) ? -1 : this.indexOf(index);

        // A value that is found while duplicates are disallowed takes no new slot; only its count
        // goes up, if counting, and its existing index is returned.
        if (ix < 0 || this.allowDuplicates) {
            this.grow(1);

            if (this.sorted) {
                // On a miss, search left lastIndex at the insertion point, and the tail shifts
                // right. Adding 6 to [2, 5, 9] gives lastIndex 2, moves 9 to slot 3 and yields [2,
                // 5, 6, 9]. An allowed duplicate goes at the found index.
                if (ix < 0) {
                    ix = this.lastIndex;
                }

                for (int i = this.size - 1; i > ix; i--) {
                    this.values[i] = this.values[i - 1];

                    if (this.counting) {
                        this.counts[i] = this.counts[i - 1];
                    }
                }
            } else {
                ix = this.size - 1;
            }

            this.values[ix] = index;

            if (this.counting) {
                this.counts[ix] = 1;
            }
        } else if (this.counting) {
            ++this.counts[ix];
        }

        return ix;
    }

    public void clear() {
        this.setSize(0);
    }

    public Copyable clone(CopyInfo info) {
        IntArrayList alist = new IntArrayList();
        alist.copy(this, info);
        return alist;
    }

    /**
     * Returns 0 for equal contents and -1 otherwise, never a positive order; counts are compared
     * only when this list is counting.
     */
    public int compare(Copyable obj, CopyInfo info) {
        IntArrayList alist = (IntArrayList) obj;
        if (this.size != alist.size) {
            return -1;
        } else {
            for (int i = 0; i < this.size; ++i) {
                if (this.values[i] != alist.values[i] || this.counting && this.counts[i] != alist.counts[i]) {
                    return -1;
                }
            }

            return 0;
        }
    }

    /**
     * The new arrays are exactly the source size, and counts are copied only when the source is
     * counting.
     */
    public void copy(Copyable source, CopyInfo info) {
        super.copy(source, info);
        IntArrayList fobj = (IntArrayList) source;
        this.values = new int[fobj.size];
        if (fobj.size > 0) {
            System.arraycopy(fobj.values, 0, this.values, 0, fobj.size);
        }
        this.size = fobj.size;
        this.sorted = fobj.sorted;
        this.counting = fobj.counting;
        this.allowDuplicates = fobj.allowDuplicates;
        if (this.counting) {
            this.counts = new int[fobj.size];
            if (fobj.size > 0) {
                System.arraycopy(fobj.counts, 0, this.counts, 0, fobj.size);
            }
        }

    }

    public int indexOf(int index) {
        return this.search(index, 0, this.size - 1);
    }

    public int[] toArray() {
        // Shrinking first makes the array length equal size, so the internal array itself is
        // returned. An empty list returns null, because zero capacity drops the array.
        this.shrink();
        return this.values;
    }

    public int getCount(int index) {
        return this.counts == null ? -1 : this.counts[index];
    }

    public int get(int index) {
        return this.values[index];
    }

    public int getSize() {
        return this.size;
    }

    public boolean isEmpty() {
        return this.size == 0;
    }

    public void removeAt(int index) {
        for (int i = index; i < this.size - 1; ++i) {
            this.values[i] = this.values[i + 1];
            if (this.counting) {
                this.counts[i] = this.counts[i + 1];
            }
        }

        --this.size;
        this.values[this.size] = -1;
        if (this.counting) {
            this.counts[this.size] = 0;
        }

    }

    public void setAllowDuplicates(boolean allowDuplicates) {
        if (allowDuplicates != this.allowDuplicates) {
            this.allowDuplicates = allowDuplicates;
            if (!allowDuplicates) {
                this.removeDuplicates();
            }
        }

    }

    public void setCounting(boolean counting) {
        if (counting != this.counting) {
            this.counting = counting;
            // Counts cover the whole backing array and all start at 1, treating every existing
            // slot as one occurrence. Turning counting off discards them.
            if (counting && this.values != null) {
                this.counts = new int[this.values.length];

                for (int i = 0; i < this.counts.length; ++i) {
                    this.counts[i] = 1;
                }
            } else {
                this.counts = null;
            }
        }

    }

    public void setCount(int index, int count) {
        this.counts[index] = count;
    }

    public void set(int index, int value) {
        this.values[index] = value;
    }

    public void setSorted(boolean sorted) {
        if (sorted != this.sorted) {
            this.sorted = sorted;
            // Turning sorting on runs a selection sort; turning it off keeps the current order.
            if (sorted) {
                this.sortValues();
            }
        }

    }

    public void shrink() {
        this.setCapacity(this.size);
    }

    public void setCapacity(int size) {
        // Only the values length is checked. Capacity 0 drops both arrays; other sizes copy the
        // common prefix and resize counts only when counting.
        if (this.values == null || this.values.length != size) {
            if (size == 0) {
                this.values = null;
                this.counts = null;
            } else {
                int[] prevValues = this.values;
                this.values = new int[size];
                if (prevValues != null) {
                    System.arraycopy(prevValues, 0, this.values, 0, Math.min(prevValues.length, size));
                }

                if (this.counting) {
                    int[] prevCounts = this.counts;
                    this.counts = new int[size];
                    if (prevCounts != null) {
                        System.arraycopy(prevCounts, 0, this.counts, 0, Math.min(prevCounts.length, size));
                    }
                }

            }
        }
    }

    private void setSize(int size) {
        this.setCapacity(size);
        this.size = size;
    }

    private void swap(int i1, int i2) {
        if (i1 != i2) {
            int val = this.values[i1];
            this.values[i1] = this.values[i2];
            this.values[i2] = val;
            if (this.counting) {
                val = this.counts[i1];
                this.counts[i1] = this.counts[i2];
                this.counts[i2] = val;
            }
        }

    }

    private void sortValues() {
        for (int i = 0; i < this.size - 1; ++i) {
            int imin = i;

            for (int j = i + 1; j < this.size; ++j) {
                if (this.values[imin] > this.values[j]) {
                    imin = j;
                }
            }

            this.swap(i, imin);
        }

    }

    private int search(int index, int first, int last) {
        // The cached lastIndex answers directly when it lies in range and still holds the value,
        // and on an empty list this range test keeps values from being read. Otherwise a sorted
        // list uses binary search, while an unsorted list scans linearly and resets lastIndex to 0
        // on a miss.
        if (this.lastIndex < first || this.lastIndex > last || index != this.values[this.lastIndex]) {
            if (this.sorted) {
                while (first <= last) {
                    int i = (first + last) / 2;
                    int val = this.values[i];
                    if (index == val) {
                        this.lastIndex = i;
                        return i;
                    }

                    if (index < val) {
                        last = i - 1;
                    } else {
                        first = i + 1;
                    }
                }

                // After the loop last is first-1, so the insertion point is first; for 4 in [2, 5]
                // it is 1.
                this.lastIndex = last < first ? first : last;
                return -1;
            } else {
                while (first <= last) {
                    if (index == this.values[first]) {
                        this.lastIndex = first;
                        return first;
                    }

                    ++first;
                }

                this.lastIndex = 0;
                return -1;
            }
        } else {
            return this.lastIndex;
        }
    }

    private void removeDuplicates() {
        if (this.size > 1) {
            for (int i = 0; i < this.size; ++i) {
                // Each later copy of values[i] is removed one at a time, searching only past i,
                // and counts[i] gains one for each removed copy.
                for (int idx = this.search(this.values[i], i + 1, this.size - 1); idx >= 0;
                     idx = this.search(this.values[i], i + 1, this.size - 1)) {
                    this.removeAt(idx);
                    if (this.counting) {
                        ++this.counts[i];
                    }
                }
            }
        }

    }

    private void grow(int count) {
        if (this.size == 0) {
            // An empty list gets capacity 8. Otherwise, once size passes the array length,
            // capacity becomes the smaller of double the size and size plus 1024, so growing 8
            // slots to size 9 gives 18.
            this.setCapacity(8);
            this.size = count;
        } else {
            this.size += count;
            if (this.size > this.values.length) {
                this.setCapacity(Math.min(this.size << 1, this.size + 1024));
            }
        }

    }

    public String toString() {
        return super.toString();
    }
}
