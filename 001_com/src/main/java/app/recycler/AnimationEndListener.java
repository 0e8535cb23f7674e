package app.recycler;

/** Told when a widget's animation has ended. */
public interface AnimationEndListener {

	void onAnimationEnd();
}
