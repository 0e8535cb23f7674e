package app.recycler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.SparseArray;

import java.util.TreeMap;

/**
 * An animation's start (without a delay; a delayed one starts in {@link DelayedStart}), iterations and end: the JS
 * start, iteration-end and end callbacks, and the fill mode's state once it ends (unless cleanAnimations stopped it).
 */
final class EndListener extends AnimatorListenerAdapter {

	private final WidgetAnimator2 owner;
	private final SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> keyframes;
	private boolean cancelled;

	EndListener(WidgetAnimator2 owner, SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> keyframes) {
		this.owner = owner;
		this.keyframes = keyframes;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		if (owner.lastPhase == 0) {
			owner.resetState();
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		if (owner.originalValue != null && owner.originalValue != com.solvavo.vm.LuaNil.nil) {
			owner.sendAnimationMessage(owner.originalValue, 0);
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		cancelled = true;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (cancelled) {
			return;
		}
		owner.applyFill(keyframes);
		if (owner.startValue != null && owner.startValue != com.solvavo.vm.LuaNil.nil) {
			owner.sendAnimationMessage(owner.startValue, 0);
		}
	}
}
