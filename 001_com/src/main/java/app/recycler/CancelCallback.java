package app.recycler;

/** Told that the user cancelled a picker or dialog without choosing. */
public interface CancelCallback {

	void onCancel();
}
