/*
 * Per-widget holder of an image view, skin, dirty flag and background drawable. cleanup drops the
 * background, lets the image view release its own resources, then clears that reference.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;

final class WidgetState {
    public ImageItemView resource;
    public Skin config;
    public boolean dirty;
    private Drawable background;
    
    public final void cleanup() {
        this.background = null;
        if(this.resource != null) {
            this.resource.cleanup();
        }
        this.resource = null;
    }
}
