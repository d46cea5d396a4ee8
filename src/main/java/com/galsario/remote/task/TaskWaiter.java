/*
 * Blocks a caller until a task finishes. It registers itself as the task's listener, runs execute
 * on the first waitResult, records the latest TaskStatus, and wakes waiters on done or cancel.
 */
package com.galsario.remote.task;

@Deprecated
public class TaskWaiter implements Task.TaskListener
{
	private boolean				started    = false;
	private boolean				cancelled  = false;
	private boolean				done       = false;
	private final Task          task;

	private Task.TaskStatus 	result     = null;

	public TaskWaiter (Task task)
	{
		this.task = task;
		this.task.setListener (this);
	}

	public synchronized void cancel ()
	{
		cancelled = true;
		notifyAll ();
	}

	/**
	 * Returns null if cancel ran before waiting. Otherwise it returns the last state seen, which
	 * may be null. Interrupts do not end the wait.
	 */
	public Task.TaskStatus waitResult ()
	{
		synchronized (this) {
			if (cancelled == true)
				return null;

			if (started == false) {
				started = true;
				task.execute();
			}

			while (done == false && cancelled == false) {
				try {
					wait ();
				} catch (InterruptedException ie) {
					// keep waiting until done or cancelled
				}
			}
		}

		return result;
	}

	@Override
	public synchronized void onTaskState (Task task, Task.TaskStatus state)
	{
		result = state;
		notifyAll ();
	}

	@Override
	public synchronized void onTaskDone (Task task)
	{
		done = true;
		notifyAll ();
	}
}
