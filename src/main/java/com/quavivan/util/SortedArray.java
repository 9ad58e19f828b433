/*
 * Keeps Array elements in an order set by flag bits and an optional GroupCell comparator, and
 * finds them with a search that starts from a cached cursor index. setSortOptions and its
 * shortcuts update the flags and, when sorting is on, re-sort through sortElements. binarySearch
 * leaves the cursor at a match or, in sorted mode, at the insertion point, which insertSorted then
 * uses. Without the sorted bit, searches become linear scans. The keyed and unique-only bits
 * decide when duplicates are removed or an insertion returns an existing equal element.
 */
package com.quavivan.util;

public class SortedArray extends Array {

    public SortedArray(Class cls) {
        super(cls);
    }

    public void setSorted(boolean sorted) {
        setSortOptions(sorted, false, null);
    }

    // A non-null comparator always triggers a re-sort.
    public void setSortOptions(boolean sorted, boolean descending, GroupCell cell) {
        if (sorted != isSorted() || descending != isDescending() || cell != comparator
            || cell != null) {
            // Flags and comparator change only inside this branch. Turning sorting off keeps the
            // current order.
            setFlag(sorted, 1);
            setFlag(descending, 2);
            comparator = cell;
            if (sorted) {
                sortElements(descending, comparator);
            }
        }
    }

    private void setFlag(boolean set, int mask) {
        if (set) {
            flags |= mask;
        } else {
            flags &= ~mask;
        }
    }

    /**
     * Switching the keyed bit off removes duplicate elements at once. The unique-only bit is set
     * on each call, whether or not keyed changed.
     */
    public void setIndexed(boolean keyed, boolean unique) {
        if (isKeyed() != keyed) {
            setFlag(keyed, 4);
            if (!keyed) {
                dedupe();
            }
        }
        setFlag(unique, 8);
    }

    // Removes equal elements; optionally returns how many copies each remaining element had.
    public int[] removeDuplicates(boolean returnCounts) {
        IntArrayList counts = null;
        if (returnCounts) {
            counts = new IntArrayList();
            counts.setCapacity(count);
        }
        if (count > 1) {
            if (isSorted()) {
                int i = 0;
                // In sorted order equal elements are adjacent, so each group collapses to its
                // first element and i steps back by the removed amount. For [1,1,1,2] it removes
                // two elements, sets i to 1, and gives counts [3,1].
                while (i < count) {
                    int j = i;
                    Element2 element = get(i);
                    i++;
                    for (; i < count && compare(element, get(i)) == 0; i++) {
                        ;
                    }
                    int l = i - j;
                    if (l > 1) {
                        remove(j + 1, l - 1);
                        i -= l - 1;
                    }
                    if (returnCounts) {
                        counts.add(l);
                    }
                }

            } else {
                // Without sorting, binarySearch scans linearly, so each later copy of element i is
                // found and removed one at a time. The count is the element itself plus each
                // removal.
                for (int i = 0; i < count; i++) {
                    Element2 element1 = get(i);
                    int j1 = 1;
                    for (int i1 = binarySearch(element1, i + 1, count - 1); i1 >= 0; j1++) {
                        remove(i1, 1);
                        i1 = binarySearch(element1, i + 1, count - 1);
                    }
                    if (returnCounts) {
                        counts.add(j1);
                    }
                }

            }
            if (returnCounts) {
                counts.shrink();
            }
        } else
        if (count == 1 && returnCounts) {
            counts.add(1);
        }
        if (returnCounts) {
            return counts.toArray();
        } else {
            return null;
        }
    }

    private void dedupe() {
        removeDuplicates(false);
    }

    /**
     * Passes its argument as the keyed bit and always sets the unique-only bit.
     */
    public void setUnique(boolean unique) {
        setIndexed(unique, true);
    }

    public boolean isSorted() {
        return (flags & 1) != 0;
    }

    public boolean isDescending() {
        return (flags & 2) != 0;
    }

    public boolean isKeyed() {
        return (flags & 4) != 0;
    }

    public boolean isUniqueOnly() {
        return (flags & 8) != 0;
    }

    /**
     * Returns the index of the inserted element, or of an equal one already present when
     * unique-only applies without keyed. An empty array just appends.
     */
    public int insertSorted(Element2 element) {
        if (count > 0) {
            // -79 marks that no lookup has been done yet
            int i = -79;
            boolean keyed = isKeyed();
            if (!keyed && isUniqueOnly()) {
                i = indexOf(element);
                if (i >= 0) {
                    return i;
                }
            }
            if (isSorted()) {
                // Sorted insertion uses the cursor that a search leaves at the insertion point or
                // at an equal element. A search is run here if the unique check above didn't
                // already run one.
                if (i == -79) {
                    indexOf(element);
                }
                insert(element, cursor);
                return cursor;
            }
            // Keyed but unsorted arrays grow by one and store the element at the end.
            if (keyed) {
                int j = count;
                setSize(j + 1, false);
                elements[j] = element;
                return j;
            }
        }
        return add(element);
    }

    @Override
    public Copyable clone(CopyInfo copyinfo) {
        SortedArray sortedarray = new SortedArray(getElementClass());
        sortedarray.copy(this, copyinfo);
        return sortedarray;
    }

    @Override
    public void copy(Copyable copyable, CopyInfo copyinfo) {
        super.copy(copyable, copyinfo);
        SortedArray sortedarray = (SortedArray)copyable;
        flags = sortedarray.flags;
        comparator = sortedarray.comparator;
    }

    private int compare(Element2 element, Element2 element1) {
        return compareElements(element, element1, comparator);
    }

    public void sort() {
        setSortOptions(true, false, null);
    }

    /**
     * Sorts in the given direction; it does not touch the keyed flag.
     */
    public void sort(boolean descending) {
        setSortOptions(true, descending, null);
    }

    public void setComparator(GroupCell cell) {
        setSortOptions(true, false, cell);
    }

    /**
     * Searches the whole array; with no elements the range is empty and the result is -1.
     */
    public int indexOf(Element2 element) {
        return binarySearch(element, 0, count - 1);
    }

    // Checks the cached cursor first, then searches [low, high]; on a miss in sorted
    // mode the cursor is left at the insertion point.
    private int binarySearch(Element2 element, int low, int high) {
        // A hit on the cached cursor returns without searching. A miss there halves the range in
        // sorted mode, with descending order flipping the comparison's sign.
        if (cursor >= low && cursor <= high) {
            int k = compare(element, elements[cursor]);
            if (k == 0) {
                return cursor;
            }
            if (isSorted()) {
                if (isDescending()) {
                    k = -k;
                }
                if (k < 0) {
                    high = cursor - 1;
                } else {
                    low = cursor + 1;
                }
            }
        }
        if (isSorted()) {
            boolean descending = isDescending();
            while (low <= high) {
                int mid = (low + high) / 2;
                int result = compare(element, elements[mid]);
                if (result == 0) {
                    cursor = mid;
                    return mid;
                }
                if (descending) {
                    result = -result;
                }
                if (result < 0) {
                    high = mid - 1;
                } else {
                    low = mid + 1;
                }
            }
            // The loop ends with low > high, so the cursor becomes low, the insertion point.
            // Searching 25 among 10, 20, 30 moves low to 2 and high to 1, leaving cursor 2.
            cursor = high >= low ? high : low;
            return -1;
        }
        int j1 = low;
        do {
            if (j1 > high) {
                break;
            }
            if (compare(element, elements[j1]) == 0) {
                cursor = j1;
                return j1;
            }
            j1++;
        } while (true);
        // Unsorted misses reset the cursor to 0.
        cursor = 0;
        return -1;
    }

    // bit 1: sorted, 2: descending, 4: keyed, 8: unique only
    private byte flags = 1;
    /**
     * Index of the last match or insertion point, shared between searches and insertSorted.
     */
    private int cursor;
    /**
     * Cell passed to compareElements; it is null after sort or setSorted.
     */
    private GroupCell comparator;
}
