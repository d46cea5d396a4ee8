/*
 * Base for asynchronous tasks that report to one optional TaskListener. Subclasses implement
 * execute and cancel and fill taskState. They call notifyListenerState for each state and
 * notifyListenerDone at the end. TaskStatus carries the task id, the mapped task code, and the raw
 * request code, HTTP code and response Bundle.
 */
package com.galsario.remote.task;

import android.os.Bundle;

import com.galsario.remote.api.request.ApiResponse;

import java.security.cert.X509Certificate;

public abstract class Task
{
	protected int							taskId;
	protected X509Certificate[]             certificates;
	/**
	 * Null until the first response is handled.
	 */
	protected TaskStatus 					taskState;
	protected TaskListener					listener;

	public static class TaskStatus
	{
		public int		taskId;

		public int		taskState;

		public int		apiId;
		public int		apiState;

		public Bundle	extraData;

		/**
		 * result must be non-null; its request code, HTTP code and data are taken as they are, and
		 * the Bundle is kept by reference.
		 */
		public TaskStatus (int taskId, ApiResponse.ResponseState result, int taskState)
		{
			this.taskId    = taskId;
			this.taskState = taskState;

			this.apiId     = result.requestCode;
			this.apiState  = result.httpCode;

			this.extraData = result.data;
		}

		@Override
		public String toString ()
		{
			// Produces text such as <1a2b taskId:2 taskState:1 apiId:10 apiState:200
			// extraData:null>.
			return (new StringBuffer ())
				.append ("<").append (Integer.toHexString (hashCode ()))
				.append (" taskId:" + taskId)
				.append (" taskState:" + taskState)
				.append (" apiId:" + apiId)
				.append (" apiState:"+ apiState)
				.append (" extraData:" + extraData)
				.append (">")
				.toString ()
				;
		}
	}

	public interface TaskListener
	{
		/**
		 * Tracking the state of the task.
		 * @param task		The executed task.
		 * @param state		The state.
		 */
		public void onTaskState (Task task, TaskStatus state);

		/**
		 * The listener is called when the task has done.
		 */
		public void onTaskDone (Task task);
	}

	protected Task (int taskId)
	{
		this.taskId    = taskId;
		this.taskState = null;

		this.listener  = null;
	}

	/**
	 * Sets a listener to be invoked at the certain events.
	 */
	public void setListener (TaskListener listener)
	{
		this.listener = listener;
	}

	public abstract void cancel ();

	public abstract void execute ();

	/**
	 * Returns the detected certificates.
	 */
	public X509Certificate[] getCertificates()
    {
        return certificates;
    }

	/**
	 * Both notifiers do nothing when no listener is set.
	 */
	protected final void notifyListenerDone ()
	{
		if (listener != null) listener.onTaskDone (this);
	}

	protected final void notifyListenerState ()
	{
		if (listener != null)
			listener.onTaskState (this, taskState);
	}
}
