package app.recycler;

import android.animation.ValueAnimator;

/** Each frame of an animation: the flex values that the keyframe evaluator set are laid out. */
final class UpdateListener implements ValueAnimator.AnimatorUpdateListener {

	private final WidgetAnimator2 owner;

	UpdateListener(WidgetAnimator2 owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		owner.widget.setWidgetParams();
	}
}
