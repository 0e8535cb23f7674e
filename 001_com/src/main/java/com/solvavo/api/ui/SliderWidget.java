/*
 * A slider built on SeekBar that places itself in a vertical container with a row of left and
 * right text labels beneath it, and draws its thumb and track from skin specs. Most setters only
 * cache values such as images, specs, padding, min, max and progress. attach() adds the views
 * once, snaps the initial progress, and calls refreshDrawables(), which rebuilds the thumb, track
 * and labels from those cached values; relayout() runs that rebuild again. The bar's own progress
 * is zero-based: min is subtracted when a value is applied and added back when one is reported.
 * Touch events passing through the container are also forwarded to eventListener.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.recycler.AppConfig2;
import app.recycler.IntrinsicSizeView;
import app.recycler.RoundedDrawable;
import app.recycler.TouchListener;

import com.solvavo.android.KonyMain;

public final class SliderWidget extends SeekBar implements Tagged
{
	private Skin						leftLabelSpec	= null;
	private Skin						rightLabelSpec	= null;
	private LinearLayout.LayoutParams		containerParams	= null;
	private LinearLayout.LayoutParams		seekBarParams  = null;
	private RelativeLayout.LayoutParams 	labelContainerParams = null;
	private Drawable						leftLabelBackground 	= null;
	private Drawable						rightLabelBackground 	= null;
	/**
	 * The SeekBar itself runs from 0 to max, so reported values span min to min + max; min is
	 * never passed to the bar.
	 */
	private int								min				= 0;
	private int								max;
	private int								keyIncrement	= 1;
	/**
	 * Requested value in the caller's units, with min included. It reaches the bar only through
	 * snapProgress().
	 */
	private int								progress		= 0;
	private Rect							thumbPadding	= new Rect(0,0,0,0);
	private Drawable						thumbNormalImage;
	private Drawable						thumbPressedImage;
	private StateListDrawable				thumbDrawable;
	private Skin						progressFillSpec = null;
	private Skin						progressBackgroundSpec = null;
	/**
	 * Set by the fill and background spec setters so the next refreshDrawables() rebuilds the
	 * track instead of reusing it.
	 */
	private boolean							progressDirty	= false;
	private SliderContainer					container		= null;
	private RelativeLayout					labelContainer = null;
	private TextView						rightLabel 		= null;
	private TextView						leftLabel		= null;
	private Drawable						composedProgressDrawable = null;
	TouchListener							eventListener;
	private boolean							attached		= false;
	/**
	 * Whether a progress value has been explicitly set
	 */
	private boolean 						progressSet;
	/**
	 * Track thickness in pixels, 20dp by default. It is handed to a track drawable only when one
	 * is created.
	 */
	private int 							thickness		= Skin.dpToPx(20);
	/**
	 * A negative value means no explicit offset, so refreshDrawables() derives horizontal padding
	 * from the thumb width instead.
	 */
	private int								thumbOffsetValue = -1;
	private int								labelInset = Skin.dpToPx(1);
	private Rect							labelInsets = new Rect(labelInset,0,labelInset,0);	//Top/Bottom inset zero
	/**
	 * On API 23 and later this layer drawable is created once and has its layers swapped on later
	 * rebuilds.
	 */
	private LayerDrawable 					progressLayers = null;
	/**
	 * Layers taken from the platform's default progress drawable, used where no fill or background
	 * spec is given.
	 */
	private Drawable 						systemProgressLayer;
	private Drawable 						systemBackgroundLayer;

	/**
	 * The layout which contains all the subviews of a slider
	 */
	final class SliderContainer extends LinearLayout implements IntrinsicSizeView
	{
		/**
		 * Used to reach the slider's eventListener from touch interception.
		 */
		private SliderWidget owner;

		public SliderContainer(Context arg0) 
		{
			super(arg0);
			owner = SliderWidget.this;
		}

		@Override
		public long getIntrinsicWidth() 
		{
			// Size comes from app config, not from the slider's content.
			return AppConfig2.getLong("SliderWidth");
		}

		@Override
		public long getIntrinsicHeight() 
		{
			return AppConfig2.getLong("SliderHeight");
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) 
		{
			// Every event that passes through the container reaches the listener first. The
			// default interception result is still returned, so the slider keeps receiving the
			// touch.
			if (owner.eventListener != null)
				owner.eventListener.onTouchEvent(ev);
			return super.onInterceptTouchEvent(ev);
		}
	}

	public SliderWidget(KonyMain context)
	{
		super(context);
		// Both labels start empty, which keeps them hidden until text is set and the drawables are
		// refreshed.
		container = new SliderContainer(context);
		labelContainer = new RelativeLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		seekBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		labelContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);	
		leftLabel = new TextView(this.getContext());
		rightLabel = new TextView(this.getContext());
		leftLabel.setText("");
		rightLabel.setText("");	
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		leftLabel.setLayoutParams(leftParams);
		rightLabel.setLayoutParams(rightParams);
		labelContainer.addView(leftLabel);
		labelContainer.addView(rightLabel);
		// The default progress drawable is either a LayerDrawable itself or a StateListDrawable.
		// In the second case, the first LayerDrawable among its children is used.
		if (KonyMain.mSDKVersion >= 23) {
			//Retrieve system default progress.
			Drawable progressDrawable = getProgressDrawable();
			LayerDrawable defaultProgressDrawable = null;
			if (progressDrawable instanceof LayerDrawable) {
				defaultProgressDrawable = ((LayerDrawable)progressDrawable);
			}else if (progressDrawable instanceof StateListDrawable) {
	            DrawableContainer.DrawableContainerState container = (DrawableContainer.DrawableContainerState) ((StateListDrawable)progressDrawable).getConstantState();
	            Drawable[] children = container.getChildren();
	            if (children != null && children.length > 0) {
	            	for (int i = 0; i < children.length; i++) {
	            		if (children[i] instanceof LayerDrawable) {
	            			defaultProgressDrawable = (LayerDrawable)children[i];
		            		break;
	            		}
	            	}
	            }
			}
			if (defaultProgressDrawable != null) {
				// Default layers used where no fill or background is given
				systemProgressLayer = defaultProgressDrawable.findDrawableByLayerId(android.R.id.progress);
				systemBackgroundLayer = defaultProgressDrawable.findDrawableByLayerId(android.R.id.background);
			}
		}
		if (KonyMain.mSDKVersion >= Build.VERSION_CODES.LOLLIPOP) {
			// Keeps the track continuous under the thumb rather than split around it.
			this.setSplitTrack(false);
		}
	}

	public void setThumbImage(Object image)
	{		
		// A non-empty string is loaded by name; any other value, including an empty string, goes
		// through toDrawable. The image is applied on the next refreshDrawables().
		if (image instanceof String && !((String)image).equalsIgnoreCase(""))
			thumbNormalImage = Skin.loadDrawable((String)image);
		else
			thumbNormalImage = Skin.toDrawable(image);
	}

	public void setThumbPressedImage(Object image)
	{	
		if (image instanceof String && !((String)image).equalsIgnoreCase(""))
			thumbPressedImage = Skin.loadDrawable((String)image);
		else
			thumbPressedImage = Skin.toDrawable(image);		
	}

	public void setProgressBackgroundSpec(Skin specs)
	{
		progressBackgroundSpec = specs;
		progressDirty = true;
	}

	public void setProgressFillSpec(Skin specs)
	{
		progressFillSpec = specs;
		progressDirty = true;
	}

	public void setContainerVisibility(int visibility)
	{
		container.setVisibility(visibility);
	}

	public int getKeyIncrement()
	{
		return keyIncrement;
	}

	public void setKeyIncrement(int increment)
	{
		// The same value is also the step size used by getSteppedProgress() and snapProgress().
		keyIncrement = increment;
		this.setKeyProgressIncrement(increment);
	}

	public void setMaximum(int newMaximum)
	{
		max = newMaximum;
		this.setMax(newMaximum);
	}

	public void setMinimum(int newMinimum)
	{
		min = newMinimum;
	}	

	public int getMinimum()
	{
		return min;
	}

	public int getMaximum()
	{
		return max;
	}

	public void setMargins(int[] margins)
	{
		LayoutUtils.applyMargins(margins, container, containerParams);
	}		

	public void setThumbPadding(int[] newPadding)
	{
		// Expects at least four values in left, top, right, bottom order.
		thumbPadding.left = newPadding[0];
		thumbPadding.top = newPadding[1];
		thumbPadding.right = newPadding[2];
		thumbPadding.bottom = newPadding[3];
	}	

	public void setProgressValue(int progress)
	{
		// Not applied to the bar here. progressSet tells snapProgress() to use this value instead
		// of the midpoint default.
		this.progress = progress;
		progressSet = true;
	}

	/**
	 * Get the reported slider progress value
	 */
	public int getSteppedProgress()
	{
		int sliderProgress = this.getProgress();
		// If step size > 1, round the progress down to a multiple of the step
		sliderProgress = keyIncrement <= 1 ? sliderProgress : (sliderProgress/keyIncrement) * keyIncrement;
		// The progress is zero based. Offset it by the actual min of the slider
		sliderProgress += min;
		return sliderProgress;
	}

	/**
	 * Make sure the progress is a multiple of keyIncrement
	 */
	public void snapProgress()
	{
		// Example with keyIncrement 5, min 10 and max 100: a set progress of 37 gives 27, rounds
		// to 5 steps, and sets the bar to 25, which reports 35. With no progress set, the bar gets
		// max / 2 = 50, which also rounds to 50.
		int progressValue = 0;
		
		if (keyIncrement > 1)	//Adjust progress to multiple of keyIncrement
		{
			int adjustedMax = max;
			if (progressSet)
			{
				progressValue = this.progress - min;

				//Bounds check
				if (progressValue < 0)
					progressValue = 0;
				else if (progressValue > adjustedMax)
					progressValue = adjustedMax;
			}
			else
				progressValue = adjustedMax / 2;
			
			if (progressValue > 0 )
			{
				progressValue = Math.round(progressValue / (float) keyIncrement);
				progressValue *= keyIncrement;
			}
			
			setProgress(progressValue);	
		}
		else	//Adjust progress to conform to min/max
		{
			// This branch tests the raw requested value, not the value after min is subtracted. A
			// set value of 0 or less is still offset by min.
			if (progress > 0 )
			{
				progressValue = this.progress - min;
				if (progressValue <= max && progressValue >= 0)
					setProgress(progressValue);
				else if (progressValue > max)
					setProgress(getMax());
				else if (progressValue < 0)
					setProgress(0);
			}
			else if (progressSet)	//if set to 0 or below and progress is set, offset it by min.
				setProgress(this.progress - min);
			else	//else default to middle
				setProgress(max / 2);
		}
	}

	/**
	 * Get the touch container associated with this slider
	 */
	public View getContainer()
	{
		return container;
	}

	public void attach()
	{
		// Repeated calls are ignored, so views are added and progress is snapped only on the first
		// call.
		if (attached) 	//Only attach a slider once
			return;

		attachViews();
		refreshDrawables();
		container.setLayoutParams(containerParams);
		attached = true;
	}

	/**
	 *  Adds the slider and its labels to the container if not added yet.
	 */
	public  void attachViews()
	{
		// The check keeps the bar and labels from being added twice. The bar is added first, so
		// the label row sits below it in the vertical container.
		if (container.indexOfChild(this) == -1)
		{
			labelContainer.setLayoutParams(labelContainerParams);
			container.addView(this, this.seekBarParams);
			container.addView(labelContainer);
			// Snap the initial progress
			snapProgress();
		}
	}

	/**
	 *  Rebuilds the thumb, progress and label drawables from the cached values.
	 */
	public  void refreshDrawables()
	{
		Rect oldThumbBounds = null;

		// The old bounds are carried over so the replacement thumb keeps its position until the
		// next layout.
		if (thumbDrawable != null)
			oldThumbBounds = thumbDrawable.getBounds();

		thumbDrawable = new StateListDrawable();

		// StateListDrawable picks the first matching state, so the pressed, selected and focused
		// states go in before the catch-all EMPTY_STATE_SET entry for the normal image.
		if (thumbPressedImage != null)
		{
			thumbDrawable.addState(PRESSED_ENABLED_WINDOW_FOCUSED_STATE_SET, thumbPressedImage);
			thumbDrawable.addState(SELECTED_WINDOW_FOCUSED_STATE_SET, thumbPressedImage);
			thumbDrawable.addState(FOCUSED_WINDOW_FOCUSED_STATE_SET, thumbPressedImage);
		}

		if(thumbNormalImage!=null)
			thumbDrawable.addState(EMPTY_STATE_SET, thumbNormalImage);	

		// With neither image set, the bar keeps whatever thumb it already has.
		if (thumbNormalImage != null || thumbPressedImage != null)
		{
			if (oldThumbBounds != null)
				thumbDrawable.setBounds(oldThumbBounds);

			this.setThumb(thumbDrawable);

			if (thumbOffsetValue >= 0) {
				//If thumbOffset is set, use the set value instead of using padding.
				this.setThumbOffset(thumbOffsetValue);
			}
			thumbDrawable.setState(EMPTY_STATE_SET);
		}


		if (thumbOffsetValue<0){
			int thumbOffset = 0;
			int left = thumbPadding.left;
			int right = thumbPadding.right;
			int top = thumbPadding.top;
			int bottom = thumbPadding.bottom;

			//thumbOffset to set the drawable at the end of slider if the thumb_offset attribute is not set from user.

			if(thumbNormalImage!=null){
				// Example: a thumb 40px wide with a current offset of 8 gives |20 - 8| = 12, which
				// is added to both the left and right padding so the thumb can reach the track
				// ends.
				thumbOffset = Math.abs(thumbNormalImage.getIntrinsicWidth() / 2 - this.getThumbOffset());
			}else{
				thumbOffset = this.getThumbOffset();
			}	

			left = left + thumbOffset;
			right = right + thumbOffset;

			this.setPadding(left, top, right, bottom);
		}

		// The track is rebuilt only when none exists yet or a spec changed; otherwise the cached
		// drawable is reapplied.
		if (composedProgressDrawable == null || progressDirty)
		{
			Drawable fill = null;
			Drawable bg = null;

			if (progressFillSpec != null)
				fill = progressFillSpec.getBackgroundDrawable();

			if (progressBackgroundSpec != null)
				bg = progressBackgroundSpec.getBackgroundDrawable();

			if (fill != null || bg != null)
			{
				if (KonyMain.mSDKVersion >= 23) {
					// Reuse the layer drawable once created and replace its layers
					Drawable progressFill = systemProgressLayer;
					if (fill != null) {
						// ClipDrawable reveals the fill from the left in proportion to the level
						// the bar sets from progress.
						progressFill = new ClipDrawable(fill, Gravity.LEFT, ClipDrawable.HORIZONTAL);
					}
					// The background is the background spec when given, else the system background
					// layer. For example, fill only gives the system background, and background
					// only gives that spec with the system progress layer.
					Drawable bgFill = fill == null ? bg : bg != null ? bg : systemBackgroundLayer;
					if (progressLayers == null) {
						// One drawable serves as both the progress and secondary-progress layers.
						// The ids let the bar and later rebuilds find each layer.
						progressLayers = new ThicknessLayerDrawable(new Drawable[]{bgFill, progressFill, progressFill}, thickness);
						progressLayers.setId(0, android.R.id.background);
						progressLayers.setId(1, android.R.id.progress);
						progressLayers.setId(2, android.R.id.secondaryProgress);
					} else {
						progressLayers.setDrawableByLayerId(android.R.id.progress, progressFill);
						progressLayers.setDrawableByLayerId(android.R.id.secondaryProgress, progressFill);
						progressLayers.setDrawableByLayerId(android.R.id.background, bgFill);
					}
					composedProgressDrawable = progressLayers;
				} else {
					// On older platforms, the current progress drawable is wrapped together with
					// the fill and background.
					composedProgressDrawable = new ComposedProgressDrawable(getProgressDrawable(), fill, bg, thickness);
				}
			}

			if (composedProgressDrawable != null)
				setProgressDrawable(composedProgressDrawable);

			progressDirty = false;
		}
		else
			setProgressDrawable(composedProgressDrawable);


		// An empty label is removed from layout; otherwise its spec, background and insets are
		// applied before it is shown.
		if (leftLabel.getText().equals(""))
			leftLabel.setVisibility(View.GONE);
		else
		{
			if (leftLabelSpec != null)
				leftLabelSpec.applyTo(leftLabel);

			// Insets are set on rounded backgrounds before they are attached to the label.
			if (leftLabelBackground != null && leftLabelBackground instanceof RoundedDrawable)
			{				
				((RoundedDrawable)leftLabelBackground).setInsets(labelInsets);
			}

			leftLabel.setBackgroundDrawable(leftLabelBackground);

			leftLabel.setVisibility(View.VISIBLE);
		}

		if (rightLabel.getText().equals(""))
			rightLabel.setVisibility(View.GONE);
		else
		{
			if (rightLabelSpec != null)
				rightLabelSpec.applyTo(rightLabel);

			if (rightLabelBackground != null && rightLabelBackground instanceof RoundedDrawable)
			{
				((RoundedDrawable)rightLabelBackground).setInsets(labelInsets);
			}

			rightLabel.setBackgroundDrawable(rightLabelBackground);

			rightLabel.setVisibility(View.VISIBLE);
		}
		// Progress moves by one and back, so each call is a real change and the bar applies its
		// level to the new drawables. At max it steps down first, because a step up would be
		// clamped.
		int currentProgress = this.getProgress();
		if (currentProgress == this.getMax()) {
			this.setProgress(currentProgress - 1);
			this.setProgress(currentProgress + 1);
		} else {
			this.setProgress(this.getProgress() + 1);
			this.setProgress(this.getProgress() - 1);
		}
	}

	/**
	 * Releases drawable callbacks and the touch listener
	 */
	public void cleanup()
	{	
		// Detaches the callbacks of the drawables this slider built or loaded, then stops
		// forwarding container touches.
		if (composedProgressDrawable != null)
			composedProgressDrawable.setCallback(null);

		if (thumbNormalImage != null)
			thumbNormalImage.setCallback(null);

		if (thumbPressedImage != null)
			thumbPressedImage.setCallback(null);

		eventListener = null;	

	}

	public void setWeight(float weight)
	{	
		// A width of zero with a weight lets a horizontal LinearLayout parent share space by
		// weight. The change applies when these params are next laid out or set.
		containerParams.width = 0;
		containerParams.weight = weight;
	}	

	public void setThickness(int thickness)
	{	
		// The value is taken in dp. An existing API 23 layer drawable keeps the thickness it was
		// created with.
		this.thickness = Skin.dpToPx(thickness);
	}	

	public void setContainerGravity(int gravity)
	{	
		// Sets both how the container sits in its parent and how it places its own children.
		containerParams.gravity = gravity;
		container.setGravity(gravity);
	}

	public void setRightLabelText(String text)
	{
		rightLabel.setText(text);
	}

	public void setLeftLabelText(String text)
	{
		leftLabel.setText(text);
	}

	public void setLeftLabelSpec(Skin labelStyle)
	{
		// The background drawable is taken from the spec now and attached to the label on the next
		// refresh.
		leftLabelSpec = labelStyle;
		if (leftLabelSpec != null)
			leftLabelBackground = leftLabelSpec.getBackgroundDrawable();
		else
			leftLabelBackground = null;
	}

	public void setRightLabelSpec(Skin labelStyle)
	{
		rightLabelSpec = labelStyle;
		if (rightLabelSpec != null)
			rightLabelBackground = rightLabelSpec.getBackgroundDrawable();
		else
			rightLabelBackground = null;
	}

	@Override
	public String getWidgetType() 
	{		
		// Type name reported through the Tagged interface.
		return "KonySeekBar";
	}

	public void relayout()
	{
		// Setting the same params again makes the container request a new layout after the
		// rebuild.
		refreshDrawables();	
		ViewGroup.LayoutParams params = container.getLayoutParams();
		if (params != null)
			container.setLayoutParams(params);	
	}

	public void setHeight(int height)
	{
		containerParams.height = height;
		this.container.setLayoutParams(this.containerParams);
	}

	public void setWidth(int width)
	{
		containerParams.width = width;
		this.container.setLayoutParams(this.containerParams);
	}

	public void setInteractive(boolean interactive)
	{
		// Turning both focus and enabled state off stops touch and key input.
		this.setFocusable(interactive);
		this.setEnabled(interactive);
	}	
	
	public void setThumbOffsetValue(int thumbOffset)
	{
		// A value of 0 or more replaces the padding derived from thumb width on the next refresh.
		thumbOffsetValue = thumbOffset;	
	}

	public void setAccessibilityDescription(String description)
	{
		// On JELLY_BEAN and later, a null description marks the view as not important for
		// accessibility and leaves the old description in place. Older versions clear the
		// description instead.
		if (KonyMain.mSDKVersion > 3) {
			if(description != null) {
				this.setContentDescription(description);
				if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) 
					this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			} else {
				if(KonyMain.mSDKVersion >= Build.VERSION_CODES.JELLY_BEAN) 
					this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				else
					this.setContentDescription("");
			}
		}
	}
}
