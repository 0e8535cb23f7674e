/*
 * Turns a widget's keyframe maps into Android view animations and plays them as a chain of
 * animation sets. onAnimationEvent captures the parent's and the view's measured sizes and the
 * widget's weight. It then reads timing and Lua callbacks from the config tables and builds one
 * animation per property and keyframe pair through createInterpolatedAnimations and
 * createEdgeAnimations. It groups these by start delay and posts a FlowStartRunnable after the
 * configured delay. playAnimationSet starts one set and attaches a listener that gets the set
 * index and the full set map. The static helpers fire the Lua callbacks and apply or restore
 * layout state for the package's listener classes.
 */
package app.recycler;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.TreeMap;

public final class CSSViewAnimations extends WidgetAnimator {
	/**
	 * The widget's native view, taken in onAnimationEvent; every animation set is started on it,
	 * and offsets are applied to it through scrollTo.
	 */
	View animatedView;
	/**
	 * Milliseconds that map to the 100% keyframe offset; it defaults to 2000 and every duration
	 * and start offset is a percentage of it.
	 */
	private int animationDuration;
	/**
	 * Milliseconds between onAnimationEvent and the posting of the first set.
	 */
	private int delay;
	/**
	 * Read from the config table; this class stores the value and does not read it.
	 */
	int direction;
	int fillMode;
	int iterationCount;
	/**
	 * Each callback holds a Lua Function, LuaNil.nil or null; the fire methods run it only when it
	 * is none of the last two.
	 */
	Object endCallback;
	Object iterationEndCallback;
	Object startCallback;
	/**
	 * Scratch value that is reset for every keyframe; the edge builder sets it to the view's
	 * negated scroll so that translations begin from where the content sits.
	 */
	private int scrollOffset;
	/**
	 * Measured in onAnimationEvent; height, width and offset percentages are scaled against these
	 * sizes.
	 */
	int parentHeight = 0;
	int parentWidth = 0;
	/**
	 * Measured size before any animation; restoreLayout returns to it, and properties 5 and 6
	 * subtract it from their offsets.
	 */
	int originalHeight;
	int originalWidth;
	private float originalWeight;
	/**
	 * Property code mapped to a map sorted by ascending offset percentage, each mapping property
	 * codes to keyframes; the inner map is looked up by propertyName, so the code expects each
	 * frame's keys to match the next frame's.
	 */
	SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> keyframeSets;

	/**
	 * Applies the values of the last (edge 0) or first (edge 1) keyframe of every property directly to the widget.
	 */
	static void applyKeyframeValues(CSSViewAnimations animations, SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> keyframeSets, int edge) {
		// Edge 0 takes the highest offset and edge 1 the lowest, so with offsets 0, 40 and 100,
		// edge 0 applies the 100% values. A property whose map is empty is skipped.
		for(int index = 0; index < keyframeSets.size(); index++) {
			int property = keyframeSets.keyAt(index);
			TreeMap<Float, SparseArray<Keyframe2>> keyframes = keyframeSets.get(property);
			float offset = 0.0F;
			if(keyframes.size() != 0) {
				Object[] offsets = keyframes.keySet().toArray();
				if(edge == 0) {
					offset = (Float)offsets[offsets.length - 1];
				}
				else if(edge == 1) {
					offset = (Float)offsets[0];
				}
				SparseArray<Keyframe2> values = keyframes.get(offset);
				for(int valueIndex = 0; valueIndex < values.size(); valueIndex++) {
					Keyframe2 keyframe = values.get(values.keyAt(valueIndex));
					if(keyframe != null) {
						float value = keyframe.value;
						// Percentages become pixels of the parent, so a value of 50 with a parent
						// height of 800 gives a height of 400.
						if(property == 0) {
							animations.widget.setHeight((int)(value / 100.0F * animations.parentHeight));
						}
						else if(property == 1) {
							animations.widget.setWidth((int)(value / 100.0F * animations.parentWidth));
						}
						else if(property == 3) {
							View view = animations.animatedView;
							// Negative scroll moves the content the other way, so a value of 25
							// with a parent height of 800 calls scrollTo(x, -200), which shifts
							// the content 200 px down; the other axis keeps its scroll.
							view.scrollTo(view.getScrollX(), -(int)(value / 100.0F * animations.parentHeight));
						}
						else if(property == 4) {
							View view = animations.animatedView;
							view.scrollTo(-(int)(value / 100.0F * animations.parentWidth), animations.animatedView.getScrollY());
						}
						else if(property == 2) {
							animations.widget.setWeight(value / 100.0F * animations.originalWeight);
						}
						else if(property == 5) {
							View view = animations.animatedView;
							// Properties 5 and 6 also take away the view's original size, so the
							// position is measured from the view's far edge rather than its near
							// one.
							view.scrollTo(view.getScrollX() - animations.originalHeight, -(int)(value / 100.0F * animations.parentHeight) - animations.originalHeight);
						}
						else if(property == 6) {
							View view = animations.animatedView;
							view.scrollTo(-(int)(value / 100.0F * animations.parentWidth) - animations.originalWidth, animations.animatedView.getScrollY() - animations.originalWidth);
						}
						else if(property == 20) {
							// The value is truncated to an int and passed as the visibility
							// setting.
							animations.widget.setVisible((int)value);
						}
					}
				}
			}
		}
	}

	static void fireStartCallback(CSSViewAnimations animations) {
		Object callback = animations.startCallback;
		if(callback != null && callback != LuaNil.nil) {
			try {
				((Function)animations.startCallback).execute(new Object[]{animations});
			}
			catch(Exception e) {
				// A failing callback is logged at level 2 with its stack trace and does not stop
				// the animation flow.
				KonyApplication.getLogger().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
			}
		}
		// Cleared after running, so a second call does nothing.
		animations.startCallback = null;
	}

	static void fireIterationEndCallback(CSSViewAnimations animations) {
		Object callback = animations.iterationEndCallback;
		// This callback is not cleared, so it can fire once per finished iteration.
		if(callback != null && callback != LuaNil.nil) {
			try {
				((Function)animations.iterationEndCallback).execute(new Object[]{animations});
			}
			catch(Exception e) {
				KonyApplication.getLogger().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
			}
		}
	}

	static void restoreLayoutIfOversized(CSSViewAnimations animations) {
		// Restores only when the original measured size was larger than the parent in either
		// dimension.
		if(animations.originalWidth > animations.parentWidth || animations.originalHeight > animations.parentHeight) {
			animations.restoreLayout();
		}
	}

	static void fireEndCallback(CSSViewAnimations animations) {
		Object callback = animations.endCallback;
		if(callback != null && callback != LuaNil.nil) {
			try {
				((Function)animations.endCallback).execute(new Object[]{animations});
				animations.endCallback = null;
			}
			catch(Exception e) {
				KonyApplication.getLogger().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
			}
		}
		// Cleared whether the callback succeeded or threw, so the end callback runs at most once.
		animations.endCallback = null;
	}

	public CSSViewAnimations(LuaWidget widget) {
		super();
		scrollOffset = 0;
		// The view and the sizes are only taken when onAnimationEvent runs, so no other method may
		// be called before it.
		this.widget = widget;
	}

	private void createEdgeAnimations(TreeMap<Float, SparseArray<Keyframe2>> keyframes, int property, ArrayList<AnimationHolder> animations) {
		// Builds lead-in animations that move from the view's current state to a keyframe, each
		// with start offset 0 and a duration of that keyframe's offset share of the total. With
		// one offset the loop visits it alone; with n offsets it visits the first n-1.
		Object[] offsets = keyframes.keySet().toArray();
		for(int frame = 0; frame < Math.max(1, offsets.length - 1); frame++) {
			float offset = (Float)offsets[frame];
			SparseArray<Keyframe2> frameValues = keyframes.get(offset);
			for(int index = 0; index < frameValues.size(); index++) {
				float value = frameValues.get(frameValues.keyAt(index)).value;
				AnimationHolder holder = new AnimationHolder();
				LinearInterpolator interpolator = new LinearInterpolator();
				this.scrollOffset = 0;
				// For example, an offset of 25 with a total of 2000 ms gives a duration of 500 ms.
				int duration = (int)(offset / 100f * this.animationDuration);
				if(property == 0) {
					// Starts from the view's current height rather than a keyframe value, so the
					// lead-in picks up wherever the view now is.
					int height = this.animatedView.getHeight();
					int toHeight = (int)(value / 100f * this.parentHeight);
					WidgetResizeAnimation resize = new WidgetResizeAnimation(this.widget, 0f, height, 0f, toHeight);
					resize.setDuration(duration);
					resize.setStartOffset(0L);
					resize.setCompatInterpolator(interpolator);
					holder.animation = resize;
					animations.add(holder);
				}
				else if(property == 1) {
					int width = this.animatedView.getWidth();
					int toWidth = (int)(value / 100f * this.parentWidth);
					WidgetResizeAnimation resize = new WidgetResizeAnimation(this.widget, width, 0f, toWidth, 0f);
					resize.setDuration(duration);
					resize.setStartOffset(0L);
					resize.setCompatInterpolator(interpolator);
					holder.animation = resize;
					animations.add(holder);
				}
				else if((property == 3) || (property == 10)) {
					// The vertical start is the negated current scroll, so a scrollY of -150
					// starts the translation at 150. The target is the plain percentage, while the
					// horizontal branch below adds the start to its target.
					this.scrollOffset = -this.animatedView.getScrollY();
					int fromY = this.scrollOffset;
					int toY = (int)(value / 100f * this.parentHeight);
					TranslationAnimation translation = new TranslationAnimation(0f, 0f, fromY, toY);
					translation.setDuration(duration);
					translation.setStartOffset(0L);
					translation.setCompatInterpolator(interpolator);
					holder.animation = translation;
					animations.add(holder);
				}
				else if((property == 4) || (property == 9)) {
					int fromX = -this.animatedView.getScrollX();
					this.scrollOffset = fromX;
					// For example, a scrollX of -40 with a value of 10 and a parent width of 500
					// goes from 40 to 90.
					int toX = (int)(value / 100f * this.parentWidth) + fromX;
					TranslationAnimation translation = new TranslationAnimation(fromX, toX, 0f, 0f);
					translation.setDuration(duration);
					translation.setStartOffset(0L);
					translation.setCompatInterpolator(interpolator);
					holder.animation = translation;
					animations.add(holder);
				}
				else if(property == 2) {
					// The weight is truncated to an int, and the target is the given percentage of
					// the current weight.
					int fromWeight = (int)this.widget.getWeight();
					int toWeight = (int)(value / 100f * this.widget.getWeight());
					WeightAnimation weight = new WeightAnimation(this.widget, fromWeight, toWeight);
					weight.setDuration(duration);
					weight.setStartOffset(0L);
					weight.setCompatInterpolator(interpolator);
					holder.animation = weight;
					animations.add(holder);
				}
				else if(property == 5) {
					this.scrollOffset = -this.animatedView.getScrollY();
					int fromY = this.scrollOffset;
					float toY = value / 100f * this.parentHeight;
					int height = this.originalHeight;
					// Properties 5 and 6 animate the widget itself and shift both ends by its
					// original size on that axis.
					WidgetTranslateAnimation translation = new WidgetTranslateAnimation(this.widget, 0, fromY - height, 0, (int)(toY - height));
					translation.setDuration(duration);
					translation.setStartOffset(0L);
					translation.setCompatInterpolator(interpolator);
					holder.animation = translation;
					animations.add(holder);
				}
				else if(property == 6) {
					int fromX = -this.animatedView.getScrollX();
					this.scrollOffset = fromX;
					int width = this.originalWidth;
					int toX = (int)(value / 100f * this.parentWidth) + fromX - width;
					WidgetTranslateAnimation translation = new WidgetTranslateAnimation(this.widget, fromX - width, 0, toX, 0);
					translation.setDuration(duration);
					translation.setStartOffset(0L);
					translation.setCompatInterpolator(interpolator);
					holder.animation = translation;
					animations.add(holder);
				}
				else if(property == 15) {
					// Property 15 grows from 0 to the raw value, not a percentage; property 16
					// does the same but passes ViewSizeAnimation.sizeFlags.
					ViewSizeAnimation size = new ViewSizeAnimation(this.animatedView, 0, (int)value, -1, -1, 0);
					size.setDuration(duration);
					size.setStartOffset(0L);
					size.setCompatInterpolator(interpolator);
					holder.animation = size;
					animations.add(holder);
				}
				else if(property == 16) {
					ViewSizeAnimation size = new ViewSizeAnimation(this.animatedView, 0, (int)value, -1, -1, ViewSizeAnimation.sizeFlags);
					size.setDuration(duration);
					size.setStartOffset(0L);
					size.setCompatInterpolator(interpolator);
					holder.animation = size;
					animations.add(holder);
				}
				else if(property == 12) {
					// The pivot is the centre of the original size, found by integer division, so
					// a width of 101 gives a pivot of 50.
					float pivotX = this.originalWidth / 2;
					float pivotY = this.originalHeight / 2;
					// Property 12 scales only the x axis and property 13 only the y axis, each
					// starting from 0.
					ScaleAnimation scale = new ScaleAnimation(0f, (int)value, 1f, 1f, pivotX, pivotY);
					scale.setDuration(duration);
					scale.setStartOffset(0L);
					scale.setCompatInterpolator(interpolator);
					holder.animation = scale;
					animations.add(holder);
				}
				else if(property == 13) {
					float pivotX = this.originalWidth / 2;
					float pivotY = this.originalHeight / 2;
					ScaleAnimation scale = new ScaleAnimation(1f, 1f, 0f, (int)value, pivotX, pivotY);
					scale.setDuration(duration);
					scale.setStartOffset(0L);
					scale.setCompatInterpolator(interpolator);
					holder.animation = scale;
					animations.add(holder);
				}
				else if(property == 18) {
					// Properties 18 and 19 rotate from 0 to the value; 19 also passes
					// RotateAnimation2.rotateFlags.
					RotateAnimation2 rotation = new RotateAnimation2(0, (int)value, -1, -1, 0);
					rotation.setDuration(duration);
					rotation.setStartOffset(0L);
					rotation.setCompatInterpolator(interpolator);
					holder.animation = rotation;
					animations.add(holder);
				}
				else if(property == 19) {
					RotateAnimation2 rotation = new RotateAnimation2(0, (int)value, -1, -1, RotateAnimation2.rotateFlags);
					rotation.setDuration(duration);
					rotation.setStartOffset(0L);
					rotation.setCompatInterpolator(interpolator);
					holder.animation = rotation;
					animations.add(holder);
				}
				else if(property == 20) {
					WidgetVisibilityAnimation visibility = new WidgetVisibilityAnimation(this.widget, (int)value);
					visibility.setDuration(duration);
					visibility.setStartOffset(0L);
					visibility.setCompatInterpolator(interpolator);
					holder.animation = visibility;
					animations.add(holder);
				}
			}
		}
	}

	private void createInterpolatedAnimations(TreeMap<Float, SparseArray<Keyframe2>> keyframes, int property, ArrayList<AnimationHolder> startAnimations, ArrayList<AnimationHolder> animations) {
		// A single keyframe forms no pair, so its edge animation is the only thing built for it.
		if(keyframes.size() == 1) {
			this.createEdgeAnimations(keyframes, property, animations);
		}

		Object[] offsets = keyframes.keySet().toArray();
		// Builds one animation for each adjacent pair of offsets. Keyframes at 0, 50 and 100 with
		// a total of 2000 ms give two animations: one starting at 0 for 1000 ms and one starting
		// at 1000 for 1000 ms.
		for(int frame = 0; frame < offsets.length - 1; frame++) {
			float offset = (Float)offsets[frame];
			float nextOffset = (Float)offsets[frame + 1];
			SparseArray<Keyframe2> fromValues = keyframes.get(offset);
			SparseArray<Keyframe2> toValues = keyframes.get(nextOffset);
			for(int index = 0; index < fromValues.size(); index++) {
				AnimationHolder holder = new AnimationHolder();
				Keyframe2 from = fromValues.get(fromValues.keyAt(index));
				// The target keyframe is looked up by the source's propertyName, so each property
				// in one frame has to exist in the next.
				Keyframe2 to = toValues.get(from.propertyName);
				float fromValue = from.value;
				float toValue = to.value;
				int animationDuration = this.animationDuration;
				int duration = (int)(animationDuration * ((nextOffset - offset) / 100f));
				int startOffset = (int)(animationDuration * (offset / 100f));
				// The easing comes from the source keyframe, so each segment can ease differently.
				Interpolator interpolator = this.createInterpolator(from.interpolatorType);
				// Reset for each keyframe. When the lead-in call below runs for a translation
				// property, it sets this value to the view's current negated scroll, and the
				// translations below add it; otherwise they add 0.
				this.scrollOffset = 0;
				int propertyName = from.propertyName;
				// a first keyframe that is not at 0% needs a lead-in animation up to it
				if(offset != 0f && frame == 0) {
					this.createEdgeAnimations(keyframes, propertyName, animations);
				}

				if(propertyName == 0) {
					int height = this.parentHeight;
					// For example, values of 25 and 75 with a parent height of 800 resize the
					// widget from 200 to 600.
					WidgetResizeAnimation resize = new WidgetResizeAnimation(this.widget, 0f, (int)(fromValue / 100f * height), 0f, (int)(toValue / 100f * height));
					resize.setDuration(duration);
					resize.setStartOffset(startOffset);
					resize.setCompatInterpolator(interpolator);
					holder.animation = resize;
					animations.add(holder);
				}
				else if(propertyName == 1) {
					int width = this.parentWidth;
					WidgetResizeAnimation resize = new WidgetResizeAnimation(this.widget, (int)(fromValue / 100f * width), 0f, (int)(toValue / 100f * width), 0f);
					resize.setDuration(duration);
					resize.setStartOffset(startOffset);
					resize.setCompatInterpolator(interpolator);
					holder.animation = resize;
					animations.add(holder);
				}
				else if(propertyName == 3) {
					int height = this.parentHeight;
					int scroll = this.scrollOffset;
					// Property 3 shifts only y and property 4 only x; properties 10 and 9 build
					// the same translations.
					TranslationAnimation translation = new TranslationAnimation(0f, 0f, (int)(fromValue / 100f * height) + scroll, (int)(toValue / 100f * height) + scroll);
					translation.setDuration(duration);
					translation.setStartOffset(startOffset);
					translation.setCompatInterpolator(interpolator);
					holder.animation = translation;
					animations.add(holder);
				}
				else if(propertyName == 4) {
					int width = this.parentWidth;
					int scroll = this.scrollOffset;
					TranslationAnimation translation = new TranslationAnimation((int)(fromValue / 100f * width) + scroll, (int)(toValue / 100f * width) + scroll, 0f, 0f);
					translation.setDuration(duration);
					translation.setStartOffset(startOffset);
					translation.setCompatInterpolator(interpolator);
					holder.animation = translation;
					animations.add(holder);
				}
				else if(propertyName == 2) {
					int fromWeight = (int)(fromValue / 100f * this.widget.getWeight());
					int toWeight = (int)(toValue / 100f * this.widget.getWeight());
					WeightAnimation weight = new WeightAnimation(this.widget, fromWeight, toWeight);
					weight.setDuration(duration);
					weight.setStartOffset(startOffset);
					weight.setCompatInterpolator(interpolator);
					holder.animation = weight;
					animations.add(holder);
				}
				else if(propertyName == 5) {
					int height = this.parentHeight;
					int scroll = this.scrollOffset;
					int ownHeight = this.originalHeight;
					// Unlike the edge builder, this branch uses a view translation, but it
					// subtracts the original size in the same way.
					TranslationAnimation translation = new TranslationAnimation(0f, 0f, (int)(fromValue / 100f * height) + scroll - ownHeight, (int)(toValue / 100f * height) + scroll - ownHeight);
					translation.setDuration(duration);
					translation.setStartOffset(startOffset);
					translation.setCompatInterpolator(interpolator);
					holder.animation = translation;
					animations.add(holder);
				}
				else if(propertyName == 6) {
					int width = this.parentWidth;
					int scroll = this.scrollOffset;
					int ownWidth = this.originalWidth;
					TranslationAnimation translation = new TranslationAnimation((int)(fromValue / 100f * width) + scroll - ownWidth, (int)(toValue / 100f * width) + scroll - ownWidth, 0f, 0f);
					translation.setDuration(duration);
					translation.setStartOffset(startOffset);
					translation.setCompatInterpolator(interpolator);
					holder.animation = translation;
					animations.add(holder);
				}
				else if(propertyName == 9) {
					int width = this.parentWidth;
					int scroll = this.scrollOffset;
					TranslationAnimation translation = new TranslationAnimation((int)(fromValue / 100f * width) + scroll, (int)(toValue / 100f * width) + scroll, 0f, 0f);
					translation.setDuration(duration);
					translation.setStartOffset(startOffset);
					translation.setCompatInterpolator(interpolator);
					holder.animation = translation;
					animations.add(holder);
				}
				else if(propertyName == 10) {
					int height = this.parentHeight;
					int scroll = this.scrollOffset;
					TranslationAnimation translation = new TranslationAnimation(0f, 0f, (int)(fromValue / 100f * height) + scroll, (int)(toValue / 100f * height) + scroll);
					translation.setDuration(duration);
					translation.setStartOffset(startOffset);
					translation.setCompatInterpolator(interpolator);
					holder.animation = translation;
					animations.add(holder);
				}
				else if(propertyName == 15) {
					// Sizes and rotations use the raw keyframe values, with no scaling to the
					// parent.
					ViewSizeAnimation size = new ViewSizeAnimation(this.animatedView, (int)fromValue, (int)toValue, -1, -1, 0);
					size.setDuration(duration);
					size.setStartOffset(startOffset);
					size.setCompatInterpolator(interpolator);
					holder.animation = size;
					animations.add(holder);
				}
				else if(propertyName == 16) {
					ViewSizeAnimation size = new ViewSizeAnimation(this.animatedView, (int)fromValue, (int)toValue, -1, -1, ViewSizeAnimation.sizeFlags);
					size.setDuration(duration);
					size.setStartOffset(startOffset);
					size.setCompatInterpolator(interpolator);
					holder.animation = size;
					animations.add(holder);
				}
				else if(propertyName == 12) {
					float pivotX = this.originalWidth / 2;
					float pivotY = this.originalHeight / 2;
					ScaleAnimation scale = new ScaleAnimation((int)fromValue, (int)toValue, 1f, 1f, pivotX, pivotY);
					scale.setDuration(duration);
					scale.setStartOffset(startOffset);
					scale.setCompatInterpolator(interpolator);
					holder.animation = scale;
					animations.add(holder);
				}
				else if(propertyName == 13) {
					float pivotX = this.originalWidth / 2;
					float pivotY = this.originalHeight / 2;
					ScaleAnimation scale = new ScaleAnimation(1f, 1f, (int)fromValue, (int)toValue, pivotX, pivotY);
					scale.setDuration(duration);
					scale.setStartOffset(startOffset);
					scale.setCompatInterpolator(interpolator);
					holder.animation = scale;
					animations.add(holder);
				}
				else if(propertyName == 18) {
					RotateAnimation2 rotation = new RotateAnimation2((int)fromValue, (int)toValue, -1, -1, 0);
					rotation.setDuration(duration);
					rotation.setStartOffset(startOffset);
					rotation.setCompatInterpolator(interpolator);
					holder.animation = rotation;
					animations.add(holder);
				}
				else if(propertyName == 19) {
					RotateAnimation2 rotation = new RotateAnimation2((int)fromValue, (int)toValue, -1, -1, RotateAnimation2.rotateFlags);
					rotation.setDuration(duration);
					rotation.setStartOffset(startOffset);
					rotation.setCompatInterpolator(interpolator);
					holder.animation = rotation;
					animations.add(holder);
				}
				else if(propertyName == 20) {
					// Only the target value is used, so visibility changes to the next keyframe's
					// setting over the segment.
					WidgetVisibilityAnimation visibility = new WidgetVisibilityAnimation(this.widget, (int)toValue);
					visibility.setDuration(duration);
					visibility.setStartOffset(startOffset);
					visibility.setCompatInterpolator(interpolator);
					holder.animation = visibility;
					animations.add(holder);
				}
			}
		}
	}

	/** Fill mode none: the widget's layout as it was before the animation. */
	final void applyEndState() {
		// Returns height, width, scroll and weight to the values captured in onAnimationEvent.
		restoreLayout();
	}

	/** Stops the flow: the sets that still play run to no further set. */
	final void disableAnimationListeners() {
		// This only reaches the animation now attached to the view; when nothing is running it is
		// null and nothing changes.
		Animation animation = this.animatedView.getAnimation();
		if(animation != null) {
			animation.setAnimationListener(null);
		}
	}

	/** The flow has ended: JS's end callback, and the keyframes are let go. */
	final void releaseResources() {
		// The end callback runs before the fields are cleared, so it still sees this object
		// intact.
		fireEndCallback(this);
		this.keyframeSets = null;
		this.startCallback = null;
		this.iterationEndCallback = null;
	}

	final void restoreLayout() {
		this.widget.setHeight(this.originalHeight);
		this.widget.setWidth(this.originalWidth);
		// The two scrollTo calls first zero Y while keeping X, then zero X while keeping the new
		// Y, which resets both axes.
		this.animatedView.scrollTo(this.animatedView.getScrollX(), 0);
		this.animatedView.scrollTo(0, this.animatedView.getScrollY());
		this.widget.setWeight(this.originalWeight);
	}

	final void playAnimationSet(View animatedView, SparseArray<AnimationSet> animationSets, int index, boolean reverse) {
		// The index counts down when reversing and stops below 0; going forward it counts up and
		// stops at the set count. An index out of range starts nothing.
		if(reverse) {
			if(index >= 0) {
				// The sets are keyed by start delay, so keyAt order runs from the earliest delay
				// to the latest.
				AnimationSet set = animationSets.get(animationSets.keyAt(index));
				for(Animation animation : set.getAnimations()) {
					// Every animation must be an AnimationCompat; the reverse interpolator is put
					// in place before the set starts, and the base one when going forward.
					animation.setInterpolator(((AnimationCompat)animation).getReverseInterpolator());
				}

				animatedView.startAnimation(set);
				// Reversed playback chains through AnimationChain, and forward playback chains
				// through SubviewAnimationListener; both get the same index and set map.
				set.setAnimationListener(new AnimationChain(this, index, animationSets, animatedView, reverse));
				return;
			}
		}
		else if(animationSets.size() > index) {
			AnimationSet set = animationSets.get(animationSets.keyAt(index));
			for(Animation animation : set.getAnimations()) {
				animation.setInterpolator(((AnimationCompat)animation).getBaseInterpolator());
			}

			animatedView.startAnimation(set);
			set.setAnimationListener(new SubviewAnimationListener(this, index, animatedView, animationSets, reverse));
		}
	}

	@Override
	public final void onAnimationEvent(SparseArray<TreeMap<Float, SparseArray<Keyframe2>>> keyframeSets, boolean flag, Object config, Object callbacks) {
		// An empty keyframe map changes no state and posts nothing.
		if(keyframeSets.size() > 0) {
			// The parent's measured size is read now, so percentages refer to the layout as it is
			// at this call.
			this.parentHeight = this.widget.getParent().getWidget().getMeasuredHeight();
			this.parentWidth = this.widget.getParent().getWidget().getMeasuredWidth();
			this.animatedView = this.widget.getWidget();
			this.originalHeight = this.animatedView.getMeasuredHeight();
			this.originalWidth = this.animatedView.getMeasuredWidth();
			this.originalWeight = this.widget.getWeight();
			// Defaults for when the config table is nil or leaves out a key.
			this.animationDuration = 2000;
			this.iterationCount = 1;
			this.direction = 0;
			this.delay = 0;
			this.fillMode = 0;
			this.keyframeSets = keyframeSets;
			this.startCallback = null;
			this.endCallback = null;
			// Any of these entries may be LuaNil.nil, which the fire methods skip.
			if(callbacks != LuaNil.nil) {
				LuaTable table = (LuaTable)callbacks;
				this.endCallback = table.getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED);
				this.startCallback = table.getTable(LuaWidget.ATTR_WIDGET_ANIM_STARTED);
				this.iterationEndCallback = table.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
			}

			if(config != LuaNil.nil) {
				LuaTable table = (LuaTable)config;
				Object duration = table.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION);
				if(duration != LuaNil.nil) {
					// Lua numbers arrive as Double and are truncated, so 1500.7 becomes 1500 ms.
					this.animationDuration = ((Double)duration).intValue();
				}

				Object delay = table.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY);
				if(delay != LuaNil.nil) {
					this.delay = ((Double)delay).intValue();
				}

				Object fillMode = table.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
				if(fillMode != LuaNil.nil) {
					this.fillMode = ((Double)fillMode).intValue();
				}

				Object direction = table.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);
				if(direction != LuaNil.nil) {
					this.direction = ((Double)direction).intValue();
				}

				Object iterationCount = table.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT);
				// an iteration count of 0 means repeat forever, so no end callbacks are fired
				if((iterationCount != LuaNil.nil) && (this.iterationCount = ((Double)iterationCount).intValue()) == 0) {
					this.iterationCount = Integer.MAX_VALUE;
					this.iterationEndCallback = null;
					this.endCallback = null;
				}
			}

			ArrayList<AnimationHolder> startAnimations = new ArrayList<>();
			ArrayList<AnimationHolder> animations = new ArrayList<>();
			// Each property adds its own animations to one shared list.
			for(int index = 0; index < keyframeSets.size(); index++) {
				int property = keyframeSets.keyAt(index);
				this.createInterpolatedAnimations(keyframeSets.get(property), property, startAnimations, animations);
			}

			if(animations.size() > 0) {
				// group the animations into sets by their start delay
				SparseArray<AnimationSet> animationSets = new SparseArray<>();
				for(int index = 0; index < animations.size(); index++) {
					AnimationHolder holder = animations.get(index);
					AnimationCompat animation = holder.animation;
					// Animations that share a start delay share a set; delays of 0 and 1000 give
					// two sets, keyed 0 and 1000.
					int setIndex = animationSets.indexOfKey((int)animation.getStartDelay());
					AnimationSet set;
					if(setIndex < 0) {
						set = new AnimationSet(false);
						animationSets.put((int)animation.getStartDelay(), set);
					}
					else {
						set = animationSets.get(animationSets.keyAt(setIndex));
					}

					if(set != null && holder != null) {
						// The delay is cleared once the animation is in its set, so every member
						// starts together when its set is started.
						animation.setStartDelay(0L);
						set.addAnimation(animation.getAnimation());
					}
				}

				// The first set starts only after the configured delay, through FlowStartRunnable,
				// which gets the full set map.
				this.animatedView.postDelayed(new FlowStartRunnable(this, animationSets), this.delay);
			}
		}
	}
}
