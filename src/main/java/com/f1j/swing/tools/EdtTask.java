package com.f1j.swing.tools;

import com.f1j.mvc.Adapter;
import com.quavivan.util.Obj;
import com.quavivan.util.TaskParent;
import com.quavivan.util.WaitListener;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class EdtTask extends Obj implements WaitListener, Runnable
{
	/** Current worker */
	private TaskRunner worker;

	/** Target component */
	private final Component component;

	/** Worker adapter */
	private final Adapter adapter;

	/** First parameter for title */
	private String name;

	/** Second parameter for title */
	private String title;

	/**
	    * Create the wait listener for deferred adapter operation.
	    * @param adapter to execute
	    */
	public EdtTask(Component component, Adapter adapter,
					String name, String title) {
		this.component = component;
		this.adapter = adapter;

		this.name = name;
		this.title = title;
	}

	public Adapter getAdapter() {return adapter;}
	public Component getComponent() {return component;}
	public String     getName() {return name;}
	public String     getTitle() {return title;}

	/** From interface WaitListener */
	public void signal(TaskParent parent) {
		// The worker is kept until wake, which finishes it and clears it.
		worker = createWorker(parent);
		worker.runit(getName(), getTitle());
	}

	/** Standard worker */
	protected TaskRunner createWorker(TaskParent parent) {
		return new TaskRunner(this, parent, getComponent(), getAdapter());
	}

	/** From interface WaitListener */
	public void wake() {
		Exception ex = null;

		// finish always runs on the event dispatch thread; other threads block until it is done.
		// Exceptions caught here are kept in a local and not rethrown.
		if (SwingUtilities.isEventDispatchThread()) {
			run();
		} else {
			try {
				SwingUtilities.invokeAndWait(this);
			} catch (InterruptedException _ex) {
				ex = _ex;
			} catch (InvocationTargetException _ex) {
				ex = _ex;
			}
		}
	}

	/** From interface Runnable */
	public void run() {
		// Calling run twice, or before signal, throws because the worker is null.
		worker.finish();
		worker = null;
	}
}
