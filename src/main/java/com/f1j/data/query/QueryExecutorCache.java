/*
 * Keeps at most one QueryExecutor for a Group, creating it on first request and reusing it until
 * clearExecutor drops it. The static getExecutor gets the cache from the shared FACTORY, whose
 * create method builds a new cache for a Group, and then asks that cache for its executor.
 */
package com.f1j.data.query;

import com.quavivan.util.Group;
import com.quavivan.util.GroupInstanceCache;
import com.quavivan.util.Obj;
import com.quavivan.util.WaitListener;

public class QueryExecutorCache extends Obj {
	private QueryExecutor executor = null;
	private final Group group;
	private static GroupInstanceCache FACTORY =
		new GroupInstanceCache() {
		protected Object create(Group key) {
			return new QueryExecutorCache(key);
		}
	};
	
	public QueryExecutorCache(Group group) {
		this.group = group;
	}

	public static QueryExecutorCache forGroup(Group group) {
		return (QueryExecutorCache) FACTORY.get(group);
	}

	public static QueryExecutor getExecutor(Group threadGroup, WaitListener waitListener) {
		return QueryExecutorCache.forGroup(threadGroup).ensureExecutor(threadGroup, waitListener);
	}
	
	Group getGroup() {
		return group;
	}

	/**
	 * Both arguments matter only when no executor exists yet, and later calls return the existing
	 * executor and ignore them. A null threadGroup gives an executor without a thread pool.
	 */
	public QueryExecutor ensureExecutor(Group threadGroup, WaitListener waitListener) {
		if (executor == null) {
			if (threadGroup == null) {
				executor = new QueryExecutor(this);
			} else {
				threadGroup.useThreadPool();
				executor = new QueryExecutor(this, threadGroup.getThreadPool());
			}
			executor.setWaiter(waitListener);
		}
		return executor;
	}

	/**
	 * The next ensureExecutor call then builds a new executor.
	 */
	protected void clearExecutor() {
		executor = null;
	}
}
