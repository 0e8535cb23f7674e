package app.recycler;

/** The start of a backward flow ({@link AnimationChain}): with fill mode both, the last keyframes' state first. */
final class AnimationStartTask implements Runnable {

	private final AnimationChain chain;

	AnimationStartTask(AnimationChain chain) {
		this.chain = chain;
	}

	@Override
	public void run() {
		if (chain.animations.fillMode == 2) {
			CSSViewAnimations.applyKeyframeValues(chain.animations, chain.animations.keyframeSets, 0);
		}
	}
}
