/*
 * Runs queued Command objects one at a time, in FIFO order, on a worker thread that the
 * constructor starts; enqueue appends and notifies under the object lock, and run removes the head
 * under that lock but executes it outside.
 */
package unnamed;

import java.util.Vector;

final class CommandQueue implements Runnable {
    private volatile boolean running = true;
    private volatile boolean paused = false;
    private final Vector tasks = new Vector();
    
    CommandQueue() {
        new Thread(this).start();
    }
    
    /**
     * The int argument is unused; this constructor only raises the worker thread's priority.
     */
    CommandQueue(final int n) {
        final Thread thread = new Thread(this);
        thread.setPriority(9);
        thread.start();
    }
    
    final void enqueue(final Command command) {
        synchronized (this) {
            this.tasks.addElement(command);
            this.notify();
        }
    }
    
    public final void run() {
        while (this.running) {
            Command command;
            synchronized (this) {
                command = null;
                if (this.tasks.size() > 0) {
                    command = (Command)this.tasks.firstElement();
                    this.tasks.removeElementAt(0);
                }
                else {
                    try {
                        this.wait();
                    }
                    catch (InterruptedException ex) {}
                }
            }
            // A wake-up with no task, or an interrupted wait, loops back to recheck the queue.
            if (command == null) {
                continue;
            }
            // Exceptions from a command are discarded so the worker keeps running.
            try {
                command.execute();
            }
            catch (Exception ex2) {}
            catch (Error error) {
                error.printStackTrace();
            }
        }
    }
}
