/*
 * Resizes a LuaWidget along one axis by linear interpolation, driven by Android's Animation
 * framework, which calls applyTransformation with the interpolated time on each frame. The
 * constructor chooses the axis from the start and end sizes. If neither the two heights nor the
 * two widths are both zero, no axis is chosen and frames change nothing. setCompatInterpolator
 * stores a base interpolator and a paired one for the AnimationCompat getters.
 */
package app.recycler;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

public final class WidgetResizeAnimation extends Animation implements AnimationCompat {

    private Interpolator mInterpolator;
    private Interpolator compatInterpolator;
    private float endHeight;
    private float endWidth;
    private float startHeight;
    private float startWidth;
    private LuaWidget widget;
    /**
     * Axis selector: typeHeight (1) animates height, 0 animates width, and -1 animates nothing.
     */
    private int type;
    
    private static int typeHeight = 1;
    private static int typeWidth = 0;
    
    public WidgetResizeAnimation(LuaWidget widget, float fromWidth, float fromHeight, float toWidth, float toHeight) {
        this.type = -1;
        this.endHeight = toHeight;
        this.endWidth = toWidth;
        this.startHeight = fromHeight;
        this.startWidth = fromWidth;
        
        // Width is chosen only when both heights are zero; e.g. 50x0 to 120x0 animates width from
        // 50 to 120.
        if (fromHeight != toHeight || fromHeight != 0.0F) {
        } else {
            this.type = 0;
        }
        // This check runs second, so height wins when all four sizes are zero.
        if (this.startWidth != endWidth || startWidth != 0.0F) {
        } else {
            this.type = typeHeight;
        }
        this.widget = widget;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
    	
        if (this.type == typeHeight) {
            // The cast applies after the start is added and truncates toward zero: 100 to 200 at
            // time 0.25 gives 125.
            this.widget.setHeight((int)(this.startHeight + (endHeight - startHeight) * interpolatedTime));
        }
        if (this.type == 0) {
            this.widget.setWidth((int)(this.startWidth + (endWidth - startWidth) * interpolatedTime));
        }
    }
	@Override
	public final Animation getAnimation() {
		return this;
	}
	@Override
	public final Interpolator getBaseInterpolator() {
		return mInterpolator;
	}
	@Override
	public final Interpolator getReverseInterpolator() {
		return compatInterpolator;
	}
	// Stores the given interpolator and picks the matching compat interpolator.
	public final void setCompatInterpolator(Interpolator i) {
		this.mInterpolator = i;
		// Linear maps to ReversedInterpolator, and accelerate and decelerate swap. A null or
		// unlisted interpolator falls through to ReversedInterpolator.
		if(i instanceof LinearInterpolator){
			compatInterpolator = new ReversedInterpolator();
		} else if(i instanceof AccelerateInterpolator){
			compatInterpolator = new DecelerateInterpolator();
		} else if(i instanceof DecelerateInterpolator){
			compatInterpolator = new AccelerateInterpolator();
		} else if(i instanceof ReversedInterpolator){
			compatInterpolator = new LinearInterpolator();
		} else if(i instanceof AccelerateDecelerateInterpolator){
			compatInterpolator = new CompatAccelerateDecelerateInterpolator();
		} else {
			compatInterpolator = new ReversedInterpolator();
		}
		
	}
	
	@Override
	public final long getStartDelay() {
		return getStartOffset();
	}
	
	// The requested delay is not used; the start offset is always reset.
	@Override
	public final void setStartDelay(long startDelay) {
		// The given delay becomes the Animation start offset, which getStartDelay reads back.
		setStartOffset(startDelay);
		
	}
	
	@Override
	public final boolean willChangeBounds() {
		return true;
	}
}
