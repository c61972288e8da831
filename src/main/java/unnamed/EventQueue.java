package unnamed;

import java.util.Vector;

/**
 * Event queue with a background thread that moves delayed tasks onto it once they are due.
 */
public final class EventQueue implements Runnable {
    /**
     * Set by startThread() and cleared by stop(). take() and the worker loop stop serving work
     * once it is false.
     */
    private static boolean running = false;
    private Thread worker;
	/**
	 * Creating INSTANCE starts the worker thread when the class is initialised.
	 */
	private static final EventQueue INSTANCE = new EventQueue();
    
    private Vector queue = new Vector();
    /**
     * urgentQueue has no monitor of its own. It is guarded by, and signalled through, queue.
     */
    private Vector urgentQueue = new Vector();
    
    /**
     * Kept sorted by absolute due time, earliest first. The worker waits on this list's monitor.
     */
    private Vector delayedTasks = new Vector();

	public EventQueue () {
        startThread();
	}
    
    public static final EventQueue getInstance() {
        return INSTANCE;
    }
	
	public final void post(ReusableObject event) {
        synchronized(queue) {
            queue.addElement(event);
            // Wake up any thread waiting in take()
            queue.notifyAll();
        }
	}
    
    public final void postUrgent(ReusableObject event) {
        synchronized(queue) {
            urgentQueue.addElement(event);
            // Wake up any thread waiting in take()
            queue.notifyAll();
        }
    }
    
    /**
     * Posts a Runnable to the queue
     * @param runnable A Runnable to be returned by take()
     */
    public final void post(Runnable runnable) {
        synchronized(queue) {
            queue.addElement(runnable);
            queue.notifyAll();
        }
    }
    
    /**
     * Cancels a delayed task that was previously posted with postDelayed().
     * The task identified by the reference will be removed from the delayed task queue.
     * 
     * @param runnable The reference to the task to be cancelled - this MUST be the same object reference that was passed to postDelayed()
     */
    public final void cancel(Object runnable) {
        synchronized(delayedTasks) {
            int size = delayedTasks.size();
            for (int i = 0; i < size; i++) {
                DelayedTask t = (DelayedTask) delayedTasks.elementAt(i);
                // Matches by reference, not equals(), and removes only the first match. Once the
                // worker has moved a task to the queue, cancelling it has no effect.
                if (t.task == runnable) {
                    delayedTasks.removeElementAt(i);
                    break;
                }
            }
        }
    }
    
    public final void postDelayed(ReusableObject event, long timeMillis) {
        scheduleDelayed(event, timeMillis);
    }
    
    public final void postDelayed(Runnable runnable, long timeMillis) {
        scheduleDelayed(runnable, timeMillis);
    }
    
    private void scheduleDelayed(Object task, long timeMillis) {
        // The due time is absolute, e.g. now 1000 plus a delay of 250 gives 1250. A zero or
        // negative delay is due at once.
        DelayedTask scheduled = new DelayedTask(task, System.currentTimeMillis() + timeMillis);
        synchronized (delayedTasks) {
            // Insert task in order based on time
            int size = delayedTasks.size();
            int i = 0;
            while (i < size) {
                DelayedTask t = (DelayedTask) delayedTasks.elementAt(i);
                // The strict > keeps tasks with equal due times in posting order.
                if (t.time > scheduled.time) {
                    break;
                }
                i++;
            }
            delayedTasks.insertElementAt(scheduled, i);
            // If we inserted at position 0, we need to notify to wake up the worker
            if (i == 0) {
                delayedTasks.notifyAll();
            }
        }
    }
    
    final class DelayedTask {
        long time;
        Object task;
        
        public DelayedTask(Object task, long time) {
            this.time = time;
            this.task = task;
        }
    }

	/**
	 * Blocks until an item arrives or the queue stops, then returns null. Urgent items come before
	 * normal ones. Items are a ReusableObject or a Runnable, and the caller tells them apart.
	 */
	public final Object take() {
        synchronized(queue) {
            // Block while the queue is empty and the thread is still running
            while (running && queue.size() == 0 && this.urgentQueue.size() == 0) {
                try {
                    // This is also cancelled if we get a notifyAll() event
                    queue.wait(1000);
                } catch (InterruptedException e) {
                }
            }
            
            // Return work only while still running
            if (running) {
                // Urgent items are served first
                if (this.urgentQueue.size() > 0) {
                    Object e = this.urgentQueue.elementAt(0);
                    this.urgentQueue.removeElementAt(0);
                    return e;
                }
                Object e = queue.elementAt(0);
                queue.removeElementAt(0);
                return e;
            }
            return null;
        }
	}
	
    private synchronized boolean isRunning() {
        return running;
    }
	
    /**
     * Starting while already running is a no-op. isRunning() re-enters this object's lock.
     */
    private synchronized void startThread() {
        // Don't try to run the thread twice
        if (isRunning()) {
            return;
        }
        
        // Allow the thread to run
        running = true;
        worker = new Thread(this);
        worker.start();
    }
    
    /** Start should be called to re-enable the message queue.  This
	 * can be called on the startup of the application, or after stop()
	 * has been called.
	 */
	public final void start() {
        startThread();
	}
	
	/** Calling stop on the queue halts all message handling.  It must be re-started
	 * with a call to start() for message handling to resume.
	 */
	public final void stop() {
        synchronized(this) {
            // Cleared before the queues are emptied, so a woken take() returns null instead of
            // reading an empty queue.
            running = false;
        }
        // Clear any events pending
        synchronized(queue) {
            urgentQueue.removeAllElements();
            queue.removeAllElements();
            queue.notifyAll();
        }
        
        // Clear delayed tasks
        synchronized(delayedTasks) {
            delayedTasks.removeAllElements();
            // Wakes the worker from wait() so it sees running is false.
            delayedTasks.notifyAll();
        }
	}
	
    public final void run() {
        // wait() releases this lock, so scheduling and cancel() can proceed while the worker
        // sleeps.
        synchronized(delayedTasks) {
            while (running) {
                // Wait for the next task
                if (delayedTasks.size() == 0) {
                    try {
                        delayedTasks.wait();
                    } catch (InterruptedException e) {
                    }
                } else {
                    // Wait for the first item to become due
                    DelayedTask scheduled = (DelayedTask) delayedTasks.elementAt(0);
                    long timeMillis = scheduled.time - System.currentTimeMillis();
                    while (running && timeMillis > 0) {
                        try {
                            // Wait for the scheduled timer - its possible that a new 
                            // timer can be inserted at the front, so this timeout might not
                            // always be for the same timer
                            delayedTasks.wait(timeMillis);
                        } catch (InterruptedException e) {
                        }
                        
                        // Check if scheduled has changed because of a new timer sitting in 0 position
                        if (delayedTasks.size() > 0 && delayedTasks.elementAt(0) != scheduled) {
                            // Waking up because a new item has been inserted
                            scheduled = (DelayedTask) delayedTasks.elementAt(0);
                            timeMillis = scheduled.time - System.currentTimeMillis();
                        } else {
                            // Still the same, so see if we've timed out
                            timeMillis = scheduled.time - System.currentTimeMillis();
                        }
                    }
                    
                    // We only want to queue the task if it's not been cancelled.
                    if (delayedTasks.contains(scheduled)) {
                        delayedTasks.removeElement(scheduled);
                        synchronized(queue) {
                            queue.addElement(scheduled.task);
                            queue.notifyAll();
                        }
                    }
                }
            }
        }
    }
}
