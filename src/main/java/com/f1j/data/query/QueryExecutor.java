package com.f1j.data.query;

import com.f1j.data.RefreshTask;
import com.quavivan.util.Action;
import com.quavivan.util.F1Exception;
import com.quavivan.util.TaskQueue;
import com.quavivan.util.ThreadPool;

/**
 * The query queue of one Group: a refresh runs as one batch, and the batch ends only when every
 * query job it submitted has finished.
 */
public class QueryExecutor extends TaskQueue implements QueryErrorSink {
	private final QueryExecutorCache owner;
	private Throwable failure;
	/** the count of the group's lock the outermost batch let go of while it waits */
	private int held;

	public QueryExecutor(QueryExecutorCache owner) {
		super();
		this.owner = owner;
		setContext(this);
	}

	public QueryExecutor(QueryExecutorCache owner, ThreadPool pool) {
		super(pool);
		this.owner = owner;
		setContext(this);
	}

	public QueryExecutorCache getOwner() {
		return owner;
	}

	/**
	 * Batches nest: only the outermost batch waits for the outstanding jobs, letting go of the
	 * group's lock while it waits (the jobs may need it), not while the jobs' callbacks run; it
	 * starts with no jobs and uncancelled, and ends by throwing the first failure of a callback.
	 */
	public void execute(RefreshTask task) throws Exception {
		// isBusy is true while an outer batch is running, so this batch is a nested one.
		boolean outermost = !isBusy();
		if (outermost) {
			synchronized (this) {
				jobs.clear();
				cancelled = false;
				failure = null;
			}
		}
		beginJob();
		try {
			task.run();
		} finally {
			// Only the outermost batch lets go of the group's lock before endJob waits. A nested
			// batch keeps it (held 0).
			held = outermost ? owner.getGroup().unwindLock() : 0;
			try {
				endJob();
			} finally {
				// The lock is taken back even when endJob throws. held is cleared so that
				// startJobs outside a wait restores nothing.
				owner.getGroup().rewindLock(held);
				held = 0;
			}
		}
		// Thrown only after the lock is held again.
		if (outermost && failure != null) {
			F1Exception.throwF1Exception(failure);
		}
	}

	/**
	 * Jobs start with the group's lock taken back, then the lock is let go again so the wait goes
	 * on without it.
	 */
	protected synchronized void startJobs() {
		owner.getGroup().rewindLock(held);
		try {
			super.startJobs();
		} finally {
			held = owner.getGroup().unwindLock();
		}
	}

	public synchronized void onError(Throwable t, Action action, QueryErrorCallback callback) {
		// Only the first failure is kept; later ones are dropped.
		if (failure == null) {
			failure = t;
		}
	}
}
