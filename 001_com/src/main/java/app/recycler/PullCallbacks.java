package app.recycler;

/** A view whose height follows its content when none is given. */
public interface PullCallbacks {

	boolean isAutoHeight();
}
