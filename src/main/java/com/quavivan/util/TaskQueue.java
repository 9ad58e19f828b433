/*
 * Wraps each Action in a job that counts itself in jobCount while it runs. The job is then either
 * handed to a ThreadPool or run on the calling thread. When the busy count drops to zero, endJob
 * starts a thread that waits for jobCount to reach zero and gives it three seconds. If jobs are
 * still outstanding it tells the WaitListener through a Handshake, then runs every stored job's
 * callbacks. jobs, jobCount and cancelled are used under the queue's monitor, which the jobs lock
 * too.
 */
package com.quavivan.util;

import com.f1j.data.query.QueryErrorCallback;
import com.f1j.data.query.QueryErrorSink;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Runs jobs on a thread pool and keeps count of the jobs that are still outstanding.
 */
public class TaskQueue extends Obj implements TaskParent, Runnable
{
  protected static TaskQueue instance      = null;
  protected final ThreadPool pool;
  protected final Vector     jobs          = new Vector();
  /**
   * Raised by beginJob and lowered by endJob; the calls must pair, since only the drop to zero
   * starts the wait for jobs.
   */
  protected int              busyCount     = 0;
  protected int              jobCount      = 0;
  /**
   * Set once by execute and never cleared here, so a later execute does nothing and executeNow
   * skips handleError.
   */
  protected boolean          cancelled     = false;
  private Handshake          handshake     = null;
  protected WaitListener     waiter        = null;
  protected TaskParent       parent        = null;
  protected QueryErrorSink       context       = null;

  public TaskQueue()
  {
    this(16);
  }

 /**
  * Create a new TaskQueue, with the specified size.
  * @param size the maximum number of pool threads
  */
  public TaskQueue(int size)
  {
    this(new ThreadPool(0, size));
  }

  /**
   * Create a new TaskQueue that submits jobs to
   *  the supplied ThreadPool.
   */
  public TaskQueue(ThreadPool pool)
  {
    this.pool = (pool != null) ? pool : new ThreadPool(0, 16);
  }

  /**
   * Set the context for this TaskQueue.
   * The context is told about errors thrown by the jobs.
   * @param context the context for this queue
   */
  public void setContext(QueryErrorSink context)
  {
    this.context = context;
  }

  /**
   * Get the context for this TaskQueue.
   * @return the context for this queue
   */
  public QueryErrorSink getContext()
  {
    return context;
  }

  public void beginJob()
  {
    busyCount++;
  }

  public void endJob()
  {
    busyCount--;
    // E.g. two beginJob calls then one endJob leave the count at 1 and do nothing; the second
    // endJob reaches 0 and starts the wait.
    if (!isBusy())
    {
      // A fresh Handshake starts with all flags false, so the previous round's flags cannot skip
      // this one.
      handshake = new Handshake();
      // startWorker returns only after the wait thread ends or three seconds pass, and longer if
      // the listener is signalled, so startJobs' callbacks come afterwards.
      startWorker();
      startJobs();
    }
    return;
  }

  /**
   * Every created job is kept in jobs until startJobs has run its callbacks, and counted in
   * jobCount; the count only drops when a pending
   * job finishes, so a job that never runs keeps the queue outstanding.
   */
  protected synchronized JobStep createJob(Action action, QueryErrorCallback jobCallback)
  {
    final JobBody job =
      new JobBody(action)
      {
        protected QueryErrorCallback callback;
        // Only a pending job lowers jobCount in finish, so finishing twice, or failing and then
        // finishing, counts once.
        protected boolean     pending = false;
        private final TaskQueue queue = TaskQueue.this;

        {
          this.callback = jobCallback;
        }

        // Forwards the failure with the action and callback to the context, then releases the
        // job's count so a failed job does not hold awaitJobs.
        protected void onFailure(Throwable error)
        {
          super.onFailure(error);
          if(queue.getContext()!=null)
            queue.getContext().onError(error,super.action, this.callback);
          finish();
        }

        public void run()
        {
          // Marking before the body runs is what lets the finish after it lower jobCount.
          markPending();
          super.run();
          finish();
        }

        public boolean isPending()
        {
          synchronized (queue)
          {
            return this.pending;
          }
        }

        public void markPending()
        {
          synchronized (queue)
          {
            if (!isPending())
            {
              this.pending = true;
            }
          }
        }

        private void finish()
        {
          synchronized (queue)
          {
            if (isPending())
            {
              this.pending = false;
              queue.jobCount--;
              queue.notifyAll();
            }
          }

        }

        // Called by startJobs under the queue lock: handleError runs only if the queue is not
        // cancelled and the job has not failed, while reportFatal runs in either case.
        public void executeNow()
        {
          if (this.callback != null)
          {
            synchronized (queue)
            {
              if (!queue.isCancelled() && !hasFailed())
              {
                try
                {
                  this.callback.handleError(getError());
                }
                catch (Throwable error)
                {
                  onFailure(error);
                }
              }
              reportFatal();
            }
          }
        }

        // Called by execute for each stored job; only a running job that has not failed gets
        // handleWarning, and its count is released first so awaitJobs can return without it.
        public void executeAsync()
        {
          if (this.callback != null)
          {
            synchronized (queue)
            {
              if (isPending() && !hasFailed())
              {
                finish();
                try
                {
                  this.callback.handleWarning(getError());
                }
                catch (Throwable error)
                {
                  onFailure(error);
                }
              }
            }
          }
        }

        protected void reportFatal()
        {
          // A pending job is still running, so handleFatal reaches only jobs that have finished,
          // failed or never started.
          if (this.callback != null && !isPending())
          {
            try
            {
              this.callback.handleFatal(getError());
            }
            catch (Throwable error)
            {
              onFailure(error);
            }
          }
        }
      };

    this.jobs.add(job);
    this.jobCount++;

    return job;
  }

  /**
   * With a null action no job is created, counted or handed to the pool.
   */
  public synchronized void submit(Action action, QueryErrorCallback callback)
  {
    if (action != null)
    {
      JobStep job = createJob(action, callback);
      this.pool.invokeLater(job);
    }
  }

  /**
   * Synchronously run jobs.
   */
  public synchronized void runNow(Action action, QueryErrorCallback callback)
  {
    // Runs on the calling thread while holding the queue's monitor; the job's own locks on the
    // queue re-enter it.
    createJob(action, callback).run();
  }

  public boolean isBusy()
  {
    return getBusyCount() > 0;
  }

  public int getBusyCount()
  {
    return this.busyCount;
  }

  protected synchronized boolean hasOutstandingJobs()
  {
    return this.jobCount > 0;
  }

  public synchronized boolean isCancelled()
  {
    return this.cancelled;
  }

  public TaskParent getParent()
  {
    // Falls back to this queue, so the WaitListener receives a non-null parent.
    return (this.parent == null ? this : this.parent);
  }

  public void setParent(TaskParent parent)
  {
    this.parent = parent;
  }

  public synchronized void execute()
  {
    if (!isCancelled())
    {
      this.cancelled = true;
      Enumeration e = this.jobs.elements();
      while (e.hasMoreElements())
      {
        ((JobStep) e.nextElement()).executeAsync();
      }
    }
  }

  protected synchronized void startJobs()
  {
    Enumeration e = this.jobs.elements();
    while (e.hasMoreElements())
      ((JobStep) e.nextElement()).executeNow();
    this.jobs.clear();
  }

  private void startWorker()
  {
    if (getWaiter() == null)
    {
      setWaiter(new WaitListener()
      {
        private final TaskQueue queue = TaskQueue.this;

        // Wakes the Handshake thread waiting on this listener, then blocks the caller until wake
        // notifies it.
        public void signal(TaskParent taskParent)
        {
          synchronized (this)
          {
            try
            {
              notify();
              wait();
            }
            catch (InterruptedException e)
            {
            }
          }
        }

        public void wake()
        {
          synchronized (this)
          {
            notify();
          }
        }

      });
    }

    Thread worker = new Thread(this, "WaitForJobs");
    worker.start();

    // The three-second join bounds how long endJob waits before telling the listener that jobs are
    // outstanding.
    joinThread(worker, 3000);
    // Jobs still counted after the join mean the worker is still waiting, so the listener is
    // signalled and this thread blocks until wake.
    if (this.hasOutstandingJobs())
    {
      this.handshake.begin();
    }
  }

  public void run()
  {
    // awaitJobs returns only when jobCount is zero; finish then wakes the listener if begin
    // signalled it.
    awaitJobs();
    this.handshake.finish();
  }

  private synchronized void awaitJobs()
  {
    while (hasOutstandingJobs())
    {
      try
      {
        // wait releases the monitor so a job's finish can lower jobCount and notifyAll; interrupts
        // are ignored and the loop checks again.
        wait();
      }
      catch (InterruptedException e)
      {
      }
    }
    return;
  }

  private void joinThread(Thread thread, int millis)
  {
    try
    {
      thread.join(millis);
    }
    catch (InterruptedException e)
    {
    }
  }

  public synchronized WaitListener getWaiter()
  {
    return this.waiter;
  }

  public synchronized void setWaiter(WaitListener waiter)
  {
    this.waiter = waiter;
  }

  /**
   * Coordinates the WaitListener with the thread that waits for the outstanding jobs.
   */
  private class Handshake implements Runnable
  {
    /**
     * started: begin or finish has run; finished: the Handshake thread was woken by signal; ready:
     * that thread holds the listener's monitor.
     */
    private boolean started = false;
    private boolean finished = false;
    private boolean ready = false;

    private final TaskQueue owner = TaskQueue.this;

    public void run()
    {
      // Setting ready while holding the listener's monitor, which only the wait below frees, keeps
      // signal's notify from arriving before this thread waits.
      synchronized (this.owner.getWaiter())
      {
        synchronized (this)
        {
          this.ready = true;
          notifyAll();
        }

        try
        {
          this.owner.getWaiter().wait();
        }
        catch (InterruptedException e)
        {
        }

        synchronized (this)
        {
          this.finished = true;
          notifyAll();
        }
      }
    }

    /**
     * Must be called holding this object's monitor, as begin does; the loop waits again if woken
     * before ready is set.
     */
    private void awaitReady()
    {
      new Thread(this, "HandshakeThread").start();
      do
      {
        try
        {
          wait();
        }
        catch (InterruptedException e)
        {
        }
      }
      while (!this.ready);
    }

    public void begin()
    {
      if (this.owner.getWaiter() != null)
      {
        boolean ready = false;
        synchronized (this)
        {
          // If finish ran first it set started, so a late begin neither starts the thread nor
          // signals a listener that nothing would wake.
          if (!this.started)
          {
            awaitReady();
            this.started = true;
            ready = true;
          }
        }

        // signal blocks, so it is called outside this monitor, letting the Handshake thread set
        // finished and letting finish poll for it.
        if (ready)
        {
          this.owner.getWaiter().signal(this.owner.getParent());
        }
      }
    }

    public void finish()
    {
      if (this.owner.getWaiter() != null)
      {
        synchronized (this)
        {
          if (this.started)
          {
            try
            {
              while (!this.finished)
              {
                // Polls every 100 ms until the Handshake thread, woken by signal, marks itself
                // finished; only then does wake release the signalled caller.
                wait(100L);
              }
            }
            catch (InterruptedException e)
            {
            }

            this.owner.getWaiter().wake();
          }
          this.started = true;
        }
      }
    }
  }
}
