package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Constants.TaskType;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidDependencyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TaskCancellationInProgressException;
import com.wellato.TaskFramework.Exceptions.TaskCancelledCannotStartException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;
import com.wellato.TaskFramework.Utils.TaskUtils;
import com.wellato.TaskFramework.jama.DependencyMatrix;
import com.wellato.sdkcommons.Exceptions.BaseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Task is the one of the most important class in this Task Management Framework.
 * 
 * Usually there are two kinds of tasks
 * 1. Container tasks ( Task with subtasks within it)
 * 2. Executable tasks ( Task without any subtasks )
 * 
 * Task can be used in three different ways
 * 1. By inheriting the Task class
 * 2. By using this Task class as the default class 
 * 3. By using this Task class or by inheriting this Task with  dependency graph
 * 
 * 1.  The first way is most suitable to write Executable tasks. By inheriting the Task class we can write 
 * executable tasks when the only business logic is written in execute() method. 
 * 
 * 2. Suitable to write Container Tasks or Executable tasks with simple business rules.
 * To write a container task or with simple business logic, you can use the Task class as it is without altering any methods in it.
 * Just look what are the properties it supports and you can use them accordingly. 
 * 
 * 3. The third way is to write Container tasks with dependency graph . 
 * 
 * Task can have subtasks within it. These SubTasks forms a dependency graph. 
 * This class contains dependencyMatrix which defines on what tasks each of subtask depends.
 * If a subtask doesn't depend on other subtasks then they can start processing parallely.
 * 
 * In generic terms, Task can have invocation to a simple java method, complex task with parallel execution of subtasks and dependencies etc.
 * 
 */

public class Task implements ITaskListener
{

	/**
	 * Every task should have a name
	 */

	private String name;

	private String ID;

	/**
	 * Task State
	 */

	private TaskState state;

	/*
	 * 
	 * Input,Output and Error contexts are maps for holding the data flow.
	 * 
	 * Parent tasks merge contexts from the output and error contexts of its immediate subtasks.
	 */
	protected ConcurrentHashMap<String, Object> inputContext;

	protected final ConcurrentHashMap<String, Object> outputContext;

	protected ConcurrentHashMap<String, Object> errorContext;

	/*
	 * These immutable collections wraps around the output and error context
	 * which can be accessible by external objects.
	 */

	private Map<String, Object> immutableOutputContext;

	private Map<String, Object> immutableErrorContext;

	private List<Task> subTasks;

	private List<Task> immutableSubtasks;

	private LinkedHashSet<ITaskListener> listeners;

	/**
	 * Default Maximum allowed number of subtasks.
	 */

	private static final int DefaultMaxAllowableSubTasks = 50;

	/**
	 * Number of direct subtasks to this Container Task.
	 */

	private int numberOfSubTasks;

	/**
	 * DependencyMatrix is a adjacency matrix representation of dependency
	 * graph. Incoming vertex (row) points to subtask (column). Rows and
	 * columns are the indices of the subtasks in the order they were added.
	 * 
	 * If all of the subtasks doesn't have a dependency between them then all of
	 * them will be started parallely.
	 */

	protected DependencyMatrix dependencyMatrix;

	/**
	 * BitMap which corresponds to whether a particular subtask is complete or
	 * not. Bit i is set once subTasks[i] has completed.
	 */
	protected Long taskBitMap;

	/**
	 * If this task is part of container task then parentTask will be a valid
	 * task. Else It will be null.
	 */
	private Task parentTask;

	/**
	 * Property which gives owning queue.
	 */
	private OwningQueueType owningQueueType;

	/**
	 * Task Creation Time, used as the hash code of the task.
	 */
	private long taskCreationTime;

	/** A flag which holds a boolean value indicating whether current task cancellation is in progress or not. */
	protected boolean isCancelInProgress;

	public Task() {
		this("task_" + TaskUtils.generateUniqueID());
	}

	public Task(String name) {
		super();
		this.setID(TaskUtils.generateUniqueID());
		this.setName(name);
		this.state = TaskState.NotStarted;

		this.inputContext = new ConcurrentHashMap<String, Object>(32);
		this.outputContext = new ConcurrentHashMap<String, Object>(32);
		this.errorContext = new ConcurrentHashMap<String, Object>(32);
		// raiseError and the error-linking code read this list without a null check, so the key
		// must always be present.
		this.errorContext.put("ErrorContext", new ArrayList<Throwable>(32));

		// These are read-only views over the live maps, so callers see later changes without being
		// able to write.
		this.immutableOutputContext = Collections.unmodifiableMap(outputContext);
		this.immutableErrorContext = Collections.unmodifiableMap(errorContext);

		this.subTasks = new ArrayList<Task>(32);

		this.immutableSubtasks = Collections.unmodifiableList(this.subTasks);

		this.listeners = new LinkedHashSet<ITaskListener>(32);

		// The matrix starts at the maximum size. The count is trimmed to the real number of
		// subtasks when the task starts.
		this.numberOfSubTasks = Task.DefaultMaxAllowableSubTasks; // Default
		// value

		this.dependencyMatrix = new DependencyMatrix(this.numberOfSubTasks);

		this.taskBitMap = 0l;

		this.parentTask = null;

		this.owningQueueType = OwningQueueType.None;

		this.resetAllFlags();

		this.taskCreationTime = System.currentTimeMillis();

	}

	public final Task getParentTask() {
		return this.parentTask;
	}

	/**
	 * Please don't override this method in any case as to maintain the
	 * uniqueness in tasks
	 */
	@Override
	public final boolean equals(Object obj) {

		if (obj instanceof Task) {
			Task otherTask = (Task) obj;
			return this.getID().equals(otherTask.getID());
		} else {
			return false;
		}

	}

	/**
	 * Please don't override this method in any case as to maintain the
	 * uniqueness in tasks.
	 */
	@Override
	public final int hashCode() {

		// The cast keeps only the low 32 bits of the creation time in milliseconds. Tasks created
		// in the same millisecond share a hash code but stay unequal, because equals compares IDs.
		return (int) this.taskCreationTime;
	}

	public String toString() {
		return "< Task: " + this.name + " ID: " + this.ID + " >";
	}

	public final String getID() {
		return ID;
	}

	private final void setID(String ID) {
		this.ID = ID;
	}

	public final String getName() {
		return name;
	}

	private final void setName(String name) {
		if (name == null || name.trim().isEmpty()) {
			// A blank name, even one made only of spaces, is rejected with NullPointerException
			// rather than IllegalArgumentException.
			throw new NullPointerException("Task name cannot be null or empty or sequence of spaces.");
		}
		this.name = name;
	}

	protected final void setOwningQueueType(OwningQueueType owningQueueType) {
		this.owningQueueType = owningQueueType;
	}

	protected final OwningQueueType getOwningQueueType() {
		return this.owningQueueType;
	}

	public final ConcurrentHashMap<String, Object> getInputContext() {
		return inputContext;
	}

	public final void setInputContext(Map<String, Object> inputContext) {
		// The existing map is kept and refilled, so references from getInputContext stay valid.
		// ConcurrentHashMap rejects null keys and values.
		this.inputContext.clear();
		this.inputContext.putAll(inputContext);
	}

	public final Map<String, Object> getOutputContext() {
		return immutableOutputContext;
	}

	public final Map<String, Object> getErrorContext() {
		return immutableErrorContext;
	}

	public final List<Task> getSubTasks() {
		return immutableSubtasks;
	}

	public final TaskType getTaskType() {
		TaskType taskType;

		// A looping task counts as a container even with no subtasks.
		if (this.subTasks.size() > 0 || this instanceof AbstractLoopingTask) {
			taskType = TaskType.Container;
		} else {
			taskType = TaskType.Executable;
		}

		return taskType;
	}

	public final TaskState getState() {
		return state;
	}

	protected final void setState(TaskState state) {
		TaskState oldState = this.getState();
		this.state = state;
		// For terminal states, this task leaves the queue manager and the next scheduled task is
		// promoted before listeners are notified.
		if (this.state == TaskState.Cancelled || this.state == TaskState.Errored || this.state == TaskState.Ended) {
			TaskQueueManager.getInstance().removeTaskFromQueueManager(this);
			TaskQueueManager.getInstance().moveNextTaskFromScheduledToInProgressQueue();
		}
		taskStateUpdated(oldState, this.state);

	}

	public final void addSubTask(Task subTask)throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {

		// This check comes before the duplicate check, so at the limit even re-adding an existing
		// subtask throws.
		if (this.subTasks.size() >= Task.DefaultMaxAllowableSubTasks) {
			throw new TooManySubTasksException();
		}

		if (!this.canStartTask()) {
			throw new TaskAlreadyStartedException();
		}

		// A task that is already a subtask is silently ignored.
		if (!this.subTasks.contains(subTask)) {

			if (subTask.getParentTask() != null) { throw new InvalidSubtaskException(); // this task is already part
				// of other Task.
			}

			// if the current task and subTasks have a common ancestor
			// So, it will create problems later in runtime
			if (TaskUtils.haveCommonAncestorTask(this, subTask)) {
				throw new CyclicParentChildHierarchyException();
			}

			this.subTasks.add(subTask);

			subTask.parentTask = this;

		}

	}

	public final void addSubTasks(List<Task> subTasks)throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {
		// Duplicates in the argument are counted too. A failure part-way through the loop leaves
		// the earlier subtasks added.
		if (this.subTasks.size() + subTasks.size() > Task.DefaultMaxAllowableSubTasks) {
			throw new TooManySubTasksException();
		}

		if (!this.canStartTask()) {
			throw new TaskAlreadyStartedException();
		}

		for (Task subTask : subTasks) {

			if (!this.subTasks.contains(subTask)) {

				if (subTask.getParentTask() != null) { throw new InvalidSubtaskException(); // this task is already
					// part
					// of other Task.
				}

				if (TaskUtils.haveCommonAncestorTask(this, subTask)) {
					throw new CyclicParentChildHierarchyException();
				}

				this.subTasks.add(subTask);

				subTask.parentTask = this;

			}

		}
	}

	public final void removeSubTask(Task subTask)throws TaskAlreadyStartedException {
		if (!this.canStartTask()) {
			throw new TaskAlreadyStartedException();
		}

		if (!this.subTasks.contains(subTask)) {
			// Removing a task that is not a subtask does nothing.
			return;
		}

		// This clears the removed subtask's own edges before the remaining edges are renumbered.
		deleteRelatedTaskDependencies(subTask);
		shiftDependenciesForRemoval(Collections.singletonList(subTask));

		this.subTasks.remove(subTask);

		subTask.parentTask = null;

	}

	public final void removeSubTasks(List<Task> subTasks)throws TaskAlreadyStartedException {
		if (!this.canStartTask()) {
			throw new TaskAlreadyStartedException();
		}

		for (Task subTask : subTasks) {
			if (!this.subTasks.contains(subTask)) {
				continue;
			}
			// Indices still refer to the unmodified list here, because removal happens after the
			// loop.
			deleteRelatedTaskDependencies(subTask);
			subTask.parentTask = null;
		}

		shiftDependenciesForRemoval(subTasks);
		this.subTasks.removeAll(subTasks);

	}

	private final void shiftDependenciesForRemoval(List<Task> removed) {
		List<Task> remaining = new ArrayList<Task>(this.subTasks);
		remaining.removeAll(removed);
		List<int[]> edges = new ArrayList<int[]>();
		// Old matrix indices are renumbered to positions in the remaining list. For example, with
		// A, B, C and edge A->C (0->2), removing B leaves edge 0->1. This must run before
		// this.subTasks changes, because it reads the old positions.
		for (int from = 0; from < this.subTasks.size(); from++) {
			int newFrom = remaining.indexOf(this.subTasks.get(from));
			if (newFrom < 0) {
				continue;
			}
			for (int to : TaskUtils.getDependentNodeIndices(from, this.dependencyMatrix)) {
				// The matrix can be larger than the subtask list, so column indices past the list
				// are dropped instead of looked up.
				int newTo = to < this.subTasks.size() ? remaining.indexOf(this.subTasks.get(to)) : -1;
				if (newTo >= 0) {
					edges.add(new int[] { newFrom, newTo });
				}
			}
		}
		// Edges are collected first and written back afterwards, so the matrix is never read while
		// it is being rewritten.
		this.dependencyMatrix.clearAllDependencies();
		for (int[] edge : edges) {
			this.dependencyMatrix.addDependency(edge[0], edge[1]);
		}
	}

	private final void deleteRelatedTaskDependencies(Task subTask) {
		this.dependencyMatrix.removeAllDependenciesForTask(this.subTasks.indexOf(subTask));
	}

	private final void taskStateUpdated(TaskState oldState, TaskState newState) {
		sendNotificationToSubscribers(oldState, newState);
	}

	public final void taskContextUpdated() {
		// Old and new state are equal here, so listeners can tell a context change from a state
		// change.
		sendNotificationToSubscribers(this.getState(), this.getState());
	}

	private final void sendNotificationToSubscribers(TaskState oldState, TaskState newState) {
		synchronized (this.listeners) {

			if (this.listeners != null && this.listeners.size() > 0) {

				HashMap<String, ConcurrentHashMap<String, Object>> contextMap = new HashMap<String, ConcurrentHashMap<String, Object>>(4);

				contextMap.put("InputContext", this.inputContext);
				contextMap.put("OutputContext", this.outputContext);
				contextMap.put("ErrorContext", this.errorContext);

				final TaskEvent taskEvent = new TaskEvent(this, oldState, newState, contextMap);

				// Each listener runs on its own new thread, so there is no delivery order across
				// listeners or events. The maps in the event are the live contexts, not copies.
				for (final ITaskListener currentListener : this.listeners) {
					(new Thread(new Runnable() {

						public void run() {
							currentListener.taskEventReceived(taskEvent);
						}

					})).start();
				}

			}
		}
	}

	public final void subscribeForTaskUpdates(ITaskListener listener) {
		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
	}

	public final void unsubscribeForTaskUpdates(ITaskListener listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}

	public final void unsubscribeAll() {
		synchronized (this.listeners) {
			this.listeners.clear();
		}
	}

	/**
	 * Each task depends on order of inserting subtasks. dependency matrix
	 * allows to ensure that dependencies between them are not cyclic and the
	 * dependency between the subtasks is being maintained.
	 * 
	 * @param dependableTaskFrom
	 * @param dependableTaskTo
	 * @throws TooManySubTasksException
	 */
	public final void addDependencyBetween(Task dependableTaskFrom, Task dependableTaskTo)throws TaskAlreadyStartedException, TooManySubTasksException, CyclicDependencyException, CyclicParentChildHierarchyException, InvalidSubtaskException {

		if (!this.canStartTask()) {
			throw new TaskAlreadyStartedException();
		}

		// The index is the list size taken before the add, which is the position the new subtask
		// takes. If the second call throws, the first task may already have been added.
		int dependableTaskFromIndex = addSubtaskIfNotPresent(dependableTaskFrom);
		int dependableTaskToIndex = addSubtaskIfNotPresent(dependableTaskTo);

		// no cyclic dependencies
		if (dependableTaskFromIndex == dependableTaskToIndex) throw new CyclicDependencyException();

		// Dependency graph should be a Acyclic graph.
		if (this.dependencyMatrix == null) {
			this.dependencyMatrix = new DependencyMatrix(Task.DefaultMaxAllowableSubTasks);
		}

		// The edge is added first and the whole graph is then tested for a cycle. If it forms a
		// cycle, only this edge is rolled back and the matrix is left as it was.
		this.dependencyMatrix.addDependency(dependableTaskFromIndex, dependableTaskToIndex);

		// add edge and check it and remove if invalid graph
		if (TaskUtils.isCyclic(this.dependencyMatrix)) {
			this.dependencyMatrix.removeDependency(dependableTaskFromIndex, dependableTaskToIndex);
			throw new CyclicDependencyException();

		}

	}

	private final int addSubtaskIfNotPresent(Task task)throws TaskAlreadyStartedException, TooManySubTasksException, CyclicParentChildHierarchyException, InvalidSubtaskException {
		int idx = this.subTasks.indexOf(task);
		if (idx < 0) {
			idx = this.subTasks.size();
			addSubTask(task);
		}
		return idx;
	}

	/**
	 * Removes the dependency between two subtasks.
	 * 
	 * @param dependableTaskFrom
	 * @param dependableTaskTo
	 */
	public final void removeDependencyBetween(Task dependableTaskFrom, Task dependableTaskTo)throws TaskAlreadyStartedException, InvalidDependencyException {
		if (!this.canStartTask()) {
			throw new TaskAlreadyStartedException();
		}

		int dependableTaskFromIndex = this.subTasks.indexOf(dependableTaskFrom);

		// Both tasks must already be subtasks. Otherwise InvalidDependencyException is thrown and
		// the matrix is unchanged.
		if (dependableTaskFromIndex < 0) { throw new InvalidDependencyException(); // dependableTaskFrom
			// not
			// found in
			// subTasks
		}
		int taskToBeExecutedLaterIndex = this.subTasks.indexOf(dependableTaskTo);

		if (taskToBeExecutedLaterIndex < 0) { throw new InvalidDependencyException(); // dependableTaskTo not
			// found in subTasks
		}

		this.dependencyMatrix.removeDependency(dependableTaskFromIndex, taskToBeExecutedLaterIndex);

	}

	/**
	 * All the dependencies clear in known tasks.
	 * 
	 * @throws TaskAlreadyStartedException
	 */
	public final void removeAllDependencies()throws TaskAlreadyStartedException {

		if (!this.canStartTask()) {
			throw new TaskAlreadyStartedException();
		}

		this.dependencyMatrix.clearAllDependencies();

	}

	/**
	 * Each subtask notifies the parent task (this class is a listener to
	 * each of the subtasks). Whenever a subtask ends, the parent marks its
	 * bit in the bitmap and starts the dependent subtasks whose prerequisites
	 * are all completed. Whenever a subtask errors, the parent errors too.
	 * 
	 * @param taskEvent
	 */
	@Override
	public synchronized void taskEventReceived(TaskEvent taskEvent)  {

		// This is synchronized, so concurrent events from subtasks on their own threads cannot
		// interleave the bitmap update with the readiness checks. Events that arrive after this
		// task is Cancelled are dropped.
		if (this.state != TaskState.Cancelled ) {
			
			if (taskEvent.getCurrentTaskState() == TaskState.Ended) {
				handleTaskEnded(taskEvent.getEventSourceTask());
			} else if (taskEvent.getCurrentTaskState() == TaskState.Errored) {
				handleTaskError(taskEvent.getEventSourceTask());
			} 
		}
	}

	/**
	 * This method will reset all the flags of this task when it either ends or
	 * encounters error. Also this has to be reset if the task is started
	 * afresh.
	 */
	protected final void resetAllFlags() {
		this.isCancelInProgress = false;
	}

	protected final void handleTaskEnded(Task eventSourceTask) {

		int indexOfSubTask = this.subTasks.indexOf(eventSourceTask);
		// Events from tasks that are not direct subtasks are ignored.
		if (indexOfSubTask >= 0) {

			setSubtaskFinished(indexOfSubTask);

			eventSourceTask.unsubscribeForTaskUpdates(this);

			List<Integer> dependentList = TaskUtils.getDependentNodeIndices(indexOfSubTask, this.dependencyMatrix);

			// Output is merged before any dependent starts or the Ended state is set, so listeners
			// that see Ended also see the full merged output.
			mergeOutputToParentTaskOutput(eventSourceTask);

			// Completion is only checked when the finished subtask has no dependents. A subtask
			// with dependents cannot be the last to finish, because its dependents only start
			// after it.
			if (dependentList.size() > 0) {
				// there are some tasks dependent on this task
				handleAllDependentTasks(eventSourceTask, dependentList);
			} else {
				if (areAllSubtasksDone()) {

					this.resetAllFlags();
					this.setState(TaskState.Ended);
				}
			}
		}
	}

	private final void handleAllDependentTasks(Task eventSourceTask, List<Integer> dependentList) {

		for (int dependentNodeIdx : dependentList) {
			List<Integer> preReqNodeList = TaskUtils.getPreRequisiteNodes(dependentNodeIdx, this.dependencyMatrix);
			// A dependent starts only once the bits of all its prerequisites are set. Until then,
			// each prerequisite's end event re-checks it.
			if (canStartDependentTask(dependentNodeIdx, preReqNodeList)) {
				this.startOffTask(dependentNodeIdx, prepareInputForTaskIndex(dependentNodeIdx, preReqNodeList));
			}
		}
	}

	private final boolean areAllSubtasksDone() {

		// Bit mask with one bit per subtask. For example, 3 subtasks give 2^3 - 1 = 7 (0b111),
		// which must equal taskBitMap exactly. The 50-subtask cap keeps every index inside a long,
		// and 2^50 is exact as a double.
		long doneBitMap = (long) (Math.pow(2, this.subTasks.size())) - 1;

		if (doneBitMap == this.taskBitMap) { return true; }
		return false;
	}

	private final void setSubtaskFinished(int subTaskIdx) {

		this.taskBitMap = TaskUtils.setBit(this.taskBitMap, subTaskIdx);
	}

	private final boolean isSubTaskCompleted(int subTaskIdx) {
		return TaskUtils.isBitSet(this.taskBitMap, subTaskIdx);
	}

	private final boolean canStartDependentTask(int dependentNodeIdx, List<Integer> preReqNodeList) {

		for (Integer preReqIdx : preReqNodeList) {
			if (isSubTaskCompleted(preReqIdx) == false) {
				return false;
			}
		}

		return true;
	}

	private final ConcurrentHashMap<String, Object> prepareInputForTaskIndex(int dependentNodeIdx, List<Integer> preReqNodeList) {

		// The dependent's input is the parent input plus every prerequisite's output. On a shared
		// key, the later prerequisite in list order wins.
		ConcurrentHashMap<String, Object> preparedInputContext = new ConcurrentHashMap<String, Object>(this.inputContext);

		// go through the prereq and merge the data input
		for (int preReqIdx : preReqNodeList) {
			Task preReqTask = this.subTasks.get(preReqIdx);
			preparedInputContext.putAll(preReqTask.outputContext);
		}

		return preparedInputContext;
	}

	private final void mergeOutputToParentTaskOutput(Task eventSourceTask) {

		Enumeration<String> keysIter = eventSourceTask.outputContext.keys();
		while (keysIter.hasMoreElements()) {

			String key = keysIter.nextElement();
			this.outputContext.put(key, eventSourceTask.outputContext.get(key));

		}

	}

	protected final void handleTaskError(Task eventSourceTask) {

		linkChildErrorsToParentTaskErrors(eventSourceTask, this);
		mergeOutputToParentTaskOutput(eventSourceTask);
		// The first errored subtask errors the parent. The failed child's errors and its partial
		// output are both carried up.
		this.setState(TaskState.Errored);
	}

	protected static final void linkChildErrorsToParentTaskErrors(Task childTask, Task parentTask) {

		// The ErrorContext key always holds a List of Throwable. It is seeded in the constructor
		// and in clearContextsAndBitVectors, and this method relies on that.
		List<Throwable> childTaskErrorList = (List<Throwable>) childTask.errorContext.get("ErrorContext");
		List<Throwable> parentTaskErrorList = (List<Throwable>) parentTask.errorContext.get("ErrorContext");
		parentTaskErrorList.addAll(childTaskErrorList);
		parentTask.errorContext.put("ErrorContext", parentTaskErrorList);
	}

	private final boolean canStartTask() {
		/**
		 * Subtasks and dependencies can only be changed while the task is
		 * NotStarted or Ended.
		 * */

		if (this.state == TaskState.NotStarted || this.state == TaskState.Ended) { return true; }
		return false;
	}

	/**
	 * A task is in a cancellable state unless it has Ended, Errored or been
	 * Cancelled.
	 * 
	 * @return
	 */
	protected static boolean isCurrentTaskInCancellableState(Task task) {
		if (task.state != TaskState.Ended && task.state != TaskState.Errored && task.state != TaskState.Cancelled) {
			return true;
		}

		return false;
	}

	protected boolean isCancellable() {
		boolean isTaskCancellable = true;
		
		// A NotStarted task is always cancellable. A Started executable task is not. A Started
		// container is cancellable unless one of its Started container children is not. Started
		// executable children do not block it.
		if (this.state != TaskState.NotStarted) {
			// isCancellable can be invoked in this state
			if (Task.isCurrentTaskInCancellableState(this)) {

				if (this.state == TaskState.Started) {
					if (this.getTaskType() != TaskType.Executable) {
						// child tasks of the current parent are can be analyzed
						// only if current task is of type 'TaskType.Container'
						for (Task childTask : this.subTasks) {
							if (childTask.state == TaskState.Started) {
								// only started container child tasks are checked
								if (childTask.getTaskType() == TaskType.Container) {
									// invoke the isCancellable on the child task
									// and if returns false, stop the iteration

									if (!childTask.isCancellable()) {
										isTaskCancellable = false;
										break;
									}
								}
							}
						}
					} else {
						// a started executable task cannot be cancelled
						isTaskCancellable = false;
					}
				}
			} else {
				isTaskCancellable = false;
			}
		}

		return isTaskCancellable;
	}

	protected final void handleInvalidInput(BaseException e) {

		TaskException exception = new TaskException(this.getName(), this.getID(), 2100,
				"TaskErrors", e);
		this.raiseError(exception);
	}

	protected final void raiseError(Throwable e) {

		List<Throwable> errList = (List<Throwable>) this.errorContext.get("ErrorContext");
		errList.add(e);
		this.errorContext.put("ErrorContext", errList);

		this.setState(TaskState.Errored);
	}

	private final void clearContextsAndBitVectors() {
		this.outputContext.clear();

		this.errorContext.clear();
		this.errorContext.put("ErrorContext", new ArrayList<Throwable>());

		this.taskBitMap = TaskUtils.resetAllBits(this.taskBitMap);
	}

	/**
	 * Won't Override this method
	 */
	public final void start() {

		// raiseError moves a cancelled task to Errored, and nothing is scheduled.
		if (this.state == TaskState.Cancelled) {
			this.raiseError(new TaskCancelledCannotStartException());
			return;
		} else if (this.state != TaskState.NotStarted) {
			// Restarting from any other state first resets to NotStarted and notifies listeners.
			// NotStarted is not terminal, so the queue manager is not touched.
			this.setState(TaskState.NotStarted);
		}

		try {
			// clear the results of any previous execution on the same task instance.
			clearContextsAndBitVectors();

			validateInput();
			// The subtask count and matrix size are trimmed only after validation passes. If the
			// input is invalid, the task is errored and never scheduled.
			correctTheNumberOfSubtasks();
			optimizeDependencyMatrixSize();

			TaskQueueManager.getInstance().scheduleTask(this);
		} catch (InvalidTaskInputException e) {
			this.handleInvalidInput(e);
		}

	}

	protected final void startTaskExecution() {
		(new Thread(new Runnable() {

			public void run() {
				// State becomes Started on the worker thread, just before execute runs there.
				setState(TaskState.Started);
				execute();
			}

		})).start();
	}

	private final void correctTheNumberOfSubtasks() {
		this.numberOfSubTasks = this.subTasks.size();
	}

	private final void optimizeDependencyMatrixSize() {
		this.dependencyMatrix = TaskUtils.optimizeDependencyMatrixSize(this.dependencyMatrix, this.subTasks.size());
	}

	public final void pause() {
		this.setState(TaskState.Paused);
	}

	public boolean cancel()throws TaskCannotCancelException, TaskCancellationInProgressException {

		boolean isCancelled = true;
		
		// This blocks re-entrant or concurrent cancel calls until this one finishes. The flag is
		// cleared at the end whatever the outcome.
		if (this.isCancelInProgress) {
			throw new TaskCancellationInProgressException();
		}

		if (!Task.isCurrentTaskInCancellableState(this)) {
			throw new TaskCannotCancelException(new UnsupportedOperationException("Invalid task state for Cancellation : " + this.state));
		}

		this.isCancelInProgress = true;
		
		// marking the scheduled executable tasks for cancellation as early as possible.
		markForCancellationRecursively(this);

		if (isCancellable()) {
			// check whether current task and its defined sub-tasks are
			// cancellable or not
			propagateCancellationRecursively(this);
		} else {
			// revert the cancellation marks
			unMarkForCancellationRecursively(this);
			isCancelled = false;
		}
		
		
		this.resetAllFlags();
		
		return isCancelled;
		
	}

	private final void propagateCancellationRecursively(Task task) {

		// Descent stops at any task that is already Ended, Errored or Cancelled.
		if (Task.isCurrentTaskInCancellableState(task)) {
			task.setState(TaskState.Cancelled);

			if (task.getTaskType() == TaskType.Container) {
				for (Task subTask : task.subTasks) {
					propagateCancellationRecursively(subTask);
				}
			}
		}
	}

	private final void markForCancellationRecursively(Task task) {
		if (task.getTaskType() == TaskType.Executable) {
			TaskQueueManager.getInstance().markScheduledTaskForCancellation(task);
		} else {
			for (Task subTask : task.subTasks) {
				markForCancellationRecursively(subTask);
			}
		}
	}
	
	private final void unMarkForCancellationRecursively(Task task) {
		if (task.getTaskType() == TaskType.Executable) {
			TaskQueueManager.getInstance().unmarkTaskForCancellation(task);
		} else {
			for (Task subTask : task.subTasks) {
				unMarkForCancellationRecursively(subTask);
			}
		}
	}

	/**
	 * Every inherited task must override this method , because this method
	 * defines the behavior or functionality of the task.
	 * 
	 * If the task have subtasks , then by default execute() will start the
	 * subtasks that have no prerequisites.
	 * 
	 * Child Tasks will get all data submitted into inputContext by the parent.
	 * Whenever they are completed, the data in the outputContext will go into
	 * parent task's output context. Multiple child tasks writing the same key
	 * in their output overwrite each other.
	 * 
	 */

	public void  execute() {
		startOffInitialTasks();
	}

	private final void startOffInitialTasks() {

		List<Integer> initialTasks = new ArrayList<Integer>();

		initialTasks.clear();
		
		if (this.dependencyMatrix != null) {
			initialTasks = TaskUtils.getInitialNodes(this.dependencyMatrix);
		}

		if (initialTasks.size() > 0) {
			sendInputsToInitialTasks(initialTasks);

			startOffTasks(initialTasks);
		} else {
			// When the matrix reports no initial nodes, the task ends at once without starting any
			// subtask.
			this.setState(TaskState.Ended);
		}
	}

	private final void sendInputsToInitialTasks(List<Integer> initialTasks) {

		for (int taskIndex : initialTasks) {

			Task subTask = this.subTasks.get(taskIndex);

			Enumeration<String> keysIter = this.inputContext.keys();

			while (keysIter.hasMoreElements()) {

				String key = keysIter.nextElement();
				// startOffTask copies the same input again right before each start.
				subTask.inputContext.put(key, this.inputContext.get(key));

			}
		}
	}

	private final void startOffTasks(List<Integer> initialTasks) {
		for (int taskIndex : initialTasks) {
			startOffTask(taskIndex, this.inputContext);
		}
	}

	private final void startOffTask(int taskIndex, ConcurrentHashMap<String, Object> inputData) {

		Task taskToBeStarted = this.subTasks.get(taskIndex);
		if (taskToBeStarted != null) {
			// Subscribing before start ensures the subtask's end or error event reaches this
			// parent.
			taskToBeStarted.subscribeForTaskUpdates(this);
			taskToBeStarted.inputContext.putAll(inputData);
			taskToBeStarted.start();
		}

	}

	public void validateInput()throws InvalidTaskInputException {
	}

}
