package com.wellato.TaskFramework.Constants;

/**
 * Container: a task with subtasks (or a looping task). Executable: a task without subtasks.
 */
public enum TaskType {
	Container, Executable
}
