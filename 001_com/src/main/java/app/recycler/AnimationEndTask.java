package app.recycler;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/**
 * After a set of a backward flow ({@link AnimationChain}): once the first set has played, the next iteration
 * (alternating the direction for directions 2 and 3), or after the last one the fill mode's state and the end.
 */
final class AnimationEndTask implements Runnable {

	private final AnimationChain chain;
	private final int index;
	private final boolean reverse;

	AnimationEndTask(AnimationChain chain, int index, boolean reverse) {
		this.chain = chain;
		this.index = index;
		this.reverse = reverse;
	}

	private void setInterpolators(boolean backward) {
		for (int i = 0; i < chain.animationSet.size(); i++) {
			for (Animation a : ((AnimationSet) chain.animationSet.valueAt(i)).getAnimations()) {
				AnimationCompat compat = (AnimationCompat) a;
				a.setInterpolator(backward ? compat.getReverseInterpolator() : compat.getBaseInterpolator());
			}
		}
	}

	@Override
	public void run() {
		if (index != -1) {
			return;
		}
		CSSViewAnimations flow = chain.animations;
		if (flow.iterationCount > 1) {
			if (flow.direction == 2 || flow.direction == 3) {
				// the next iteration plays forward from the first set
				setInterpolators(false);
				flow.playAnimationSet(chain.view, chain.animationSet, 0, reverse);
			} else {
				flow.playAnimationSet(chain.view, chain.animationSet, chain.animationSet.size() - 1, chain.reverse);
			}
			flow.iterationCount--;
			flow.restoreLayout();
		} else if (flow.iterationCount == 1) {
			if (flow.fillMode == 1) {
				CSSViewAnimations.applyKeyframeValues(flow, flow.keyframeSets, 0);
			} else if (flow.fillMode == 3) {
				flow.applyEndState();
			} else if (flow.fillMode == 0 || flow.fillMode == 2) {
				CSSViewAnimations.applyKeyframeValues(flow, flow.keyframeSets, 1);
			}
			flow.disableAnimationListeners();
			flow.restoreLayout();
			flow.releaseResources();
			flow.iterationCount--;
		}
	}
}
