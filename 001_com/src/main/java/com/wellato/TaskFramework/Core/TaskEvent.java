package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A state (or context) change of a task, as sent to its listeners: the task, its previous and current state,
 * and copies of its input, output and error contexts as they were when the event was raised, which the
 * listener may change.
 */
public class TaskEvent {

	private final Task eventSourceTask;

	private final TaskState previousTaskState;

	private final TaskState currentTaskState;

	private final Map<String, Object> inputContext;

	private final Map<String, Object> outputContext;

	private final Map<String, Object> errorContext;

	public TaskEvent(Task eventSourceTask, TaskState previousTaskState, TaskState currentTaskState,
			HashMap<String, ConcurrentHashMap<String, Object>> contexts) {
		this.eventSourceTask = eventSourceTask;
		this.previousTaskState = previousTaskState;
		this.currentTaskState = currentTaskState;
		this.inputContext = snapshot(contexts.get("InputContext"));
		this.outputContext = snapshot(contexts.get("OutputContext"));
		this.errorContext = snapshot(contexts.get("ErrorContext"));
	}

	private static Map<String, Object> snapshot(Map<String, Object> context) {
		return context == null ? new HashMap<String, Object>() : new HashMap<String, Object>(context);
	}

	public Task getEventSourceTask() {
		return eventSourceTask;
	}

	public TaskState getPreviousTaskState() {
		return previousTaskState;
	}

	public TaskState getCurrentTaskState() {
		return currentTaskState;
	}

	public Map<String, Object> getInputContext() {
		return inputContext;
	}

	public Map<String, Object> getOutputContext() {
		return outputContext;
	}

	public Map<String, Object> getErrorContext() {
		return errorContext;
	}
}
