/*
 * Covers a target view with a blurred, tinted copy of its own contents. BlurView draws the target
 * into a bitmap at half size, blurs it with RenderScript's blur intrinsic, draws it back at full
 * size and then paints a tint over it. BlurOverlay holds one BlurView at a time: attachBlur and
 * detachBlur place it as the target's next sibling, while showBlur and hideBlur put it inside a
 * ContainerView and update the static blurCount. Replacing or removing the view releases its
 * RenderScript objects, and resetDrawing must run before the view captures the target again.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;

import app.recycler.ContainerView;
import com.solvavo.android.KonyMain;

public final class BlurOverlay {

    /** The number of blur overlays shown. */
    public static int blurCount;

    /**
     * Each instance owns its own RenderScript context and blur script, so every instance must be
     * released once it is no longer used.
     */
    public final class BlurView extends View {

        /**
         * Divides the capture size: with 2, a 400x300 target is captured into a 200x150 bitmap.
         */
        private int scaleFactor;
        private int tintColor;
        private final int defaultTint = Color.parseColor("#227F7F7F");
        private View targetView;
        /**
         * Set before the target is drawn, and left set afterwards, so onDraw draws nothing more
         * until resetDrawing clears it.
         */
        public boolean drawing = false;

        private Bitmap scaledBitmap; //renders UI for targetView
        private Canvas scaledCanvas; //draws the bitmap, which is then used to blur the target view

        private RenderScript renderScript;
        private ScriptIntrinsicBlur blurScript;
        private Allocation inputAllocation;
        private Allocation outputAllocation;

        public BlurView(Context context) {
            super(context);
            renderScript = RenderScript.create(context);
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

            scaleFactor = 2;
            tintColor = defaultTint;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            super.onLayout(changed, left, top, right, bottom);
        }
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            boolean scaledAndReady = false;
            // Returns at once while a capture is under way, which also stops recursion when the
            // blur view is a child of its own target, as after showBlur.
            if (drawing) {
                return;
            }
            if (targetView != null) {
                // Integer division: a target narrower than scaleFactor pixels gives zero, and
                // createBitmap throws on a zero size.
                int scaledWidth = targetView.getMeasuredWidth()/scaleFactor;
                int scaledHeight = targetView.getMeasuredHeight()/scaleFactor;
                scaledBitmap = Bitmap.createBitmap(scaledWidth,scaledHeight,Bitmap.Config.ARGB_8888);
                Bitmap bitmap = null;
                //init for drawing bitmap
                if (scaledBitmap != null){
                    scaledCanvas = new Canvas(scaledBitmap);
                    // Shrinks everything drawn, so the full-size target fits the smaller bitmap.
                    scaledCanvas.scale(1f/scaleFactor,1f/scaleFactor);
                    scaledAndReady = true;
                }

                if (scaledAndReady) {
                    drawing = true;
                    targetView.draw(scaledCanvas); //render contents onto bitmap
                    bitmap = blurBitmap(scaledBitmap);
                    canvas.save();
                    // Scales the small blurred bitmap back up: 200x150 times 2 covers the 400x300
                    // area again.
                    canvas.scale(scaleFactor,scaleFactor);
                    canvas.drawBitmap(bitmap,0,0,null);
                    canvas.restore();
                }

                // The tint covers the whole canvas on top of the blur.
                canvas.drawColor(tintColor);
            }
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
        }

        public void setTargetView(View view) {
            targetView = view;
        }
        public void setBlurRadius(float radius) {
            // 0.0f to 25.0f is the supported range
            blurScript.setRadius(radius);
        }
        public Bitmap blurBitmap(Bitmap bitmap) {
            // Each call makes a new output bitmap and new allocations, replacing those held in the
            // fields.
            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);
            if (outBitmap == null){
                return null;
            }
            // Usage flag 1 is Allocation.USAGE_SCRIPT; the output copies the input's type, so
            // copyTo matches outBitmap's size and format.
            inputAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
            inputAllocation.copyFrom(bitmap);
            blurScript.setInput(inputAllocation);
            blurScript.forEach(outputAllocation);
            outputAllocation.copyTo(outBitmap);
            return outBitmap;
        }

        /**
         * After this the view can no longer blur, so it must already be removed from its parent.
         */
        private void release() {
            blurScript.destroy();
            renderScript.destroy();
        }
    }

    private BlurView blurView = null;
    private View anchorView = null;
    private ViewGroup parentView = null;
    /**
     * Kept from the last attachBlur call and reused by showBlur; before any attachBlur call it is
     * Integer.MAX_VALUE.
     */
    private int zOrder = Integer.MAX_VALUE;

    // Lets the blur view capture and blur its target again on the next draw.
    final void resetDrawing() {
        this.blurView.drawing = false;
    }

    /**
     * Needs a blur view to exist, as after attachBlur or showBlur.
     */
    final void layoutOverlay(int l, int t, int r, int b) {
        this.blurView.layout(l, t, r, b);
    }

    // Places a new blur view right above the target view in its parent.
    final void attachBlur(View targetView, float blurRadius, int zAxis) {
        zOrder = zAxis;
        // The target must already sit inside a ViewGroup.
        ViewGroup parentView = (ViewGroup) targetView.getParent();
        if (blurView != null) {
            // The old blur view is removed from the target's current parent.
            parentView.removeView(blurView);
            blurView.release();
        }
        this.blurView = new BlurView(KonyMain.getActivityContext());
        this.anchorView = targetView;
        this.parentView = parentView;
        // Divides the given radius by 4 for the script, so 40 becomes 10 and only inputs up to 100
        // stay within 25.
        blurView.setBlurRadius(blurRadius / 4);
        blurView.setTargetView(anchorView);
        ContainerView.FlexLayoutParams params = new ContainerView.FlexLayoutParams(0, 0);
        params.zIndex = this.zOrder;
        blurView.setLayoutParams(params);
        // Inserting at the next index draws the blur right after the target and above it.
        parentView.addView(blurView, parentView.indexOfChild(targetView) + 1);
        // The container's childCache is cleared after every change to its children.
        if (this.parentView instanceof ContainerView) (
                (ContainerView) this.parentView).childCache.clear();
        anchorView.forceLayout();
    }

    // Removes the blur view from its parent.
    final void detachBlur() {
        if (blurView != null) {
            parentView.removeView(blurView);
            blurView.release();
            blurView = null;
            if (parentView instanceof ContainerView) (
                    (ContainerView) parentView).childCache.clear();
        }
    }

    /**
     * Here the blur view becomes the target's last child, so targetView.draw inside onDraw reaches
     * it.
     */
    public final void showBlur(ContainerView targetView, float blurRadius) {
        if (blurView != null) {
            targetView.removeView(blurView);
            blurView.release();
            // Balances the increment below, so replacing a blur leaves blurCount unchanged.
            blurCount--;
        }
        this.blurView = new BlurView(KonyMain.getActivityContext());
        blurView.setBlurRadius(blurRadius / 4);
        blurView.setTargetView(targetView);
        ContainerView.FlexLayoutParams params = new ContainerView.FlexLayoutParams(0, 0);
        params.zIndex = this.zOrder;
        blurView.setLayoutParams(params);
        targetView.addView(blurView);
        targetView.childCache.clear();
        blurCount++;
    }

    /**
     * Does nothing when no blur view is held.
     */
    public final void hideBlur(ContainerView targetView) {
        if (blurView != null) {
            targetView.removeView(blurView);
            blurView.release();
            blurView = null;
            targetView.childCache.clear();
            blurCount--;
        }
    }

    /**
     * Returns null before any blur is added and after detachBlur or hideBlur.
     */
    public BlurView getBlurView() {
        return blurView;
    }
}
