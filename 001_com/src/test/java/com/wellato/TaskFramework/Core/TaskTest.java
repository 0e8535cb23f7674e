/*
 * Exercises the task framework end to end. Job leaves run their body on a worker thread and end
 * Ended or Errored. Container Tasks run subtasks in dependency order and pass outputs along: a
 * dependent's input gets its dependencies' outputs, and the parent's output gathers them all.
 * Other tests cover listeners seeing each state change, cancellation spreading down a tree, a
 * looping task rerunning its body, and TaskQueueManager capping how many executables run at once.
 * Tests wait on CountDownLatches fed by task listeners, subscribed before start() so that no early
 * event is lost.
 */
package com.wellato.TaskFramework.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.InvalidTaskInputException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TaskCancelledCannotStartException;
import com.wellato.TaskFramework.Exceptions.TaskCannotCancelException;
import com.wellato.TaskFramework.Exceptions.TaskException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskTest {

	/**
	 * Work that may throw, so checked exceptions such as InterruptedException from latch waits
	 * reach raiseError instead of escaping execute().
	 */
	interface Body {
		void run(Job task) throws Exception;
	}

	/** An executable task as the sync and binary tasks write them: work in execute(), then Ended or raiseError. */
	static class Job extends Task {
		final Body body;
		/**
		 * Counts executions, so a test can prove that a body ran exactly n times or never.
		 */
		final AtomicInteger runs = new AtomicInteger();
		/**
		 * Volatile because the worker thread writes it and the test thread reads it after a latch.
		 */
		volatile Thread thread;

		Job(String name, Body body) {
			super(name);
			this.body = body;
		}

		@Override
		public void execute() {
			thread = Thread.currentThread();
			runs.incrementAndGet();
			try {
				body.run(this);
				// Ended is set only after the body returns. Any exception skips it and goes to
				// raiseError, which the tests read back through errors().
				setState(TaskState.Ended);
			} catch (Exception e) {
				raiseError(e);
			}
		}
	}

	/**
	 * Reruns its body while the last round Ended and n is below 3, adding 1 to n in the input
	 * context between rounds. Starting at n = 1 the rounds run with n = 1, 2 and 3: after round 3
	 * the check 3 < 3 fails and the loop ends.
	 */
	static class Loop extends AbstractLoopingTask {
		Loop(Task body) throws Exception {
			super(body);
		}

		@Override
		protected boolean treatErrorAsSuccess() {
			return false;
		}

		@Override
		protected boolean shouldIterate(TaskState state) {
			// Keeps the base class's own condition and also requires the round to have Ended, so
			// an errored round stops the loop.
			return super.shouldIterate(state) && state == TaskState.Ended && (Integer) inputContext.get("n") < 3;
		}

		@Override
		protected void transformInputContextForNextIteration() {
			inputContext.put("n", (Integer) inputContext.get("n") + 1);
		}
	}

	/**
	 * Returns a latch that counts down once per event whose current state equals state. Call it
	 * before start() so the event cannot fire before the listener is subscribed.
	 */
	static CountDownLatch on(Task task, final TaskState state, int count) {
		final CountDownLatch latch = new CountDownLatch(count);
		task.subscribeForTaskUpdates(new ITaskListener() {
			public void taskEventReceived(TaskEvent event) {
				if (event.getCurrentTaskState() == state) {
					latch.countDown();
				}
			}
		});
		return latch;
	}

	static void await(CountDownLatch latch) throws InterruptedException {
		// The 10-second bound turns a hang into a "timed out" failure.
		assertTrue("timed out", latch.await(10, TimeUnit.SECONDS));
	}

	@SuppressWarnings("unchecked")
	static List<Throwable> errors(Task task) {
		// The list that raiseError fills, read from the "ErrorContext" key of the task's error
		// context.
		return (List<Throwable>) task.getErrorContext().get("ErrorContext");
	}

	@Test
	public void executableTaskRunsOnItsOwnThreadAndEndsWithOutputOrError() throws Exception {
		// An input of 21 doubles to the 42 asserted below.
		Job ok = new Job("ok", t -> t.outputContext.put("out", (Integer) t.getInputContext().get("in") * 2));
		Job bad = new Job("bad", t -> { throw new IllegalStateException("boom"); });
		ok.getInputContext().put("in", 21);
		CountDownLatch ended = on(ok, TaskState.Ended, 1), errored = on(bad, TaskState.Errored, 1);
		ok.start();
		bad.start();
		await(ended);
		await(errored);

		assertNotSame(Thread.currentThread(), ok.thread);
		assertEquals(TaskState.Ended, ok.getState());
		assertEquals(42, ok.getOutputContext().get("out"));
		assertEquals(TaskState.Errored, bad.getState());
		assertEquals("boom", errors(bad).get(0).getMessage());
	}

	@Test
	public void containerRunsSubtasksInDependencyOrderInParallelWithDataFlow() throws Exception {
		// Both a and b count this latch down and then wait on it. Each body completes only if the
		// other is running at the same time; run one after the other, the first throws "not run in
		// parallel" after 10 seconds.
		final CountDownLatch bothRunning = new CountDownLatch(2);
		Body parallel = t -> {
			bothRunning.countDown();
			if (!bothRunning.await(10, TimeUnit.SECONDS)) throw new Exception("not run in parallel");
			t.outputContext.put(t.getName(), (Integer) t.getInputContext().get("base") + 1);
		};
		Job a = new Job("a", parallel), b = new Job("b", parallel);
		// c reads a and b from its input. The values arrive there because c depends on both: 11 +
		// 11 gives the 22 asserted below.
		Job c = new Job("c", t -> t.outputContext.put("sum", (Integer) t.getInputContext().get("a") + (Integer) t.getInputContext().get("b")));
		Task parent = new Task("parent");
		// No addSubTask is called for a, b or c, so addDependencyBetween also makes both of its
		// tasks subtasks of parent.
		parent.addDependencyBetween(a, c);
		parent.addDependencyBetween(b, c);
		parent.getInputContext().put("base", 10);
		CountDownLatch ended = on(parent, TaskState.Ended, 1);
		parent.start();
		await(ended);

		assertEquals(11, parent.getOutputContext().get("a"));
		assertEquals(11, parent.getOutputContext().get("b"));
		assertEquals(22, parent.getOutputContext().get("sum"));
		// Besides its dependencies' outputs, c also receives the parent's own input base.
		assertEquals(10, c.getInputContext().get("base"));
	}

	@Test
	public void removingASubtaskKeepsTheDependenciesOfTheOthers() throws Exception {
		// a sleeps 200 ms before writing its output, so b reads "1" only if it really waits for a;
		// without the edge it would write "null".
		Job a = new Job("a", t -> { Thread.sleep(200); t.outputContext.put("a", 1); });
		Job b = new Job("b", t -> t.outputContext.put("b", String.valueOf(t.getInputContext().get("a"))));
		Task parent = new Task("parent"), removed = new Task("removed");
		parent.addSubTask(removed);
		parent.addDependencyBetween(a, b);
		// Removing an unrelated subtask must leave the a-to-b dependency in place.
		parent.removeSubTask(removed);
		CountDownLatch ended = on(parent, TaskState.Ended, 1);
		parent.start();
		await(ended);

		assertEquals("1", parent.getOutputContext().get("b"));
	}

	@Test
	public void listenerReceivesEachStateChange() throws Exception {
		Job job = new Job("observed", t -> t.outputContext.put("k", "v"));
		// A concurrent set because the listener is called from worker threads.
		final Set<String> seen = ConcurrentHashMap.newKeySet();
		final CountDownLatch twoEvents = new CountDownLatch(2);
		job.subscribeForTaskUpdates(e -> {
			seen.add(e.getEventSourceTask().getName() + ":" + e.getPreviousTaskState() + ">" + e.getCurrentTaskState()
					+ ":" + e.getOutputContext().get("k"));
			twoEvents.countDown();
		});
		job.start();
		await(twoEvents);

		// The event carries the output context as it stands at each state: no k on Started, and v
		// on Ended.
		assertEquals(new HashSet<>(Arrays.asList("observed:NotStarted>Started:null", "observed:Started>Ended:v")), seen);
	}

	@Test
	public void cancellingATreeCancelsSubtasksAndLoopingTaskRepeatsUntilShouldIterateStops() throws Exception {
		final CountDownLatch running = new CountDownLatch(1), release = new CountDownLatch(1);
		// a blocks until release, so it is still Started when the cancels below are tried.
		Job a = new Job("a", t -> { running.countDown(); release.await(10, TimeUnit.SECONDS); });
		Job b = new Job("b", t -> {});
		Task parent = new Task("parent");
		parent.addDependencyBetween(a, b);
		CountDownLatch aEnded = on(a, TaskState.Ended, 1);
		parent.start();
		await(running);

		assertFalse(a.cancel()); // a running executable is not cancellable
		assertEquals(TaskState.Started, a.getState());
		// Cancelling the parent marks the parent and every subtask Cancelled, including a while
		// its body is still running.
		assertTrue(parent.cancel());
		for (Task t : Arrays.asList(parent, a, b)) {
			assertEquals(TaskState.Cancelled, t.getState());
		}
		release.countDown();
		// a's body still runs to setState(Ended), which fires this latch. By then b would be due
		// to start, so zero runs of b show that the cancelled parent never started it.
		await(aEnded);
		assertEquals(0, b.runs.get());

		// Looping: the body container (a and b in parallel) runs for n = 1, 2, 3; b ends only once the body
		// has taken a's output of the same round, so a restarted body must not end on a's completion alone.
		final Task body = new Task("body");
		Job la = new Job("la", t -> t.outputContext.put("a", t.getInputContext().get("n")));
		Job lb = new Job("lb", t -> {
			Object n = t.getInputContext().get("n");
			long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
			// lb polls the body container's output until la's value for this round appears, giving
			// up after 10 seconds.
			while (!n.equals(body.getOutputContext().get("a"))) {
				if (System.nanoTime() > deadline) throw new Exception("a not merged");
				Thread.sleep(1);
			}
			t.outputContext.put("b", n);
		});
		body.addSubTask(la);
		body.addSubTask(lb);
		Loop loop = new Loop(body);
		loop.getInputContext().put("n", 1);
		CountDownLatch loopEnded = on(loop, TaskState.Ended, 1);
		loop.start();
		await(loopEnded);

		// Three rounds ran, so the last outputs carry n = 3.
		assertEquals(3, loop.getOutputContext().get("a"));
		assertEquals(3, loop.getOutputContext().get("b"));
		assertEquals(3, la.runs.get());
		assertEquals(3, lb.runs.get());
	}

	@Test
	public void queueCapsRunningExecutablesButNotContainersAndDropsCancelledScheduledTasks() throws Exception {
		// One leaf more than the cap, with each leaf in its own container. The containers are not
		// capped, so exactly one leaf should have to wait in the scheduled queue.
		int n = TaskQueueManager.MaxConcurrentExecutableTasks + 1;
		// capReached counts down once per running leaf. It reaches zero only when as many leaves
		// as the cap allows run at the same time.
		final CountDownLatch capReached = new CountDownLatch(n - 1), release = new CountDownLatch(1);
		List<Task> containers = new ArrayList<>();
		List<Job> leaves = new ArrayList<>();
		// One container is cancelled and never ends, so n - 1 Ended events are expected.
		CountDownLatch ended = new CountDownLatch(n - 1);
		for (int i = 0; i < n; i++) {
			Job leaf = new Job("leaf" + i, t -> { capReached.countDown(); release.await(10, TimeUnit.SECONDS); });
			Task container = new Task("container" + i);
			container.addSubTask(leaf);
			container.subscribeForTaskUpdates(e -> { if (e.getCurrentTaskState() == TaskState.Ended) ended.countDown(); });
			containers.add(container);
			leaves.add(leaf);
		}
		for (Task container : containers) {
			container.start();
		}
		await(capReached);

		List<Job> waiting = new ArrayList<>();
		long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		while (waiting.isEmpty() && System.nanoTime() < deadline) { // the last leaf is scheduled by its container's thread
			for (Job leaf : leaves) {
				if (leaf.getOwningQueueType() == OwningQueueType.ScheduledQueue) waiting.add(leaf);
			}
			Thread.sleep(1);
		}
		assertEquals(1, waiting.size());
		assertEquals(TaskState.NotStarted, waiting.get(0).getState());
		// The waiting leaf is cancelled through its container, the way a caller would cancel a
		// tree.
		assertTrue(waiting.get(0).getParentTask().cancel());
		// Releasing the running leaves frees slots under the cap. The cancelled scheduled leaf
		// must be dropped instead of taking one.
		release.countDown();
		await(ended);

		assertEquals(0, waiting.get(0).runs.get());
		assertEquals(TaskState.Cancelled, waiting.get(0).getState());
	}

	@Test
	public void errorPaths() throws Exception {
		final Task p = new Task("p"), x = new Task("x"), y = new Task("y"), child = new Task("child");
		p.addDependencyBetween(x, y);
		// The reverse edge would close a cycle x to y to x, and a task depending on itself is also
		// refused.
		assertThrows(CyclicDependencyException.class, () -> p.addDependencyBetween(y, x));
		assertThrows(CyclicDependencyException.class, () -> p.addDependencyBetween(x, x));
		p.addSubTask(child);
		// A child cannot take its own ancestor as a subtask.
		assertThrows(CyclicParentChildHierarchyException.class, () -> child.addSubTask(p));
		// x already belongs to p through the dependency, so another parent cannot take it.
		assertThrows(InvalidSubtaskException.class, () -> new Task("other").addSubTask(x));

		final Task big = new Task("big");
		// Fifty subtasks fit. The fifty-first throws TooManySubTasksException.
		for (int i = 0; i < 50; i++) {
			big.addSubTask(new Task());
		}
		assertThrows(TooManySubTasksException.class, () -> big.addSubTask(new Task()));

		final CountDownLatch running = new CountDownLatch(1), release = new CountDownLatch(1);
		final Job started = new Job("started", t -> { running.countDown(); release.await(10, TimeUnit.SECONDS); });
		started.start();
		await(running);
		// A task that has started no longer accepts subtasks.
		assertThrows(TaskAlreadyStartedException.class, () -> started.addSubTask(new Task("late")));
		release.countDown();

		Task cancelled = new Task("cancelled");
		assertTrue(cancelled.cancel());
		// Cancelling twice throws on the second call.
		assertThrows(TaskCannotCancelException.class, cancelled::cancel);
		// start() on a cancelled task does not throw. The assertion right after it shows that the
		// task is already Errored, with TaskCancelledCannotStartException as its first error.
		cancelled.start();
		assertEquals(TaskState.Errored, cancelled.getState());
		assertTrue(errors(cancelled).get(0) instanceof TaskCancelledCannotStartException);

		Job invalid = new Job("invalid", t -> {}) {
			@Override
			public void validateInput() throws InvalidTaskInputException {
				// Failing validateInput stops the task before execute, so runs stays 0. The state
				// is already Errored when start() returns, and the failure is wrapped in a
				// TaskException whose code and domain the test pins.
				throw new InvalidTaskInputException(new NullPointerException("no input"));
			}
		};
		invalid.start();
		assertEquals(TaskState.Errored, invalid.getState());
		TaskException error = (TaskException) errors(invalid).get(0);
		assertEquals(2100, error.getErrorCode());
		assertEquals("TaskErrors", error.getDomain());
		assertTrue(error.getCause() instanceof InvalidTaskInputException);
		assertEquals(0, invalid.runs.get());
	}
}
