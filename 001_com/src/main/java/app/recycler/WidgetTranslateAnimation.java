/*
 * Moves a LuaWidget along one axis, with Android's Animation framework passing the interpolated
 * time to applyTransformation on each frame. The constructor chooses X or Y from the start and end
 * coordinates. If neither pair is zero on both ends, nothing moves. Each frame sets the negated
 * interpolated coordinate. setCompatInterpolator keeps a base interpolator and a paired one for
 * the AnimationCompat getters.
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

public final class WidgetTranslateAnimation extends Animation implements AnimationCompat {

    private Interpolator mInterpolator;
    
    private Interpolator compatInterpolator;
    
    private int endX;
    private int endY;

    private int startX;
    private int startY;

    private LuaWidget widget;

    /**
     * Axis selector: typeX (0), typeY (1), or -1 for no movement.
     */
    private int type;
    
    private static int typeX = 0;
    private static int typeY = 1;
    

    public WidgetTranslateAnimation(LuaWidget widget, int fromX, int fromY,
            int toX, int toY) {
        this.type = -1;
        this.endX = toX;
        this.endY = toY;
        this.startX = fromX;
        this.startY = fromY;
        // Y is chosen only when fromX and toX are both zero; e.g. (0,10) to (0,60) animates Y.
        if (fromX != toX || fromX != 0) {
        } else {
            type = typeY;
        }
        // This check runs second, so X wins when all four coordinates are zero.
        if (startY != endY || startY != 0) {
        } else {
            type = typeX;
        }
        this.widget = widget;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        if (this.type == typeX) {
            // Only the delta is truncated before startX is added, and the sum is negated: start
            // 10, end 50 at time 0.5 gives setX(-30).
            widget.setX(-(this.startX + (int) ((endX - startX) * interpolatedTime)));
            
        }
        if (this.type == typeY) {
            widget.setY(-(this.startY + (int) ((endY - startY) * interpolatedTime)));
            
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
		// The delay is stored as the Animation start offset, which getStartDelay returns.
		setStartOffset(startDelay);
	}
	
	@Override
	public final boolean willChangeBounds() {
	  return true;
	}
	
}
