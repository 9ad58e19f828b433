package com.f1j.data.query;

import com.f1j.data.RefreshTask;
import com.quavivan.util.TaskQueue;
import com.quavivan.util.ThreadPool;

/**
 * The query queue of one Group: a refresh runs as one batch, and the batch ends only when every
 * query job it submitted has finished.
 */
public class QueryExecutor extends TaskQueue {
	private final QueryExecutorCache owner;

	public QueryExecutor(QueryExecutorCache owner) {
		super();
		this.owner = owner;
	}

	public QueryExecutor(QueryExecutorCache owner, ThreadPool pool) {
		super(pool);
		this.owner = owner;
	}

	public QueryExecutorCache getOwner() {
		return owner;
	}

	/**
	 * Batches nest: only the outermost batch waits for the outstanding jobs.
	 */
	public void execute(RefreshTask task) throws Exception {
		beginJob();
		try {
			task.run();
		} finally {
			endJob();
		}
	}
}
