/*
 * Holds a sort specification and turns it into a row Comparator. setInfo copies the given
 * SortingModelInfo into the internal SortingModel and builds a parallel sortKeys array. Equality,
 * hashing and comparison go through that SortingModel. The comparator walks sortKeys in order,
 * comparing each key's field with the group-aware compareWithGroup and negating the result for
 * descending keys.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Group;
import com.quavivan.util.ObjConst;

import java.util.Comparator;

public class SortingModelImpl extends ObjConst implements SortingModel2 {
	private final SortingModel info = new SortingModel();
    private SortingModelSortInfo[] sortKeys;

	private final Group group;
    /**
	 * Creates a new sorting model instance
	 */
	public SortingModelImpl(Group f1Group, SortingModelInfo srtInfo) {
        group = f1Group;
        setInfo(srtInfo);
    }

    public boolean equals(final Object obj) {
        return compareObject(obj) == 0;
    }

    public boolean isSameModel(final SortingModel2 sort) {
		return sort instanceof SortingModelImpl && compare((SortingModelImpl)sort) == 0;
	}

	public Copyable clone(final CopyInfo copyInfo) {
		return new SortingModelImpl(group, getInfo());
	}

	public int compare(final Copyable other) {
		return compareObject(other);
	}

	public int compareObject(final Object o) {
		if (this == o) return 0;
		if (!(o instanceof SortingModel2)) {
			return 1; //cannot compare
		}
		SortingModel2 that = (SortingModel2) o;
		return this.info.compareSortInfos(that.getInfo());
	}

    public int hashCode() {
        return 29 * info.hashCode();
    }

    public String toString() {
        return info.toString();
    }

	public static boolean equals(SortingModel2 arg1, SortingModel2 arg2){
		return arg1 == null ? arg2 == null : arg1.isSameModel(arg2);
	}

// ------------------------------------------------------
//  methods of the SortingModel2 interface
// ------------------------------------------------------

	public void setInfo(final SortingModelInfo srtModel) {
		// The rebuild is skipped when the info is equal, so sortKeys changes only on a real
		// change.
		if(!info.equals(srtModel)) {
			info.set(srtModel);
			final int sortCount = info.getSortCount();
			sortKeys = new SortingModelSortInfo[sortCount];
			for(int sortInfo = 0; sortInfo < sortCount; ++sortInfo) {
				final SortingModelInfo.SortInfo rhs = srtModel.getSortInfo(sortInfo);
				sortKeys[sortInfo] = new SortingModelSortInfo(rhs);
			}
		}
	}

    /**
     * Returns a copy, so changes made by the caller do not reach this model.
     */
    public SortingModelInfo getInfo(){
		return  new SortingModel(info);
	}

	public int compareSortModel(SortingModel2 sort)
	{
        return info.indexOfDifference(sort.getInfo());
	}

	public int getSortCount(){
		return  info.getSortCount();
	}
	/**
	 * Field indexes are looked up once, from the first left row's metadata, and cached, so one
	 * comparator should only see rows with the same metadata. No-sort keys and names not found
	 * (index below 0) are skipped. For example, with A ascending and B descending, rows equal on A
	 * get the negated comparison of B.
	 */
	public Comparator getComparator() {
		return new Comparator() {
            private final Group group = SortingModelImpl.this.group;
            private final SortingModelImpl model = SortingModelImpl.this;

            private int[] fieldIndexes;

			public int compare(Object arg1, Object arg2) {
				if (sortKeys != null) {
					QueryRow leftRow = (QueryRow) arg1;
					QueryRow rightRow = (QueryRow) arg2;
					if(fieldIndexes == null){
						fieldIndexes = new int[sortKeys.length];
						QueryMetaData metaData = leftRow.getMetaData();
						for(int i = 0; i < sortKeys.length; i++){
							fieldIndexes[i] =  metaData.findFieldName(sortKeys[i].getKey());
						}
					}
					for (int i = 0; i < sortKeys.length; i++) {
						if (!SortingModelSortInfo.isNoSortKey(sortKeys[i])) {
							int fieldIndex = fieldIndexes[i];
							if (fieldIndex >= 0) {
								int result = leftRow.getValue(fieldIndex).compareWithGroup(rightRow.getValue(fieldIndex), group);
								if (result != 0) {
									if (SortingModelSortInfo.isDescendingKey(sortKeys[i])) {
										result = -result;
									}
									return result;
								}
							}
						}

					}
					return 0;
				}
				return 0;
			}

			public boolean equals(Object obj) {
				return obj instanceof SortingModelImpl && model.compare((SortingModelImpl) obj) == 0;
			}
		};
	}

    /**
     * Gives package code access to the key array without a public accessor.
     */
    static SortingModelSortInfo[] getSortKeys(SortingModelImpl sort) {
		return sort.sortKeys;
	}
}
