package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Copyable;
import com.quavivan.util.ObjConst;
import com.quavivan.util.StringHelpers;

import java.util.ArrayList;

/**
 * Encapsulates the SortingModel information.
 **/
public class SortingModel extends ObjConst implements SortingModelInfo {
	/**
	 * Sort keys in priority order; holds SortInfoImpl entries only.
	 */
	private final ArrayList sortInfos = new ArrayList();
/**
	 * Creates a new <code>SortingModel</code> instance.
	 */
	public SortingModel() {
		super();
	}
/**
	 * Creates a new <code>SortingModel</code> instance.
	 *
	 * @param info a <code>SortingModelInfo</code> value
	 */
	public SortingModel(SortingModelInfo info) {
		set(info);
	}
/**
	 * Gets the underlying SortingModel.
	 *
	 * @param info to be populated by 'this' sorting model.
	 */
	public void get(SortingModelInfo info) {
		if(info != null) {
			info.set(this);
		}
	}
/**
	 * Sets the underlying SortingModel.
	 *
	 * @param info a <code>SortingModelInfo</code> value
	 */
	public void set(SortingModelInfo info) {
		// Clearing first makes set replace the keys; passing this model itself would empty it
		// before copying.
		clear();
		add(info);
	}
/**
	 * Gets the number of sort keys.
	 *
	 * @return The number of sort keys.
	 */
	public int getSortCount() {
		return sortInfos.size();
	}
/**
	 * Implementation of the Copyable clone method.
	 *
	 * @param info copy information.
	 * @return a deep copy of the sorting model.
	 */
	public Copyable clone(CopyInfo info) {
		return new SortingModel(this);
	}
/********************************************************************************
	 * Compares the underlying sort keys.
	 *
	 * @param object the SortingModelInfo to compare to.
	 * @return true if the sort keys in both SortingModel are list equivalents, false otherwise.
	 */
	public boolean equals(Object object) {
		// Equality ignores everything except the ordered sort keys, matching hashCode below.
		return compareSortInfos(object) == 0;
	}
/*********************************************************************************
	 * Compares this object with the specified object.
	 *
	 * @param object the object to be compared.
	 * @return zero if both have equal sort keys in the same order, 1 otherwise.
	 */
	public int compareSortInfos(Object object) {
		// Walks both lists from the end; sc1 reaches -1 only when every pair matched.
		SortInfoImpl i1;
		SortInfo i2;
		SortingModelInfo m2;
		int sc1, sc2;

		if(this == object) {
			return 0;
		}
		if(object instanceof SortingModelInfo) {
			m2 = (SortingModelInfo)object;
			sc1 = getSortCount();
			sc2 = m2.getSortCount();
			// Lists of different length skip the loop, leave sc1 at least 0 and so return 1.
			if(sc1 == sc2) {
				// sc1 and sc2 move in step since they start equal.
				while(--sc1 >= 0) {
					i1 = getSortInfoImpl(sc1);
					i2 = m2.getSortInfo(--sc2);
					if(i1.compareSortInfo(i2) != 0) {
						break;
					}
				}
			}
			if (sc1 < 0) {
				return 0;
			}
		}
		// Non-SortingModelInfo objects and any mismatch give 1; there is no ordering, only equal
		// or not.
		return 1;
	}
/*********************************************************************************
	 * Compare two SortingModels
	 * @param o the SortingModel to compare to.
	 * @return Zero if the sorting models have the same sort keys, 1 otherwise.
	 */
	public int compare(Copyable o) {
		return((o == this) || ((o instanceof SortingModelInfo) && (compareSortInfos(o) == 0))) ? 0 : 1;
	}
/****************************************************************
	 * Whether a sorting model is empty.
	 *
	 * @return true if the sorting model is empty.
	 */
	public boolean isEmpty() {
		return(getSortCount() == 0);
	}
/***************************************************************
	 * Overriden hashCode method.
	 *
	 * @return the sorting model hashCode.
	 */
	public int hashCode() {
		// Same keys in the same order give the same list hash, so hashCode agrees with equals.
		return (getSortCount() * 31) + sortInfos.hashCode();
	}
/*********************************************************************************
	 * Adds all the sort keys in the input sorting model.
	 *
	 * @param info the sort keys to add.
	 */
	public void add(SortingModelInfo info) {
		SortingModelInfo src = info;
		SortInfo sik;
		int ii = 0;
		int ts;

		if(info != null) {
			ts = src.getSortCount();

			// Keys already present are skipped, so a key appears at most once when added this way;
			// the existing direction wins.
			for(ii = 0; ii < ts; ii++) {
				sik = src.getSortInfo(ii);
				if(findSortKey(sik.getKey()) < 0) {
					add(sik.getKey(), sik.getSortType());
				}
			}
		}
	}
/**
	 * Adds a sort key to this sorting model.
	 *
	 * @param key the name of the new sort key.
	 * @param sortType the sort direction
	 * @return The new SortInfo.
	 */
	public SortInfo add(String key, ESortType sortType) {
		// Unlike add(SortingModelInfo), this does not check for a duplicate key.
		SortInfoImpl sik = new SortInfoImpl(key, sortType);
		sortInfos.add(sik);
		return sik;
	}

	public SortInfo add(SortInfo _sk)
	{
		return this.add(_sk.getKey(), _sk.getSortType());
	}

/**
	 * Returns the sort key at specified index.
	 *
	 * @param pos the position of the sort key to be retrieved.
	 * @return the sort key at position 'pos'.
	 * @exception IndexOutOfBoundsException when 'pos' is less than zero or
	 * not less than the number of sort keys;
	 */
	SortingModel.SortInfoImpl getSortInfoImpl(int pos) {
		return(SortInfoImpl)sortInfos.get(pos);
	}
	
/**
	 * Returns the sort key at specified index.
	 *
	 * @param pos the position of the sort key to be retrieved.
	 * @return the sort key at position 'pos'.
	 * @exception IndexOutOfBoundsException when 'pos' is less than zero or
	 * not less than the number of sort keys;
	 */
	public SortInfo getSortInfo(int pos) {
		return(SortInfo)sortInfos.get(pos);
	}
/**
	 * Finds the index of a sort key.
	 *
	 * @param id the sort key to find.
	 * @return The index of the sort key if found, otherwise -1.
	 */
	public int findSortKey(String id) {
		int cnt;

		cnt = getSortCount();

		// Searches from the end and returns -1 when not found, because the loop stops at -1.
		while(--cnt >= 0) {
			// Throws NullPointerException if a stored key is null.
			if(getSortInfo(cnt).getKey().equals(id)) {
				break;
			}
		}
		return cnt;
	}
/**
	 * Removes a sort key.
	 *
	 * @param key the name of the sort key to be removed.
	 */
	public void removeSortKey(String key) {
		int cnt = findSortKey(key);
		if(cnt >= 0) {
			sortInfos.remove(cnt);
		}
	}
/**
	 * Removes all of the sort keys.
	 */
	public void clear() {
		sortInfos.clear();
	}

	/**
	 * Returns the first position at which this model's keys stop matching sm's, or sm's key count
	 * when all of sm's keys match. Example: this has keys A, B and sm has A, C, D, giving 1. sm
	 * must be a SortingModel or the cast fails.
	 */
	public int indexOfDifference(SortingModelInfo sm) {
		SortingModel other = (SortingModel) sm;
		if ((this == sm) || (this.sortInfos == other.sortInfos)) {
			return other.sortInfos.size();
		}
		if (this.sortInfos == null) {
			return 0;
		}
		for (int i = 0; i < other.sortInfos.size(); i++) {
			// Stops when this model runs out of keys before sm does.
			if (i == this.sortInfos.size() || !((SortInfoImpl) this.sortInfos.get(i)).matchesSortInfo((SortInfoImpl) other.sortInfos.get(i))) {
				return i;
			}
		}

		return other.sortInfos.size();
	}

	/**
	 * A copy of the sort keys, to change and set back.
	 */
	public SortingModelInfo getSortingModelInfo() {
		return new SortingModel(this);
	}

	/**
	 * Replaces the sort keys.
	 */
	public void setSortingModelInfo(SortingModelInfo info) throws F1Exception {
		set(info);
	}

	public String toString() {
		return super.toString();
	}
	public static class SortInfoImpl extends ObjConst implements SortInfo
	{
		private String key;
		private ESortType sortType;

		public SortInfoImpl()
		{
			// A default entry has a null key and ascending order.
			reset();
		}

		public SortInfoImpl(String name, ESortType sortType)
		{
			this.key = name;
			this.sortType = sortType;
		}

		public SortInfoImpl(SortInfo si)
		{
			set(si);
		}

		public void get(SortInfo info)
		{
			if (info != null)
			{
				info.set(this);
			}
		}

		public void set(SortInfo info)
		{
			// Null resets to the defaults instead of failing.
			if(info == null) {
				reset();
			} else {
				setKey(info.getKey());
				setSortType(info.getSortType());
			}
		}

		public void reset()
		{
			setKey(null);
			setSortType(ESortType.Ascending);
		}

		public boolean equals(Object object)
		{
			return compareSortInfo(object) == 0;
		}

		public int compareSortInfo(Object obj)
		{
			if (this == obj) {
				return 0;
			}
			if (obj instanceof SortInfo) {
				SortInfo si = (SortInfo)obj;
				// StringHelpers.equals is used so that two null keys compare equal.
				if ((getSortType() == si.getSortType()) && StringHelpers.equals(getKey(), si.getKey())) {
					return 0;
				}
			}
			return 1;
		}

		public Copyable clone(CopyInfo ci)
		{
			return new SortingModel.SortInfoImpl(this);
		}

		public int hashCode()
		{
			// Throws NullPointerException if sortType was set to null.
			return (29 * ((key != null ? key.hashCode() : 0))) + sortType.hashCode();
		}

		public String getKey()
		{
			return key;
		}

		public void setKey(String key)
		{
			this.key = key;
		}

		public ESortType getSortType()
		{
			return sortType;
		}

		public void setSortType(ESortType sortType)
		{
			this.sortType = sortType;
		}
		
		/**
		 * Check if the descriptors match.
		 * @param d The sort descriptor to compare with.
		 * @return True if the descriptors match.
		 */
		public boolean matchesSortInfo(SortInfo d)
		{
			// Keys match when the types need no re-sort and the keys are equal; a null key here
			// throws.
			return this == d || (!sortType.shouldSort(d.getSortType()) && key.equals(d.getKey()));
		}
	}
}
