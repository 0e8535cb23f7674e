package app.recycler;

/** One animation of a keyframe step, before the steps are grouped into sets by their start. */
final class AnimationHolder {

	AnimationCompat animation;
}
