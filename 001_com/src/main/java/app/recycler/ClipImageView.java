/*
 * An ImageView that can limit its drawing to a rectangle: setClipRect stores the rectangle and
 * repaints, and onDraw clips the canvas to it before the normal image drawing runs.
 */
package app.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class ClipImageView extends ImageView {
    private final Rect clipRect = new Rect();
    private boolean clipSet;

    public ClipImageView(final Context context) {
        super(context);
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        if (clipSet)
            canvas.clipRect(clipRect);
        super.onDraw(canvas);
    }

    public final void setClipRect(final int left, final int top, final int right, final int bottom) {
        final Drawable drawable = getDrawable();
        if (null == drawable)
            return;

        final int width = getWidth();
        final int height = getHeight();

        // Before the view has a size, or while it has no image, the call is ignored and any
        // earlier clip stays in effect.
        if (width <= 0 || height <= 0)
            return;

        clipRect.set(left, top, right, bottom);
        clipSet = true;
        invalidate();
    }
}
