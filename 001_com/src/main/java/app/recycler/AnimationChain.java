/*
 * Chains the animations stored in a SparseArray by counting down from a starting index. Each
 * animation's end plays the entry one lower, and the start callback fires only when the top entry
 * begins.
 */
package app.recycler;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

final class AnimationChain implements Animation.AnimationListener {
	final SparseArray animationSet;
	private int index;
	final View view;
	final CSSViewAnimations animations;
	final boolean reverse;
	
	AnimationChain(CSSViewAnimations cssAnim, int index, SparseArray animationSet,
			View view, boolean reverse) {
		animations = cssAnim;
		this.index = index;
		this.animationSet = animationSet;
		this.view = view;
		this.reverse = reverse;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		// The index counts down. For example, when entry 3 ends, entry 2 plays with the same
		// reverse flag, while the posted end task gets the flag flipped.
		animations.playAnimationSet(view, animationSet, index - 1, reverse);
		view.post(new AnimationEndTask(this, index - 1, !reverse));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		if (index == animationSet.size() - 1) {
			animations.widget.getWidget().post(new AnimationStartTask(this));
			CSSViewAnimations.fireStartCallback(animations);
		}
	}
}
