package com.quavivan.util;

/**
 * A job that runs an Action and keeps what it threw.
 */
public abstract class JobBody extends JobStep {
	protected final Action action;
	private Throwable m_error;

	protected JobBody(Action action) {
		this.action = action;
	}

	/**
	 * Runs the action; a throwable goes to onFailure.
	 */
	public void run() {
		try {
			// A null action runs nothing and counts as a success.
			if (action != null)
				action.execute();
		} catch (Throwable t) {
			onFailure(t);
		}
	}

	/**
	 * Overrides must call this, or hasFailed stays false.
	 */
	protected void onFailure(Throwable error) {
		m_error = error;
	}

	public boolean hasFailed() {
		return m_error != null;
	}

	/**
	 * What the action threw, or null.
	 */
	public Throwable getError() {
		return m_error;
	}
}
