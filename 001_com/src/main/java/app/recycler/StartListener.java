package app.recycler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** An animation without keyframes: the widget's flex values, set before, are applied when it ends. */
final class StartListener extends AnimatorListenerAdapter {

	private final WidgetAnimator2 owner;

	StartListener(WidgetAnimator2 owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		owner.widget.setWidgetParams();
	}
}
