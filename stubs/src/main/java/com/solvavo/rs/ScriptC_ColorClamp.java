/*
 * Stand-in for the class that the RenderScript compiler generates from the app's colorclamp.rs kernel, which the tree
 * doesn't hold and which can't be compiled here: the kernel's work done in Java over the allocations' bitmaps.
 */
package com.solvavo.rs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.Float4;
import android.renderscript.RenderScript;

public class ScriptC_ColorClamp {

	private Float4 min = new Float4(0, 0, 0, 0);
	private Float4 max = new Float4(1, 1, 1, 1);

	public ScriptC_ColorClamp(RenderScript rs) {
	}

	/** The lowest (r, g, b, a), each in 0..1. */
	public void set_minVector(Float4 min) {
		this.min = min;
	}

	public void set_maxVector(Float4 max) {
		this.max = max;
	}

	public void forEach_root(Allocation in, Allocation out) {
		Bitmap bitmap = Pixels.read(in);
		int[] pixels = Pixels.of(bitmap);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			pixels[i] = Color.argb(clamp(Color.alpha(p), min.w, max.w), clamp(Color.red(p), min.x, max.x),
					clamp(Color.green(p), min.y, max.y), clamp(Color.blue(p), min.z, max.z));
		}
		Pixels.write(pixels, bitmap, out);
	}

	private static int clamp(int channel, float low, float high) {
		return Pixels.clamp(Math.round(Math.max(low, Math.min(high, channel / 255f)) * 255));
	}

	/**
	 * Does nothing in this stub; in RenderScript, destroy frees the script's native resources.
	 */
	public void destroy() {
	}
}
