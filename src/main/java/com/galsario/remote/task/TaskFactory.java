/*
 * Abstract entry point that turns a task id and its arguments into a Task.
 */
package com.galsario.remote.task;

public abstract class TaskFactory
{
	public abstract Task createTask (int id, Object... args);
}
