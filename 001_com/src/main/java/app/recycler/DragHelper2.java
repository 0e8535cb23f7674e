package app.recycler;

/**
 * Moves a list's rows by drag: {@link ReorderCallback} asks it which rows move and reports the drag's steps. States:
 * 0 none, 1 dragging, 2 dropped.
 */
public interface DragHelper2 {

	boolean isDraggable(int position);

	/** State 0: a drag may start at from; state 1: the dragged row is over position to. */
	void onDragFromOrigin(int state, int from, int to);

	/** State 1: the dragged row moves from one position to the next. */
	void onDragStep(int state, int from, int to);

	int getDragState();

	void setDragState(int state, int from, int to);
}
